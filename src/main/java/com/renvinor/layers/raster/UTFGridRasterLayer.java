package com.renvinor.layers.raster;

import android.database.Cursor;

import com.renvinor.components.MapTile;
import com.renvinor.components.MutableMapPos;
import com.renvinor.datasources.raster.MBTilesDatabase;
import com.renvinor.datasources.raster.MBTilesRasterDataSource;
import com.renvinor.layers.raster.deprecated.UtfGridLayerInterface;
import com.renvinor.log.Log;
import com.renvinor.rasterdatasources.RasterDataSource;
import com.renvinor.rasterlayers.RasterLayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.InflaterInputStream;

/**
 * Raster layer whose MBTiles file also holds UTF-grids (tables grids and grid_data), so a click
 * can be turned into the data of the feature under it.
 */
@SuppressWarnings("deprecation")
public class UTFGridRasterLayer extends RasterLayer implements UtfGridLayerInterface {
	private final MBTilesRasterDataSource gridDataSource;
	private final boolean hasGrids;

	/**
	 * @param dataSource the tiles
	 * @param gridDataSource the MBTiles file with the grids
	 */
	public UTFGridRasterLayer(RasterDataSource dataSource, MBTilesRasterDataSource gridDataSource, int id) {
		super(dataSource, id);
		this.gridDataSource = gridDataSource;
		boolean grids = false;
		// Checked once here; tables created later are not seen.
		Cursor tables = gridDataSource.getDatabase().getTables();
		while (tables.moveToNext()) {
			// Only a table named exactly "grids" counts; the match is case-sensitive.
			grids |= "grids".equals(tables.getString(0));
		}
		tables.close();
		hasGrids = grids;
	}

	/**
	 * @param tile the tile, y counted from the north
	 * @param clickPos the click inside the tile, x and y from 0 to 1 from its top left
	 * @param layerId not used: a file has one grid per tile
	 * @return the data of the feature at the click, empty if there is none
	 */
	@Override
	public Map<String, String> getUtfGridTooltips(MapTile tile, MutableMapPos clickPos, String layerId) {
		Map<String, String> tooltips = new HashMap<String, String>();
		MBTilesDatabase db = gridDataSource.getDatabase();
		// MBTiles counts tile rows from the south
		int row = (1 << tile.zoom) - 1 - tile.y;
		// At zoom 2, tile y 0 is row 3 and tile y 3 is row 0.
		byte[] compressed = db.getGrid(tile.zoom, tile.x, row);
		if (compressed == null) {
			// No grid stored for this tile gives an empty map.
			return tooltips;
		}
		try {
			JSONObject utfGrid = new JSONObject(inflate(compressed));
			JSONArray grid = utfGrid.getJSONArray("grid");
			// Grid lines run from the top, as clickPos.y does; a click at y 1.0 is clamped into
			// the last line.
			String line = grid.getString(cell(clickPos.y, grid.length()));
			int c = line.charAt(cell(clickPos.x, line.length()));
			// Codes 34 and 92 do not occur in a grid, so codes above each are shifted down to
			// close the gaps: code 36 gives key 3, code 94 gives key 60.
			if (c >= 93) {
				c--;
			}
			if (c >= 35) {
				c--;
			}
			String key = utfGrid.getJSONArray("keys").getString(c - 32);
			if (key.equals("")) {
				return tooltips;
			}
			// Data inside the grid is used first; otherwise it is read from grid_data, and none
			// there gives an empty map.
			JSONObject data = utfGrid.has("data") ? utfGrid.getJSONObject("data").optJSONObject(key) : null;
			if (data == null) {
				String json = db.getGridData(tile.zoom, tile.x, row, key);
				data = json != null ? new JSONObject(json) : new JSONObject();
			}
			for (Iterator<String> names = data.keys(); names.hasNext();) {
				String name = names.next();
				tooltips.put(name, data.getString(name));
			}
		} catch (JSONException | IOException e) {
			// Entries read before the failure stay in the returned map.
			Log.error("UTFGridRasterLayer: bad grid of " + tile + ": " + e.getMessage());
		}
		return tooltips;
	}

	@Override
	public boolean hasUtfGridTooltips() {
		return hasGrids;
	}

	private static int cell(double pos, int count) {
		// Maps 0..1 to a clamped cell index: with 64 cells, 0.5 gives 32 and 1.0 gives 63 instead
		// of 64.
		return Math.max(0, Math.min(count - 1, (int) (pos * count)));
	}

	private static String inflate(byte[] compressed) throws IOException {
		InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(compressed));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// read returns -1 at the end of the data, which ends the loop.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}
}

package com.renvinor.datasources.raster;

import android.content.Context;

import com.renvinor.projections.Projection;
import com.renvinor.rasterdatasources.RasterDataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Raster tiles from an MBTiles file on the device.
 */
public class MBTilesRasterDataSource extends RasterDataSource {
	private final MBTilesDatabase database;

	/**
	 * @param path the MBTiles file
	 * @param writable open the file for writing too
	 * @param context not needed by this source
	 * @throws IOException if the file does not exist; a file that is not an MBTiles database
	 *             throws SQLiteException
	 */
	public MBTilesRasterDataSource(Projection projection, int minZoom, int maxZoom, String path, boolean writable,
			Context context) throws IOException {
		super(projection, minZoom, maxZoom);
		// Checked first so a missing file throws FileNotFoundException rather than an SQLite
		// error, and nothing is opened.
		if (!new File(path).isFile()) {
			throw new FileNotFoundException(path);
		}
		database = new MBTilesDatabase(path, writable);
	}

	public MBTilesDatabase getDatabase() {
		return database;
	}
}

/*
 * Checks UTF-grid tooltips in two steps. First it reads a layer built on the stored Hangzhou
 * MBTiles file at points inside one zoom-12 tile. Then it sends map clicks at that tile to
 * `UtfGridLayerEventListener`, and checks that the click marker is selected, moved, and given a
 * `WebView` label with the grid data. A click outside the grid must clear the selection.
 */
package com.zalvovel.offlinemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.renvinor.MapView;
import com.renvinor.components.Bounds;
import com.renvinor.components.Components;
import com.renvinor.components.MapPos;
import com.renvinor.components.MapTile;
import com.renvinor.components.MutableMapPos;
import com.renvinor.datasources.raster.MBTilesRasterDataSource;
import com.renvinor.geometry.Marker;
import com.renvinor.layers.raster.UTFGridRasterLayer;
import com.renvinor.projections.EPSG3857;
import com.renvinor.style.MarkerStyle;
import com.renvinor.ui.ViewLabel;
import com.renvinor.vectorlayers.MarkerLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** UTF-grid tooltips of an MBTiles map: the grid of the Hangzhou map fills the middle of each tile. */
@RunWith(RobolectricTestRunner.class)
public class UtfGridTooltipsTest {

	@Test
	public void aClickShowsTheGridDataOfItsCellInTheClickMarker() throws Exception {
		MBTilesRasterDataSource source = new MBTilesRasterDataSource(new EPSG3857(), 0, 19,
				"stubs/standin-data/files/download/map/hangzhou.mbtiles", false, null);
		UTFGridRasterLayer layer = new UTFGridRasterLayer(source, source, 1);
		assertTrue(layer.hasUtfGridTooltips());
		// tile y counts from the north; the file stores row 4095 - 1685 = 2410
		MapTile tile = new MapTile(3414, 1685, 12);
		// The position is a fraction of the tile, so (0.5, 0.5) is its centre, which lies inside
		// the grid.
		Map<String, String> tooltips = layer.getUtfGridTooltips(tile, new MutableMapPos(0.5, 0.5), null);
		assertEquals("Hangzhou", tooltips.get("NAME"));
		assertEquals("12/3414/2410", tooltips.get("TILE"));
		// Near a corner there is no grid data: the result is an empty map, not `null`.
		assertTrue(layer.getUtfGridTooltips(tile, new MutableMapPos(0.1, 0.9), null).isEmpty());

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MapView mapView = new MapView(activity, null);
		mapView.setComponents(new Components());
		// Zoom 12 matches the level of the tile checked above, which the click coordinates below
		// are also computed for.
		mapView.setZoom(12);
		WebView labelView = new WebView(activity);
		Marker clickMarker = new Marker(new MapPos(0, 0), new ViewLabel("", labelView, new Handler()),
				MarkerStyle.builder().build(), null);
		MarkerLayer clickMarkerLayer = new MarkerLayer(new EPSG3857());
		clickMarkerLayer.add(clickMarker);
		mapView.getLayers().addLayer(clickMarkerLayer);
		UtfGridLayerEventListener listener = new UtfGridLayerEventListener(activity, mapView, layer, clickMarker);
		Bounds world = new EPSG3857().getBounds();
		// At zoom 12 each side of the world holds 2^12 = 4096 tiles, so this is the width of one
		// tile in projected units.
		double tileSize = (world.right - world.left) / 4096;
		double x = world.left + 3414.5 * tileSize;
		// x lands in the middle of column 3414. y is counted down from the top, so it lands in the
		// middle of row 1685, matching the tile's (0.5, 0.5) point read above.
		double y = world.top - 1685.5 * tileSize;
		listener.onMapClicked(x, y, false);
		// This runs the work the listener posted to the main looper before the checks that follow.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(clickMarker, mapView.getSelectedVectorElement());
		// The marker is moved to the clicked x, within 1e-6.
		assertEquals(x, clickMarker.getInternalState().pos.x, 1e-6);
		assertTrue(shadowOf(labelView).getLastLoadDataWithBaseURL().data.contains("Hangzhou"));

		// Going 0.4 of a tile to the west puts the click at 0.1 across the tile, outside the grid,
		// so nothing should stay selected.
		listener.onMapClicked(x - 0.4 * tileSize, y, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(mapView.getSelectedVectorElement());
	}
}

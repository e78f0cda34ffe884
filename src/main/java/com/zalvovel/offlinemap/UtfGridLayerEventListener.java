/*
 * Turns a map click into a popup of UTF-grid data. It finds the current-zoom tile under the click
 * and asks the layer for tooltip key/value pairs at the click's fractional place inside that tile.
 * It renders those pairs as lines of HTML with bold keys. When pairs come back, the click marker's
 * WebView label loads the page, and the marker moves to the click and is selected. When none come
 * back, the selection is cleared. The other callbacks do nothing.
 */
package com.zalvovel.offlinemap;

import android.app.Activity;
import android.webkit.WebView;

import com.renvinor.MapView;
import com.renvinor.components.Bounds;
import com.renvinor.components.MapPos;
import com.renvinor.components.MapTile;
import com.renvinor.components.MutableMapPos;
import com.renvinor.geometry.Marker;
import com.renvinor.geometry.VectorElement;
import com.renvinor.layers.raster.UTFGridRasterLayer;
import com.renvinor.ui.MapListener;
import com.renvinor.ui.ViewLabel;

import java.util.Map;

/**
 * Shows the UTF-grid data under a map click in the label of the click marker, placed at the click.
 * The click marker's label is a ViewLabel of a WebView.
 */
public class UtfGridLayerEventListener extends MapListener {
	private final Activity activity;
	private final MapView mapView;
	private final UTFGridRasterLayer layer;
	private final Marker clickMarker;

	public UtfGridLayerEventListener(Activity activity, MapView mapView, UTFGridRasterLayer layer, Marker clickMarker) {
		this.activity = activity;
		this.mapView = mapView;
		this.layer = layer;
		this.clickMarker = clickMarker;
	}

	public UTFGridRasterLayer getLayer() {
		return layer;
	}

	public Marker getClickMarker() {
		return clickMarker;
	}

	@Override
	public void onMapClicked(final double x, final double y, boolean longClick) {
		// the tile of the current zoom level under the click, and the click's place in it
		Bounds world = layer.getProjection().getBounds();
		// The zoom is truncated, so at zoom 13.7 the tile grid is that of level 13.
		int zoom = (int) mapView.getZoom();
		// The fraction of the world width is multiplied by 2^zoom tiles per row. At zoom 2, a
		// click three-eighths of the way from the left edge gives 1.5, which is column 1 with
		// offset 0.5.
		double tileX = (x - world.left) / (world.right - world.left) * (1 << zoom);
		// Rows count down from the world's top edge, hence top minus y.
		double tileY = (world.top - y) / (world.top - world.bottom) * (1 << zoom);
		MapTile tile = new MapTile((int) tileX, (int) tileY, zoom);
		// The offsets passed are the fractional parts left after the tile's whole column and row
		// are taken away.
		Map<String, String> tooltips = layer.getUtfGridTooltips(tile, new MutableMapPos(tileX - tile.x, tileY - tile.y), null);
		if (tooltips.isEmpty()) {
			// Selection changes go through runOnUiThread, as the label and marker updates below
			// also do.
			activity.runOnUiThread(() -> mapView.selectVectorElement(null));
			return;
		}
		StringBuilder html = new StringBuilder();
		for (Map.Entry<String, String> tooltip : tooltips.entrySet()) {
			// Entries come in the map's own iteration order, one line per key.
			html.append("<b>").append(tooltip.getKey()).append("</b>: ").append(tooltip.getValue()).append("<br/>");
		}
		final String page = html.toString();
		// The label must be a ViewLabel whose view is a WebView, or the casts throw. The page is
		// loaded before the marker is moved and selected.
		activity.runOnUiThread(() -> {
			((WebView) ((ViewLabel) clickMarker.getLabel()).view).loadDataWithBaseURL(null, page, "text/html", "UTF-8", null);
			clickMarker.setMapPos(new MapPos(x, y));
			mapView.selectVectorElement(clickMarker);
		});
	}

	@Override
	public void onVectorElementClicked(VectorElement vectorElement, double x, double y, boolean longClick) {
	}

	@Override
	public void onMapMoved() {
	}

	@Override
	public void onLabelClicked(VectorElement vectorElement, boolean longClick) {
	}
}

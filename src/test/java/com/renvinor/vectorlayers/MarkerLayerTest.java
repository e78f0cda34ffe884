/*
 * Follows markers and a dynamic marker through a MarkerLayer's add, addAll, remove and clear.
 * After each step it checks each element's layer, the data extent, the elements loaded for a view
 * and their active style.
 */
package com.renvinor.vectorlayers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renvinor.components.CullState;
import com.renvinor.components.Envelope;
import com.renvinor.components.Layers;
import com.renvinor.components.MapPos;
import com.renvinor.geometry.DynamicMarker;
import com.renvinor.geometry.Marker;
import com.renvinor.projections.EPSG3857;
import com.renvinor.style.MarkerStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MarkerLayerTest {

	/**
	 * Compares each bound exactly, with no tolerance.
	 */
	private static void assertExtent(Envelope e, double minX, double maxX, double minY, double maxY) {
		assertEquals(minX, e.minX, 0);
		assertEquals(maxX, e.maxX, 0);
		assertEquals(minY, e.minY, 0);
		assertEquals(maxY, e.maxY, 0);
	}

	@Test
	public void markersAndDynamicMarkersFollowAddRemoveClear() {
		MarkerStyle style = MarkerStyle.builder().build();
		MarkerLayer layer = new MarkerLayer(new EPSG3857());
		Marker near = new Marker(new MapPos(0, 0), null, style, null);
		Marker far = new Marker(new MapPos(100, 50), null, style, null);
		DynamicMarker moving = new DynamicMarker(new MapPos(-30, 200), null, style, null);
		// As the map fragment does: markers first, then the layer goes on the map.
		layer.add(near);
		layer.add(far);
		new Layers().addLayer(layer);
		// The dynamic marker is added after the layer is on the Layers, unlike the other two.
		layer.addAll(Arrays.asList(moving));

		assertSame(layer, moving.getLayer());
		// The extent spans all three positions: x from -30 to 100 and y from 0 to 200.
		assertExtent(layer.getDataExtent(), -30, 100, 0, 200);
		CullState view = new CullState(new Envelope(-10, 10, -10, 10), 5);
		// The far marker is culled; the dynamic one is listed though it lies outside the view.
		assertEquals(new HashSet<Marker>(Arrays.asList(near, moving)), new HashSet<Marker>(layer.loadVisibleElements(view)));
		// Loading gives the visible marker its style and its position in the internal state.
		assertSame(style, near.getInternalState().activeStyle);
		assertEquals(near.getInternalState().pos.x, 0, 0);

		layer.remove(moving);
		assertNull(moving.getLayer());
		// Removing detaches the marker from both its layer and its data source.
		assertNull(moving.getDataSource());
		// Without the dynamic marker, the extent shrinks to the two plain markers: 0 to 100 and 0
		// to 50.
		assertExtent(layer.getDataExtent(), 0, 100, 0, 50);
		assertEquals(Arrays.asList(near), layer.loadVisibleElements(view));

		layer.add(moving);
		// Clear detaches every element, including the one just re-added, and drops their active
		// styles.
		layer.clear();
		assertNull(near.getLayer());
		assertNull(moving.getLayer());
		assertNull(near.getInternalState().activeStyle);
		assertTrue(layer.loadVisibleElements(new CullState(new Envelope(-1e9, 1e9, -1e9, 1e9), 5)).isEmpty());
		Envelope empty = layer.getDataExtent();
		// An empty layer reports an extent whose minimum lies above its maximum.
		assertTrue(empty.minX > empty.maxX);
		// A cleared marker can go on another layer.
		new MarkerLayer(new EPSG3857()).add(near);
	}
}

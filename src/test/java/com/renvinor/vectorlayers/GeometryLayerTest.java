/*
 * Runs a GeometryLayer over a data source that the test itself implements. The source keeps
 * elements by id and tells its listeners of every change; the layer culls what the source loads
 * and follows a delete without a new culling call.
 */
package com.renvinor.vectorlayers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.renvinor.components.CullState;
import com.renvinor.components.Envelope;
import com.renvinor.components.Layers;
import com.renvinor.components.MapPos;
import com.renvinor.editable.datasources.EditableVectorDataSource;
import com.renvinor.geometry.Geometry;
import com.renvinor.geometry.Point;
import com.renvinor.geometry.VectorElement;
import com.renvinor.projections.EPSG3857;
import com.renvinor.projections.Projection;
import com.renvinor.style.PointStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeometryLayerTest {

	/** A caller's data source: elements by id, every change told to the listeners. */
	private static class IdDataSource implements EditableVectorDataSource<Geometry> {
		private final Projection projection = new EPSG3857();
		private final Map<Long, Geometry> elements = new LinkedHashMap<Long, Geometry>();
		private final List<OnChangeListener> listeners = new ArrayList<OnChangeListener>();
		/**
		 * Ids start at 1 and rise by one per insert; updates and deletes use these ids.
		 */
		private long nextId = 1;

		public long insertElement(Geometry element) {
			elements.put(nextId, element);
			onElementsChanged();
			// The post-increment returns the id just stored. The listeners have already been told
			// of the new element by then.
			return nextId++;
		}

		public void updateElement(long id, Geometry element) {
			elements.put(id, element);
			onElementsChanged();
		}

		public void deleteElement(long id) {
			elements.remove(id);
			onElementsChanged();
		}

		private void onElementsChanged() {
			// Every change calls each registered listener; the layer's listener is what drops a
			// deleted element from its visible list.
			for (OnChangeListener listener : listeners) {
				listener.onElementsChanged();
			}
		}

		public Projection getProjection() {
			return projection;
		}

		public Envelope getDataExtent() {
			// No extent is given, so the layer cannot take its bounds from the source.
			return null;
		}

		public Collection<Geometry> loadElements(CullState cullState) {
			// Returns a copy of every element and ignores the cull state, so the point at (100,
			// 50) is dropped by the layer and not here.
			return new ArrayList<Geometry>(elements.values());
		}

		public void onElementChanged(VectorElement element) {
		}

		public void addOnChangeListener(OnChangeListener listener) {
			listeners.add(listener);
		}

		public void removeOnChangeListener(OnChangeListener listener) {
			listeners.remove(listener);
		}
	}

	@Test
	public void layerOverACallersDataSourceListsVisibleElementsAndDropsDeletedOnes() {
		PointStyle style = PointStyle.builder().build();
		IdDataSource source = new IdDataSource();
		Point near = new Point(new MapPos(0, 0), null, style, null);
		Point nearToo = new Point(new MapPos(5, 5), null, style, null);
		source.insertElement(near);
		long id = source.insertElement(nearToo);
		source.insertElement(new Point(new MapPos(100, 50), null, style, null));
		// The layer goes onto a Layers before culling, as in the other layer tests.
		GeometryLayer layer = new GeometryLayer(source);
		new Layers().addLayer(layer);

		// A view from -10 to 10 on both axes at zoom 5 holds the two near points only.
		layer.calculateVisibleElements(new CullState(new Envelope(-10, 10, -10, 10), 5));
		assertEquals(Arrays.asList(near, nearToo), layer.getVisibleElements());
		assertSame(layer, near.getLayer());
		// Culling also gives each visible element its style for the zoom, here the point's single
		// style.
		assertSame(style, near.getInternalState().activeStyle);

		source.deleteElement(id);
		// No second calculateVisibleElements call is made; the delete alone, through the listener,
		// updates the list.
		assertEquals(Arrays.asList(near), layer.getVisibleElements());
	}
}

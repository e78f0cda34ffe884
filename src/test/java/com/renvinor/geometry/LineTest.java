/*
 * Exercises Line on a GeometryLayer. Its internal state of edges, midpoint and envelope appears
 * only once the layer is added to a Layers, and it is rebuilt when the vertices change. Click
 * positions are checked against that state, and a line with fewer than two vertices is rejected.
 */
package com.renvinor.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import com.renvinor.components.Envelope;
import com.renvinor.components.Layers;
import com.renvinor.components.MapPos;
import com.renvinor.components.Point3D;
import com.renvinor.projections.EPSG3857;
import com.renvinor.style.LineStyle;
import com.renvinor.vectorlayers.GeometryLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A plain Application is configured so the app's own application class is not started for these
 * geometry tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LineTest {

	private static void assertPoint(double x, double y, Point3D p) {
		assertEquals(x, p.x, 1e-9);
		assertEquals(y, p.y, 1e-9);
		assertEquals(0, p.z, 1e-9);
	}

	@Test
	public void lineStateOnceItsLayerIsOnAMap() {
		List<MapPos> vertices = new ArrayList<MapPos>(Arrays.asList(new MapPos(0, 0), new MapPos(30, 0),
				new MapPos(30, 0), new MapPos(30, 40)));
		GeometryLayer layer = new GeometryLayer(new EPSG3857());
		Line line = new Line(vertices, null, LineStyle.builder().build(), null);
		// Clearing the caller's list after construction must leave the line unchanged, since the
		// later assertions still expect two edges.
		vertices.clear();
		layer.add(line);
		// While the layer is not yet in a Layers, the line has no state and no click position.
		assertNull(line.getInternalState());
		assertNull(line.calculateInternalClickPos(null));
		new Layers().addLayer(layer);

		Line.LineInternalState state = line.getInternalState();
		// The repeated vertex makes no edge; the sides point right of the direction of travel.
		assertEquals(2, state.edges.size());
		Line.EdgeInfo first = state.edges.get(0), second = state.edges.get(1);
		assertPoint(30, 0, new Point3D(first.point1.x, first.point1.y, first.point1.z));
		// The first edge runs along +x, so its right side is -y. The second runs along +y, so its
		// right side is +x.
		assertEquals(-1, first.dy_dv, 1e-6);
		assertEquals(1, second.dx_dv, 1e-6);
		assertEquals(1, second.dz_dh, 1e-6);
		// The line is 30 + 40 = 70 long, and halfway is 35, which lies 5 up the second edge from
		// its start at (30, 0).
		assertPoint(30, 5, state.midpoint);
		Envelope env = state.envelope;
		assertEquals(0, env.minX, 0);
		assertEquals(30, env.maxX, 0);
		assertEquals(0, env.minY, 0);
		assertEquals(40, env.maxY, 0);

		assertPoint(30, 5, line.calculateInternalClickPos(null));
		// A click projects onto the nearest edge: (10, 3) drops to (10, 0) on the first edge and
		// (33, 20) to (30, 20) on the second, while (-5, -5) stops at the start vertex.
		assertPoint(10, 0, line.calculateInternalClickPos(new Point3D(10, 3, 0)));
		assertPoint(30, 20, line.calculateInternalClickPos(new Point3D(33, 20, 0)));
		assertPoint(0, 0, line.calculateInternalClickPos(new Point3D(-5, -5, 0)));

		// New vertices are taken up at once while the layer is on the map.
		line.setVertexList(Arrays.asList(new MapPos(0, 0), new MapPos(0, -8)));
		assertEquals(1, line.getInternalState().edges.size());
		assertPoint(0, -4, line.getInternalState().midpoint);
		assertEquals(-8, line.getInternalState().envelope.minY, 0);
	}

	@Test
	public void lineNeedsTwoVertices() {
		List<MapPos> one = Arrays.asList(new MapPos(1, 1));
		try {
			new Line(one, null, LineStyle.builder().build(), null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		Line line = new Line(Arrays.asList(new MapPos(1, 1), new MapPos(2, 2)), null, LineStyle.builder().build(), null);
		try {
			line.setVertexList(one);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// A rejected setVertexList leaves the previous two vertices in place.
		assertEquals(2, line.getVertexList().size());
	}
}

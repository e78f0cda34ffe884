package com.renvinor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvinor.components.MapPos;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The ear clipping of org.polypartition covers a polygon with a hole. */
public class PolygonTriangulationTest {

	private static ArrayList<MapPos> ring(double... xy) {
		ArrayList<MapPos> ring = new ArrayList<MapPos>();
		for (int i = 0; i < xy.length; i += 2) {
			ring.add(new MapPos(xy[i], xy[i + 1]));
		}
		return ring;
	}

	/** Sums the triangles' areas; checks each is counter-clockwise and its centre is not in the box. */
	private static double area(ArrayList<MapPos> t, double boxMin, double boxMax) {
		// The result is flat: every three points form one triangle.
		assertEquals(0, t.size() % 3);
		double sum = 0;
		for (int i = 0; i < t.size(); i += 3) {
			MapPos a = t.get(i), b = t.get(i + 1), c = t.get(i + 2);
			// Half the cross product, which is positive only for counter-clockwise triangles.
			double area = ((b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x)) / 2;
			assertTrue(area > 0);
			double cx = (a.x + b.x + c.x) / 3, cy = (a.y + b.y + c.y) / 3;
			// A centre strictly inside the box fails. With boxMin = boxMax = 0 the check can never
			// fail.
			assertFalse(cx > boxMin && cx < boxMax && cy > boxMin && cy < boxMax);
			sum += area;
		}
		return sum;
	}

	@Test
	public void polygonWithHole() {
		// Outer ring clockwise and closed by its first point, hole counter-clockwise: both are turned.
		ArrayList<MapPos> outer = ring(0, 0, 0, 10, 10, 10, 10, 0, 0, 0);
		ArrayList<MapPos> hole = ring(3, 3, 7, 3, 7, 7, 3, 7);
		ArrayList<MapPos> triangles = PolygonTriangulation.triangulate(outer, Collections.singletonList(hole));
		// The 10 x 10 outer ring minus the 4 x 4 hole.
		assertEquals(100 - 16, area(triangles, 3, 7), 1e-9);
		// two courtyards: the ear clipping gives up part way, and only the fallback's triangles count
		triangles = PolygonTriangulation.triangulate(outer, Arrays.asList(ring(7, 3, 8, 3, 8, 6, 7, 6), ring(2, 2, 5, 2, 5, 3, 2, 3)));
		// Both holes have area 3: 1 x 3 and 3 x 1.
		assertEquals(100 - 3 - 3, area(triangles, 0, 0), 1e-9);
	}

	@Test
	public void selfTouchingRing() {
		// Two squares that touch at (10, 10), given as one ring; then an L shape with no hole.
		ArrayList<MapPos> ring = ring(0, 0, 10, 0, 10, 10, 20, 10, 20, 20, 10, 20, 10, 10, 0, 10);
		// Two 10 x 10 squares, and a null hole list means no holes.
		assertEquals(200, area(PolygonTriangulation.triangulate(ring, null), 0, 0), 1e-9);
		ArrayList<MapPos> l = ring(0, 0, 20, 0, 20, 5, 5, 5, 5, 20, 0, 20);
		// An empty hole list also works. 20 * 20 - 15 * 15 = 175.
		assertEquals(175, area(PolygonTriangulation.triangulate(l, new ArrayList<ArrayList<MapPos>>()), 0, 0), 1e-9);
	}
}

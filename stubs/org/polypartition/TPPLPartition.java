/*
 * Replaces the polypartition library's partitioning class with own code: ear-clipping
 * triangulation of polygons with holes. Each hole is first joined to its outer ring by a bridge
 * (a pair of opposite edges to a visible outer vertex), then the joined ring is cut into ears.
 */
package org.polypartition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Polygon partitioning.
 */
public class TPPLPartition {

	/**
	 * Triangulates polygons by ear clipping. Rings marked as holes are cut out of the outer ring
	 * that holds them; a hole inside no outer ring is ignored.
	 *
	 * @param inpolys the outer rings and holes
	 * @param outpolys receives the triangles, counter-clockwise
	 * @return nonzero on success, 0 if some ring could not be triangulated
	 */
	public static int TPPLTriangulate_EC(List<TPPLPoly> inpolys, List<TPPLPoly> outpolys) {
		List<List<TPPLPoint>> outers = new ArrayList<List<TPPLPoint>>();
		List<List<TPPLPoint>> holes = new ArrayList<List<TPPLPoint>>();
		for (TPPLPoly poly : inpolys) {
			List<TPPLPoint> ring = new ArrayList<TPPLPoint>(Arrays.asList(poly.GetPoints()));
			double area = area(ring);
			// Outer rings counter-clockwise, holes clockwise.
			if (poly.IsHole() ? area > 0 : area < 0) {
				Collections.reverse(ring);
			}
			(poly.IsHole() ? holes : outers).add(ring);
		}
		for (List<TPPLPoint> outer : outers) {
			List<List<TPPLPoint>> inner = new ArrayList<List<TPPLPoint>>();
			for (List<TPPLPoint> hole : holes) {
				for (TPPLPoint p : hole) {
					if (insideStrictly(outer, p)) {
						inner.add(hole);
						break;
					}
				}
			}
			List<TPPLPoint> ring = outer;
			while (!inner.isEmpty()) {
				List<TPPLPoint> hole = inner.remove(0);
				ring = bridge(ring, hole, inner);
				if (ring == null) {
					return 0;
				}
			}
			if (!clipEars(ring, outpolys)) {
				return 0;
			}
		}
		return 1;
	}

	private static double cross(TPPLPoint a, TPPLPoint b, TPPLPoint c) {
		return (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
	}

	private static boolean same(TPPLPoint a, TPPLPoint b) {
		return a.x == b.x && a.y == b.y;
	}

	private static double area(List<TPPLPoint> ring) {
		double area = 0;
		for (int i = 0; i < ring.size(); i++) {
			TPPLPoint p = ring.get(i), q = ring.get((i + 1) % ring.size());
			area += p.x * q.y - q.x * p.y;
		}
		return area / 2;
	}

	/** Even-odd test; points on the boundary are not inside. */
	private static boolean insideStrictly(List<TPPLPoint> ring, TPPLPoint p) {
		boolean inside = false;
		for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
			TPPLPoint a = ring.get(i), b = ring.get(j);
			if (cross(a, b, p) == 0 && Math.min(a.x, b.x) <= p.x && p.x <= Math.max(a.x, b.x) && Math.min(a.y, b.y) <= p.y && p.y <= Math.max(a.y, b.y)) {
				return false;
			}
			if ((a.y > p.y) != (b.y > p.y) && p.x < (b.x - a.x) * (p.y - a.y) / (b.y - a.y) + a.x) {
				inside = !inside;
			}
		}
		return inside;
	}

	/** True if c lies on segment a-b, ends excluded. */
	private static boolean onSegment(TPPLPoint a, TPPLPoint b, TPPLPoint c) {
		return cross(a, b, c) == 0 && !same(a, c) && !same(b, c)
				&& Math.min(a.x, b.x) <= c.x && c.x <= Math.max(a.x, b.x) && Math.min(a.y, b.y) <= c.y && c.y <= Math.max(a.y, b.y);
	}

	/** True if segment p-q crosses or touches an edge of the ring that does not end at p or q. */
	private static boolean crossesRing(TPPLPoint p, TPPLPoint q, List<TPPLPoint> ring) {
		for (int i = 0; i < ring.size(); i++) {
			TPPLPoint a = ring.get(i), b = ring.get((i + 1) % ring.size());
			if (same(a, p) || same(a, q) || same(b, p) || same(b, q)) {
				continue;
			}
			double d1 = cross(a, b, p), d2 = cross(a, b, q), d3 = cross(p, q, a), d4 = cross(p, q, b);
			if ((d1 * d2 < 0 && d3 * d4 < 0) || onSegment(p, q, a) || onSegment(p, q, b) || onSegment(a, b, p) || onSegment(a, b, q)) {
				return true;
			}
		}
		return false;
	}

	/** True if the direction from ring vertex i towards p points into the (counter-clockwise) ring. */
	private static boolean inCone(List<TPPLPoint> ring, int i, TPPLPoint p) {
		int n = ring.size();
		TPPLPoint v = ring.get(i), prev = ring.get((i + n - 1) % n), next = ring.get((i + 1) % n);
		if (cross(v, next, prev) >= 0) {
			return cross(v, p, prev) > 0 && cross(p, v, next) > 0;
		}
		return !(cross(v, p, next) >= 0 && cross(p, v, prev) >= 0);
	}

	/**
	 * Joins the hole to the ring by a bridge from the hole's rightmost vertex to the nearest ring
	 * vertex that it can see. Returns null if there is none.
	 */
	private static List<TPPLPoint> bridge(List<TPPLPoint> ring, List<TPPLPoint> hole, List<List<TPPLPoint>> otherHoles) {
		int h = 0;
		for (int i = 1; i < hole.size(); i++) {
			if (hole.get(i).x > hole.get(h).x) {
				h = i;
			}
		}
		TPPLPoint hp = hole.get(h);
		int best = -1;
		double bestDist = Double.MAX_VALUE;
		for (int i = 0; i < ring.size(); i++) {
			TPPLPoint v = ring.get(i);
			double dist = (v.x - hp.x) * (v.x - hp.x) + (v.y - hp.y) * (v.y - hp.y);
			if (dist >= bestDist) {
				continue;
			}
			boolean visible = dist == 0 || (inCone(ring, i, hp) && !crossesRing(hp, v, ring) && !crossesRing(hp, v, hole));
			for (int k = 0; visible && k < otherHoles.size(); k++) {
				visible = !crossesRing(hp, v, otherHoles.get(k));
			}
			if (visible) {
				best = i;
				bestDist = dist;
			}
		}
		if (best < 0) {
			return null;
		}
		List<TPPLPoint> joined = new ArrayList<TPPLPoint>(ring.size() + hole.size() + 2);
		joined.addAll(ring.subList(0, best + 1));
		for (int i = 0; i <= hole.size(); i++) {
			joined.add(hole.get((h + i) % hole.size()));
		}
		joined.add(ring.get(best));
		joined.addAll(ring.subList(best + 1, ring.size()));
		return joined;
	}

	/** True if p lies inside triangle a-b-c (counter-clockwise) or on its edges. */
	private static boolean inTriangle(TPPLPoint a, TPPLPoint b, TPPLPoint c, TPPLPoint p) {
		return cross(a, b, p) >= 0 && cross(b, c, p) >= 0 && cross(c, a, p) >= 0;
	}

	/**
	 * Cuts a counter-clockwise ring into triangles, removing an ear (a convex vertex whose triangle
	 * holds no other vertex) at a time. Vertices without area (collinear with their neighbours) are
	 * dropped without a triangle.
	 */
	private static boolean clipEars(List<TPPLPoint> ring, List<TPPLPoly> outpolys) {
		List<TPPLPoint> v = new ArrayList<TPPLPoint>(ring);
		// A ring of fewer than three vertices gives no triangle and still counts as success in
		// this stub, unlike polypartition, which returns 0 for it.
		while (v.size() >= 3) {
			int n = v.size();
			int ear = -1;
			boolean flat = false;
			for (int i = 0; i < n && ear < 0; i++) {
				TPPLPoint a = v.get((i + n - 1) % n), b = v.get(i), c = v.get((i + 1) % n);
				double cr = cross(a, b, c);
				if (cr == 0) {
					ear = i;
					flat = true;
				} else if (cr > 0) {
					ear = i;
					for (TPPLPoint p : v) {
						if (!same(p, a) && !same(p, b) && !same(p, c) && inTriangle(a, b, c, p)) {
							ear = -1;
							break;
						}
					}
				}
			}
			if (ear < 0) {
				return false;
			}
			if (!flat) {
				TPPLPoly triangle = new TPPLPoly(3);
				triangle.GetPoints()[0] = v.get((ear + n - 1) % n);
				triangle.GetPoints()[1] = v.get(ear);
				triangle.GetPoints()[2] = v.get((ear + 1) % n);
				outpolys.add(triangle);
			}
			v.remove(ear);
		}
		return true;
	}
}

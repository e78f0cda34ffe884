package com.renvinor.utils;

import com.renvinor.components.MapPos;
import com.renvinor.log.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.poly2tri.Poly2Tri;
import org.poly2tri.geometry.polygon.Polygon;
import org.poly2tri.geometry.polygon.PolygonPoint;
import org.poly2tri.triangulation.TriangulationPoint;
import org.poly2tri.triangulation.delaunay.DelaunayTriangle;
import org.polypartition.TPPLPartition;
import org.polypartition.TPPLPoint;
import org.polypartition.TPPLPoly;

/**
 * Class used to split polygon to triangles.
 */
public class PolygonTriangulation {

	// Split polygon to non-touching rings.
	private static List<ArrayList<MapPos>> splitPolygonRing(ArrayList<MapPos> ring) {
		// Each time a point repeats an earlier point of the current run, the loop between the two
		// copies is cut off as its own ring. For example, A B C A D E A gives A B C, then D E A,
		// while the remaining run A is dropped.
		List<ArrayList<MapPos>> splitRings = new LinkedList<ArrayList<MapPos>>();
		ArrayList<MapPos> splitRing = new ArrayList<MapPos>();
		for (int i = 0; i < ring.size(); i++) {
			MapPos pos = ring.get(i);
			int j;
			for (j = 0; j < splitRing.size(); j++) {
				if (pos.equals(splitRing.get(j))) {
					// Only loops with at least 3 points are kept. A loop like A B A has no area
					// and is discarded.
					if (splitRing.size() - j > 2) {
						splitRings.add(new ArrayList<MapPos>(splitRing.subList(j, splitRing.size())));
					}
					// The run is cut back to just before the first copy, and the copy is then
					// added again below. This lets the same point open the next loop.
					splitRing = new ArrayList<MapPos>(splitRing.subList(0, j));
					break;
				}
			}
			splitRing.add(pos);
		}
		// If the ring is closed by repeating its first point, the whole ring is emitted above, so
		// only a short remainder reaches this point and it is dropped.
		if (splitRing.size() > 2) {
			splitRings.add(splitRing);
		}
		return splitRings;
	}

	/**
	 * Triangles are appended three points at a time to the shared output list. The return value is
	 * false if the library throws.
	 */
	private static boolean triangulatePoly2Tri(ArrayList<MapPos> mapPoses, List<ArrayList<MapPos>> mapPosesHoles, ArrayList<MapPos> triangles) {
		List<PolygonPoint> verts = new LinkedList<PolygonPoint>();
		for (int i = 0; i < mapPoses.size(); i++) {
			MapPos pos = mapPoses.get(i);
			verts.add(new PolygonPoint(pos.x, pos.y, pos.z));
		}

		Polygon polygon = new Polygon(verts);
		if (mapPosesHoles != null) {
			for (List<MapPos> mapPosesHole : mapPosesHoles) {
				// Holes with fewer than 3 points cannot bound an area and are skipped.
				if (mapPosesHole.size() < 3) {
					continue;
				}
				List<PolygonPoint> holeVerts = new ArrayList<PolygonPoint>(mapPosesHole.size());
				for (int i = 0; i < mapPosesHole.size(); i++) {
					MapPos pos = mapPosesHole.get(i);
					holeVerts.add(new PolygonPoint(pos.x, pos.y, pos.z));
				}
				Polygon polygonHole = new Polygon(holeVerts);
				polygon.addHole(polygonHole);
			}
		}

		boolean success = false;
		// A library exception can come after some triangles have already been appended, so the
		// output may hold a partial result even when false is returned.
		try {
			Poly2Tri.triangulate(polygon);
			for (DelaunayTriangle triangle : polygon.getTriangles()) {
				TriangulationPoint[] points = triangle.points;
				triangles.add(new MapPos(points[0].getX(), points[0].getY(), points[0].getZ()));
				triangles.add(new MapPos(points[1].getX(), points[1].getY(), points[1].getZ()));
				triangles.add(new MapPos(points[2].getX(), points[2].getY(), points[2].getZ()));
			}
			success = true;
		}
		catch (RuntimeException e) {
			// Ignore exceptions
		}
		return success;
	}

	/**
	 * This is the ear-clipping triangulation. It returns true when the library reports a nonzero
	 * result, and only then appends the output polygons that have exactly 3 points.
	 */
	private static boolean triangulatePolyPartition(ArrayList<MapPos> mapPoses, List<ArrayList<MapPos>> mapPosesHoles, ArrayList<MapPos> triangles) {
		List<TPPLPoly> outpolys = new LinkedList<TPPLPoly>();

		List<TPPLPoly> polys = new LinkedList<TPPLPoly>();

		TPPLPoly poly = new TPPLPoly(mapPoses.size());
		for (int i = 0; i < mapPoses.size(); i++) {
			MapPos pos = mapPoses.get(i);
			poly.GetPoints()[i] = new TPPLPoint(pos.x, pos.y, pos.z);
		}
		// Outer ring and holes must have opposite orientations
		poly.SetOrientation(1);
		polys.add(poly);

		if (mapPosesHoles != null) {
			for (List<MapPos> mapPosesHole : mapPosesHoles) {
				if (mapPosesHole.size() < 3) {
					continue;
				}
				TPPLPoly hole = new TPPLPoly(mapPosesHole.size());
				hole.SetHole(true);

				for (int i = 0; i < mapPosesHole.size(); i++) {
					MapPos pos = mapPosesHole.get(i);
					hole.GetPoints()[i] = new TPPLPoint(pos.x, pos.y, pos.z);
				}
				// Holes get orientation -1 to oppose the outer ring's 1.
				hole.SetOrientation(-1);
				polys.add(hole);
			}
		}

		int result = TPPLPartition.TPPLTriangulate_EC(polys, outpolys);
		// A failed run may have cut some ears already; they are dropped, and the fallback covers the ring.
		if (result == 0) {
			outpolys.clear();
		}

		for (TPPLPoly outpoly : outpolys) {
			if (outpoly.GetNumPoints() == 3) {
				TPPLPoint[] points = outpoly.GetPoints();
				triangles.add(new MapPos(points[0].x, points[0].y, points[0].z));
				triangles.add(new MapPos(points[1].x, points[1].y, points[1].z));
				triangles.add(new MapPos(points[2].x, points[2].y, points[2].z));
			}
		}
		return result != 0;
	}

	/**
	 * Create triangles from a polygon. The polygon is given as a list of points on its outer ring, and optional list of inner rings. <br>
	 * The polygon can be self-touching, but not self-intersecting. The outer ring must be non-overlapping.<br>
	 * Returned triangles are represented as a list of corner points (a multiple of 3 points for triangles).
	 *
	 * @param mapPoses
	 *            the points on the outer ring of the polygon
	 * @param mapPosesHoles
	 *            the optional inner rings of the polygon (can be null)
	 * @return the list of points as triangles, three points for each triangle.
	 */
	public static ArrayList<MapPos> triangulate(ArrayList<MapPos> mapPoses, List<ArrayList<MapPos>> mapPosesHoles) {
		ArrayList<MapPos> triangles = new ArrayList<MapPos>();

		List<ArrayList<MapPos>> holeRings = null;
		// All hole rings are split once and shared by every outer ring below. Each outer piece is
		// therefore triangulated against every hole.
		if (mapPosesHoles != null && mapPosesHoles.size() > 0) {
			holeRings = new ArrayList<ArrayList<MapPos>>();
			for (ArrayList<MapPos> holeRing : mapPosesHoles) {
				holeRings.addAll(splitPolygonRing(holeRing));
			}
		}

		List<ArrayList<MapPos>> rings = splitPolygonRing(mapPoses);
		for (ArrayList<MapPos> ring : rings) {
			// Ear clipping is tried first, and the Delaunay triangulation is used as the fallback.
			// If both fail, that ring contributes nothing, or only its partial output, and no
			// error reaches the caller.
			if (!triangulatePolyPartition(ring, holeRings, triangles)) {
				Log.debug("PolygonTriangulator: polypartition failed");
				if (!triangulatePoly2Tri(ring, holeRings, triangles)) {
					Log.debug("PolygonTriangulator: poly2tri failed");
				}
			}
		}
		return triangles;
	}
}

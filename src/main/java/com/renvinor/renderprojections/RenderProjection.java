package com.renvinor.renderprojections;

import com.renvinor.components.MapPos;
import com.renvinor.components.Point3D;

import java.util.List;

/**
 * Flat render projection: internal x/y/z are render-space x/y/z, segments are straight, and every
 * local frame is the unit frame (x right, y up the map, z up from the plane) at the point.
 * Matrices are 4x4, column-major.
 */
public class RenderProjection {

	public Point3D project(MapPos mapPosInternal) {
		return new Point3D(mapPosInternal.x, mapPosInternal.y, mapPosInternal.z);
	}

	public MapPos unproject(Point3D pos) {
		return new MapPos(pos.x, pos.y, pos.z);
	}

	/**
	 * Appends the points of the segment from pos0 to pos1; a flat segment needs no points between
	 * its ends.
	 */
	public void tesselateLine(Point3D pos0, Point3D pos1, List<Point3D> points) {
		points.add(pos0);
		points.add(pos1);
	}

	/**
	 * @return the unit frame translated to pos
	 */
	public double[] getLocalFrameMatrix(Point3D pos) {
		// Column-major: the translation sits in elements 12 to 14. For pos (5, 7, 0) the last
		// column is 5, 7, 0, 1.
		return new double[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, pos.x, pos.y, pos.z, 1 };
	}

	/**
	 * @return the matrix that moves a frame the fraction t of the way from pos0 to pos1
	 */
	public double[] getTranslateMatrix(Point3D pos0, Point3D pos1, double t) {
		// For t 0.5 from (0, 0, 0) to (10, 4, 0) the translation is (5, 2, 0).
		return new double[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0,
				(pos1.x - pos0.x) * t, (pos1.y - pos0.y) * t, (pos1.z - pos0.z) * t, 1 };
	}
}

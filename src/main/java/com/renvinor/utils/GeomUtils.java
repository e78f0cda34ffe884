package com.renvinor.utils;

import com.renvinor.components.Point3D;

/**
 * Geometry helpers.
 */
public class GeomUtils {

	/**
	 * @return the point of the segment from p0 to p1 nearest to pos
	 */
	public static Point3D nearestPointOnLine(Point3D p0, Point3D p1, Point3D pos) {
		double dx = p1.x - p0.x, dy = p1.y - p0.y, dz = p1.z - p0.z;
		double lenSq = dx * dx + dy * dy + dz * dz;
		// A zero-length segment gives t = 0, so p0 is returned and there is no division by zero.
		double t = lenSq > 0 ? ((pos.x - p0.x) * dx + (pos.y - p0.y) * dy + (pos.z - p0.z) * dz) / lenSq : 0;
		// Clamping keeps the result on the segment. For p0 = (0,0,0), p1 = (2,0,0) and pos =
		// (5,1,0), t is 2.5, clamped to 1, so the result is p1.
		t = Math.max(0, Math.min(1, t));
		return new Point3D(p0.x + dx * t, p0.y + dy * t, p0.z + dz * t);
	}
}

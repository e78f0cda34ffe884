/*
 * Converts WGS84 degrees to spherical Mercator metres: x is the longitude in radians times the
 * radius, and y is ln(tan(pi/4 + lat/2)) times the radius.
 */
package com.renvinor.projections;

import com.renvinor.components.Bounds;
import com.renvinor.components.MapPos;

/**
 * Spherical Mercator (EPSG:3857) in metres on a sphere of the WGS84 equatorial radius.
 */
public class EPSG3857 extends Projection {
	private static final double EARTH_RADIUS = 6378137.0;
	private static final double HALF_SIZE = Math.PI * EARTH_RADIUS;
	/**
	 * A square of plus or minus pi times the radius, about 20037508 m on each axis.
	 */
	private static final Bounds BOUNDS = new Bounds(-HALF_SIZE, HALF_SIZE, HALF_SIZE, -HALF_SIZE);

	@Override
	public Bounds getBounds() {
		return BOUNDS;
	}

	@Override
	public MapPos fromWgs84(double lon, double lat) {
		double x = Math.toRadians(lon) * EARTH_RADIUS;
		// At latitude 0, tan(pi/4) is 1, so y is 0; toward the poles y grows without bound.
		double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)) * EARTH_RADIUS;
		return new MapPos(x, y);
	}
}

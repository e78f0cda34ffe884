package com.renvinor.components;

/**
 * 2D vector or point, used by roof calculations.
 */
public class Vector {
	public final double x;
	public final double y;

	public Vector(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getDistanceFromPoint2D(Vector other) {
		double dx = other.x - x;
		double dy = other.y - y;
		// Gives the same result whichever of the two points it is called on.
		return Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * @return this minus other
	 */
	public Vector getSubtracted2D(Vector other) {
		return new Vector(x - other.x, y - other.y);
	}

	/**
	 * @param t 0 gives this point, 1 gives other
	 * @return the point at fraction t of the way from this point to other
	 */
	public Vector getPointBetween2D(Vector other, float t) {
		// t outside 0..1 extrapolates past either end; t = 0.5 gives the midpoint.
		return new Vector(x + (other.x - x) * t, y + (other.y - y) * t);
	}
}

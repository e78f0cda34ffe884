/*
 * Immutable point compared by value. Its equals and hashCode use the same formulas as MapPos, but
 * a Point3D never equals a MapPos because each equals checks its own type.
 */
package com.renvinor.components;

/**
 * Point in 3D render space. Equal coordinates make equal points.
 */
public class Point3D {
	public final double x;
	public final double y;
	public final double z;

	/**
	 * The origin, (0, 0, 0).
	 */
	public Point3D() {
		this(0, 0, 0);
	}

	public Point3D(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Point3D)) {
			return false;
		}
		Point3D other = (Point3D) o;
		return Double.compare(x, other.x) == 0 && Double.compare(y, other.y) == 0 && Double.compare(z, other.z) == 0;
	}

	@Override
	public int hashCode() {
		// Hashes the raw bits, so points that are equal under Double.compare get equal hashes.
		long h = (Double.doubleToLongBits(x) * 31 + Double.doubleToLongBits(y)) * 31 + Double.doubleToLongBits(z);
		return (int) (h ^ (h >>> 32));
	}

	@Override
	public String toString() {
		return "Point3D [x=" + x + ", y=" + y + ", z=" + z + "]";
	}
}

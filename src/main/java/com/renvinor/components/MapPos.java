/*
 * Value type for map coordinates; the two-argument constructor sets z to 0.
 */
package com.renvinor.components;

/**
 * Immutable map position (x, y and optional z) in a projection's coordinates. Equal coordinates
 * make equal positions.
 */
public class MapPos {
	public final double x;
	public final double y;
	public final double z;

	public MapPos(double x, double y) {
		this(x, y, 0);
	}

	public MapPos(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MapPos)) {
			return false;
		}
		MapPos other = (MapPos) o;
		// Double.compare treats NaN as equal to itself and 0.0 as different from -0.0. This
		// matches the bit patterns hashed below, so equal positions always hash alike.
		return Double.compare(x, other.x) == 0 && Double.compare(y, other.y) == 0 && Double.compare(z, other.z) == 0;
	}

	@Override
	public int hashCode() {
		long h = Double.doubleToLongBits(x) * 31 + Double.doubleToLongBits(y);
		h = h * 31 + Double.doubleToLongBits(z);
		return (int) (h ^ (h >>> 32));
	}

	@Override
	public String toString() {
		return "MapPos [x=" + x + ", y=" + y + ", z=" + z + "]";
	}
}

package com.renvinor.components;

/**
 * 3D vector.
 */
public class Vector3D {
	public final double x;
	public final double y;
	public final double z;

	public Vector3D(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * The vector from p0 to p1.
	 */
	public Vector3D(Point3D p0, Point3D p1) {
		this(p1.x - p0.x, p1.y - p0.y, p1.z - p0.z);
	}

	public static Vector3D crossProduct(Vector3D a, Vector3D b) {
		// Right-handed: crossProduct of the x axis and the y axis is the z axis.
		return new Vector3D(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
	}

	public double getLength() {
		return Math.sqrt(x * x + y * y + z * z);
	}

	/**
	 * @return the vector scaled to unit length
	 */
	public Vector3D getNormalized() {
		double len = getLength();
		// A zero-length vector gives NaN components, since 0/0 is NaN.
		return new Vector3D(x / len, y / len, z / len);
	}
}

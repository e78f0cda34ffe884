/*
 * Replaces the polypartition library's point type (own code, see TPPLPartition).
 */
package org.polypartition;

/**
 * Polygon vertex.
 */
public class TPPLPoint {
	public double x;
	public double y;
	public double z;

	public TPPLPoint(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}

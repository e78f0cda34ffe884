/*
 * Replaces the polypartition library's polygon type (own code, see TPPLPartition).
 */
package org.polypartition;

/**
 * Polygon ring: its vertices and whether it is a hole.
 */
public class TPPLPoly {
	public static final int TPPL_CCW = 1;
	public static final int TPPL_CW = -1;

	private TPPLPoint[] points;
	private boolean hole;

	/**
	 * A ring of n vertices, to be filled through GetPoints().
	 */
	public TPPLPoly(int n) {
		points = new TPPLPoint[n];
	}

	public TPPLPoint[] GetPoints() {
		return points;
	}

	public int GetNumPoints() {
		return points.length;
	}

	public boolean IsHole() {
		return hole;
	}

	public void SetHole(boolean hole) {
		this.hole = hole;
	}

	/**
	 * @return TPPL_CCW or TPPL_CW by the sign of the area, 0 for a ring without area
	 */
	public int GetOrientation() {
		double area = 0;
		for (int i = 0; i < points.length; i++) {
			TPPLPoint p = points[i], q = points[(i + 1) % points.length];
			area += p.x * q.y - q.x * p.y;
		}
		return area > 0 ? TPPL_CCW : (area < 0 ? TPPL_CW : 0);
	}

	/**
	 * Reverses the vertex order if the ring does not already have the given orientation.
	 */
	public void SetOrientation(int orientation) {
		int current = GetOrientation();
		if (current != 0 && current != orientation) {
			for (int i = 0, j = points.length - 1; i < j; i++, j--) {
				TPPLPoint t = points[i];
				points[i] = points[j];
				points[j] = t;
			}
		}
	}
}

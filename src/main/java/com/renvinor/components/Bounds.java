package com.renvinor.components;

/**
 * Rectangle given by its left, top, right and bottom edges.
 */
public class Bounds {
	/**
	 * No order is enforced between the edges; values are kept as given.
	 */
	public final double left;
	public final double top;
	public final double right;
	public final double bottom;

	public Bounds(double left, double top, double right, double bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}

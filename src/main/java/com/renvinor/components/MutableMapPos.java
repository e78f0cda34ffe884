package com.renvinor.components;

/**
 * Map position whose coordinates can be changed in place.
 */
public class MutableMapPos {
	public double x;
	public double y;
	public double z;

	/**
	 * There is no z parameter: z starts at 0 and is set directly.
	 */
	public MutableMapPos(double x, double y) {
		this.x = x;
		this.y = y;
	}
}

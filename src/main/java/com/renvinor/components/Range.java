package com.renvinor.components;

/**
 * Closed range of values from min to max.
 */
public class Range {
	public final float min;
	public final float max;

	/**
	 * min <= max is not checked; both bounds are included.
	 */
	public Range(float min, float max) {
		this.min = min;
		this.max = max;
	}
}

package com.renvinor.services.routing;

/**
 * A route distance with its unit.
 */
public class Distance {
	private final double value;
	private final String unit;

	public Distance(double value, String unit) {
		this.value = value;
		this.unit = unit;
	}

	@Override
	public String toString() {
		// Distance(1.5, "km") prints "1.5 km"; a whole value prints as "2.0 km".
		return value + " " + unit;
	}
}

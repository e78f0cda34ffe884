package com.renvinor.components;

/**
 * Immutable axis-aligned box. An envelope made from an empty MutableEnvelope is empty: it meets
 * nothing.
 */
public class Envelope {
	public final double minX;
	public final double maxX;
	public final double minY;
	public final double maxY;

	public Envelope(double minX, double maxX, double minY, double maxY) {
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
	}

	/**
	 * Envelope of a single point.
	 */
	public Envelope(double x, double y) {
		this(x, x, y, y);
	}

	public Envelope(MutableEnvelope envelope) {
		this(envelope.minX, envelope.maxX, envelope.minY, envelope.maxY);
	}

	public boolean intersects(Envelope other) {
		// Touching edges count as intersecting. An empty envelope (min +∞, max −∞) fails every
		// comparison, so it meets nothing.
		return minX <= other.maxX && other.minX <= maxX && minY <= other.maxY && other.minY <= maxY;
	}

	@Override
	public String toString() {
		return "Envelope [minX=" + minX + ", maxX=" + maxX + ", minY=" + minY + ", maxY=" + maxY + "]";
	}
}

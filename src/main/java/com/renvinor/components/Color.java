package com.renvinor.components;

/**
 * ARGB colour. Equal ARGB values make equal colours.
 */
public class Color {
	public final int colorInt;

	public Color(int colorInt) {
		this.colorInt = colorInt;
	}

	/**
	 * @return the ARGB int of the four components (0..255 each)
	 */
	public static int argb(int alpha, int red, int green, int blue) {
		// Each component must be 0..255 or it spills into its neighbours: argb(255, 0, 0, 0) is a
		// negative int.
		return (alpha << 24) | (red << 16) | (green << 8) | blue;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Color && ((Color) o).colorInt == colorInt;
	}

	@Override
	public int hashCode() {
		return colorInt;
	}
}

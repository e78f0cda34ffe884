package com.renvinor.geometry;

import com.renvinor.style.StyleSet;
import com.renvinor.ui.Label;

/**
 * Base class of the vector geometries: points, lines, polygons and billboards.
 */
public abstract class Geometry extends VectorElement {

	/**
	 * Adds nothing to VectorElement; it gives the geometries a common type.
	 */
	public Geometry(Label label, StyleSet<?> styles, Object userData) {
		super(label, styles, userData);
	}
}

package com.renvinor.geometry;

import com.renvinor.components.MapPos;
import com.renvinor.style.MarkerStyle;
import com.renvinor.ui.Label;

/**
 * A marker that moves often; marker layers keep dynamic markers apart and never cull them.
 */
public class DynamicMarker extends Marker {

	/**
	 * Same as Marker in every shown respect but its type and toString.
	 */
	public DynamicMarker(MapPos mapPos, Label label, MarkerStyle defaultStyle, Object userData) {
		super(mapPos, label, defaultStyle, userData);
	}

	@Override
	public String toString() {
		return "DynamicMarker [mapPos=" + mapPos + "]";
	}
}

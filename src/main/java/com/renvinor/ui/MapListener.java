package com.renvinor.ui;

import com.renvinor.geometry.VectorElement;

/**
 * Receives the user's interactions with the map. Set it with Options.setMapListener.
 */
public abstract class MapListener {

	/**
	 * Called when the map is clicked outside any vector element.
	 * @param x click x in the base projection
	 * @param y click y in the base projection
	 * @param longClick true for a long click
	 */
	public abstract void onMapClicked(double x, double y, boolean longClick);

	/**
	 * Called when a vector element is clicked.
	 */
	public abstract void onVectorElementClicked(VectorElement vectorElement, double x, double y, boolean longClick);

	/**
	 * Called when the map is panned, zoomed, rotated or tilted.
	 */
	public abstract void onMapMoved();

	/**
	 * Called when the label of a selected vector element is clicked.
	 */
	public abstract void onLabelClicked(VectorElement vectorElement, boolean longClick);
}

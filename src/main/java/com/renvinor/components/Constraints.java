package com.renvinor.components;

/**
 * Limits of the map view: zoom and tilt ranges, rotation, and the area it may show.
 */
public class Constraints {
	/**
	 * Defaults: zoom 0..24, tilt 30..90, rotation allowed; mapBounds stays null until
	 * setMapBounds.
	 */
	private Range zoomRange = new Range(0, 24);
	private Range tiltRange = new Range(30, 90);
	private boolean rotatable = true;
	private Bounds mapBounds;

	public Range getZoomRange() {
		return zoomRange;
	}

	public void setZoomRange(Range zoomRange) {
		this.zoomRange = zoomRange;
	}

	public void setTiltRange(Range tiltRange) {
		this.tiltRange = tiltRange;
	}

	public void setRotatable(boolean rotatable) {
		this.rotatable = rotatable;
	}

	/**
	 * @param mapBounds the area the view may show, in the base projection
	 */
	public void setMapBounds(Bounds mapBounds) {
		this.mapBounds = mapBounds;
	}
}

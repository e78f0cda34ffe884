package com.renvinor.components;

/**
 * The view that vector layers cull their elements against: the visible area in internal
 * coordinates and the zoom level.
 */
public class CullState {
	public final Envelope envelope;
	/**
	 * All fields are final and Envelope is immutable, so one state can be shared.
	 */
	public final int zoom;

	public CullState(Envelope envelope, int zoom) {
		this.envelope = envelope;
		this.zoom = zoom;
	}
}

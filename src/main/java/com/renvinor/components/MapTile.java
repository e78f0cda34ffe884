package com.renvinor.components;

/**
 * Map tile address: column x, row y and zoom level.
 */
public class MapTile {
	/**
	 * No equals or hashCode: tiles with the same address are distinct keys.
	 */
	public final int x;
	public final int y;
	public final int zoom;

	public MapTile(int x, int y, int zoom) {
		this.x = x;
		this.y = y;
		this.zoom = zoom;
	}
}

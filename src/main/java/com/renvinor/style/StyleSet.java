package com.renvinor.style;

import java.util.Map;
import java.util.TreeMap;

/**
 * Styles by zoom level: each style applies from its zoom level up to the next style's level.
 *
 * @param <T> the style type
 */
public class StyleSet<T extends Style> {
	private final TreeMap<Integer, T> zoomStyles = new TreeMap<Integer, T>();

	/**
	 * An empty style set: no style at any zoom until setZoomStyle is called.
	 */
	public StyleSet() {
	}

	/**
	 * A style set with one style for all zoom levels.
	 */
	public StyleSet(T style) {
		setZoomStyle(0, style);
	}

	/**
	 * Uses the style from minZoom up, replacing any style set for the same level.
	 */
	public void setZoomStyle(int minZoom, T style) {
		zoomStyles.put(minZoom, style);
	}

	/**
	 * @return the style of the highest zoom level not above zoom, or null if there is none
	 */
	public T getZoomStyle(int zoom) {
		// With styles at 0 and 10, zoom 12 gets the zoom 10 style and zoom -1 gets null.
		Map.Entry<Integer, T> entry = zoomStyles.floorEntry(zoom);
		return entry != null ? entry.getValue() : null;
	}

	@Override
	public boolean equals(Object o) {
		// Equal when both hold the same zoom levels with equal styles.
		return o instanceof StyleSet && ((StyleSet<?>) o).zoomStyles.equals(zoomStyles);
	}

	@Override
	public int hashCode() {
		// Matches equals: both use the map alone.
		return zoomStyles.hashCode();
	}
}

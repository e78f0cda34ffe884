/*
 * Stand-in for the map renderer's MapView (an OpenGL map view of an outside map library). It keeps
 * the state that the app sets and reads - components, focus point, zoom, selected element - and
 * draws nothing, so what only drawing uses (rotation, tilt, mapping) is taken and dropped.
 * registerLicense stands in for the licence server and always refuses.
 */
package com.renvinor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renvinor.components.Bounds;
import com.renvinor.components.Components;
import com.renvinor.components.Constraints;
import com.renvinor.components.Layers;
import com.renvinor.components.MapPos;
import com.renvinor.components.Options;
import com.renvinor.components.Range;
import com.renvinor.geometry.VectorElement;

public class MapView extends View {
	/** Tile size in pixels that zoom levels are counted in. */
	private static final int TILE_SIZE = 256;

	private Components components;
	private MapPos focusPoint = new MapPos(0, 0);
	private float zoom;
	private VectorElement selectedVectorElement;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Licence check. The stand-in licence server accepts no key.
	 * @return always false
	 */
	public static boolean registerLicense(String key, Context context) {
		return false;
	}

	public Components getComponents() {
		return components;
	}

	/**
	 * @param components the map's layers, options and constraints, or null to detach them
	 */
	public void setComponents(Components components) {
		this.components = components;
	}

	public Layers getLayers() {
		return components.layers;
	}

	public Options getOptions() {
		return components.options;
	}

	public Constraints getConstraints() {
		return components.constraints;
	}

	public void startMapping() {
	}

	public void stopMapping() {
	}

	public MapPos getFocusPoint() {
		return focusPoint;
	}

	/**
	 * @param focusPoint the new centre, in the base projection
	 */
	public void setFocusPoint(MapPos focusPoint) {
		this.focusPoint = focusPoint;
	}

	/**
	 * Moves to the point; the stand-in has nothing to animate and moves at once.
	 * @param durationMillis length of the move
	 */
	public void setFocusPoint(MapPos focusPoint, int durationMillis) {
		setFocusPoint(focusPoint);
	}

	public float getZoom() {
		return zoom;
	}

	/**
	 * @param zoom the zoom level, kept within the constraints' zoom range
	 */
	public void setZoom(float zoom) {
		Range range = getConstraints().getZoomRange();
		this.zoom = Math.max(range.min, Math.min(range.max, zoom));
	}

	public void zoomIn() {
		setZoom(zoom + 1);
	}

	public void zoomOut() {
		setZoom(zoom - 1);
	}

	/**
	 * @param rotation degrees clockwise from north
	 */
	public void setMapRotation(float rotation) {
	}

	/**
	 * @param tilt degrees from the horizon, 90 looks straight down
	 */
	public void setTilt(float tilt) {
	}

	/**
	 * Centres the view on the bounds with the highest zoom that shows them whole.
	 * @param bounds area in the base projection
	 * @param integerZoom round the zoom down to a whole level
	 */
	public void setBoundingBox(Bounds bounds, boolean integerZoom) {
		setFocusPoint(new MapPos((bounds.left + bounds.right) / 2, (bounds.top + bounds.bottom) / 2));
		Bounds world = getLayers().getBaseProjection().getBounds();
		int width = getWidth() > 0 ? getWidth() : TILE_SIZE;
		int height = getHeight() > 0 ? getHeight() : TILE_SIZE;
		double zoomX = log2((world.right - world.left) * width / (TILE_SIZE * Math.abs(bounds.right - bounds.left)));
		double zoomY = log2((world.top - world.bottom) * height / (TILE_SIZE * Math.abs(bounds.top - bounds.bottom)));
		double fit = Math.min(zoomX, zoomY);
		setZoom((float) (integerZoom ? Math.floor(fit) : fit));
	}

	private static double log2(double value) {
		return Math.log(value) / Math.log(2);
	}

	public VectorElement getSelectedVectorElement() {
		return selectedVectorElement;
	}

	/**
	 * Selects the element, which shows its label; null clears the selection.
	 */
	public void selectVectorElement(VectorElement vectorElement) {
		this.selectedVectorElement = vectorElement;
	}
}

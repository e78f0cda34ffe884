/*
 * Holds the map view settings as plain fields, each set on its own with no range check; only the
 * map listener has a getter.
 */
package com.renvinor.components;

import android.graphics.Bitmap;

import com.renvinor.ui.MapListener;

/**
 * Behaviour and look of the map view, and the listener of its interactions.
 */
public class Options {
	private MapListener mapListener;
	/**
	 * Initialisers apply per variable, so only tileFading and kineticPanning start true, while
	 * preloading and seamlessHorizontalPan start false.
	 */
	private boolean preloading, seamlessHorizontalPan, tileFading = true, kineticPanning = true;
	/**
	 * Both zoom gestures start enabled.
	 */
	private boolean doubleClickZoomIn = true, dualClickZoomOut = true;
	/**
	 * The draw modes and clear colour start at 0; as ARGB, a clear colour of 0 is fully
	 * transparent black.
	 */
	private int backgroundPlaneDrawMode, skyDrawMode, clearColor;
	private Bitmap backgroundPlaneBitmap, skyBitmap;
	private float skyOffset;
	/**
	 * Both cache sizes stay 0 until set.
	 */
	private int textureMemoryCacheSize, compressedMemoryCacheSize;

	/**
	 * Null until setMapListener is called.
	 */
	public MapListener getMapListener() {
		return mapListener;
	}

	public void setMapListener(MapListener mapListener) {
		this.mapListener = mapListener;
	}

	public void setPreloading(boolean preloading) {
		this.preloading = preloading;
	}

	public void setSeamlessHorizontalPan(boolean seamlessHorizontalPan) {
		this.seamlessHorizontalPan = seamlessHorizontalPan;
	}

	public void setTileFading(boolean tileFading) {
		this.tileFading = tileFading;
	}

	public void setKineticPanning(boolean kineticPanning) {
		this.kineticPanning = kineticPanning;
	}

	public void setDoubleClickZoomIn(boolean doubleClickZoomIn) {
		this.doubleClickZoomIn = doubleClickZoomIn;
	}

	public void setDualClickZoomOut(boolean dualClickZoomOut) {
		this.dualClickZoomOut = dualClickZoomOut;
	}

	public void setBackgroundPlaneDrawMode(int backgroundPlaneDrawMode) {
		this.backgroundPlaneDrawMode = backgroundPlaneDrawMode;
	}

	/**
	 * Only the reference is stored; the bitmap is not copied.
	 */
	public void setBackgroundPlaneBitmap(Bitmap backgroundPlaneBitmap) {
		this.backgroundPlaneBitmap = backgroundPlaneBitmap;
	}

	public void setSkyDrawMode(int skyDrawMode) {
		this.skyDrawMode = skyDrawMode;
	}

	public void setSkyOffset(float skyOffset) {
		this.skyOffset = skyOffset;
	}

	public void setSkyBitmap(Bitmap skyBitmap) {
		this.skyBitmap = skyBitmap;
	}

	/**
	 * @param clearColor ARGB colour behind the map
	 */
	public void setClearColor(int clearColor) {
		// Stored as one packed int, for example Color.argb(255, 0, 0, 255) for opaque blue.
		this.clearColor = clearColor;
	}

	public void setTextureMemoryCacheSize(int textureMemoryCacheSize) {
		this.textureMemoryCacheSize = textureMemoryCacheSize;
	}

	public void setCompressedMemoryCacheSize(int compressedMemoryCacheSize) {
		this.compressedMemoryCacheSize = compressedMemoryCacheSize;
	}
}

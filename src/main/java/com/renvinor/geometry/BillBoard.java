package com.renvinor.geometry;

import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;
import com.renvinor.components.Point3D;
import com.renvinor.style.BillBoardStyle;
import com.renvinor.style.StyleSet;
import com.renvinor.ui.Label;

/**
 * A geometry drawn as a bitmap that faces the screen, at a position or along a base element.
 */
public abstract class BillBoard extends Geometry {
	protected MapPos mapPos;
	protected final BaseElement baseElement;
	protected float rotationAngle;

	/**
	 * Render position, local frame and rotation of a billboard. visible stays false until placement
	 * shows it.
	 */
	public abstract static class BillBoardInternalState extends InternalState {
		public final Point3D pos;
		public final double[] localMat;
		public final float rotation;
		/**
		 * Not final: placement sets it after the state is built.
		 */
		public volatile boolean visible;

		public BillBoardInternalState(Point3D pos, double[] localMat, float rotationInRad, Envelope envelope) {
			super(envelope);
			this.pos = pos;
			this.localMat = localMat;
			this.rotation = rotationInRad;
		}

		public abstract float getTextureWidth();

		public abstract float getTextureHeight();
	}

	public BillBoard(Label label, MapPos mapPos, StyleSet<? extends BillBoardStyle> styles, Object userData) {
		super(label, styles, userData);
		this.mapPos = mapPos;
		// A billboard at a fixed position has no base element.
		this.baseElement = null;
	}

	public BillBoard(Label label, BaseElement baseElement, StyleSet<? extends BillBoardStyle> styles, Object userData) {
		super(label, styles, userData);
		// Starts at the first vertex; an empty base element throws IndexOutOfBoundsException.
		this.mapPos = baseElement.mapPoses.get(0);
		this.baseElement = baseElement;
	}

	public void setMapPos(MapPos mapPos) {
		// An equal position causes no change notification; a null one throws NullPointerException.
		if (!mapPos.equals(this.mapPos)) {
			this.mapPos = mapPos;
			notifyElementChanged();
		}
	}

	/**
	 * Moves the billboard to a place found by label placement. A billboard with a fixed position
	 * ignores this; texts placed along a base element override it.
	 * @param mapPosInt the new position in internal coordinates
	 * @param rotationInRad the new rotation
	 */
	public void updateInternalPlacement(MapPos mapPosInt, float rotationInRad) {
	}

	@Override
	public BillBoardInternalState getInternalState() {
		// Null before the first calculation; a state of another class throws ClassCastException.
		return (BillBoardInternalState) internalState;
	}

	/**
	 * @return the billboard's render position, whatever the click position
	 */
	@Override
	public Point3D calculateInternalClickPos(Point3D clickPos) {
		BillBoardInternalState state = getInternalState();
		// Null until the internal state has been calculated.
		return state != null ? state.pos : null;
	}
}

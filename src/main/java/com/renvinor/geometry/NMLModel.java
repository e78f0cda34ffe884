/*
 * Places a 3D model, given as NML bytes, at one position. calculateInternalState projects the
 * position to render space and stores it with the local frame matrix that places the model's
 * vertices there. A click resolves to that stored position, not to the point hit on the model.
 */
package com.renvinor.geometry;

import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;
import com.renvinor.components.Point3D;
import com.renvinor.renderprojections.RenderProjection;
import com.renvinor.style.StyleSet;
import com.renvinor.ui.Label;

/**
 * A static 3D model (NML format) placed at a position.
 */
public class NMLModel extends VectorElement {
	private final MapPos mapPos;
	private final byte[] model;

	/**
	 * Render position of the model and the local frame matrix that places its vertices there.
	 */
	public static class NMLModelInternalState extends InternalState {
		public final Point3D pos;
		public final double[] localMat;

		public NMLModelInternalState(Point3D pos, double[] localMat, Envelope envelope) {
			super(envelope);
			this.pos = pos;
			this.localMat = localMat;
		}
	}

	/**
	 * @param model the model data in NML format
	 */
	public NMLModel(MapPos mapPos, byte[] model, Label label, StyleSet<?> styles, Object userData) {
		super(label, styles, userData);
		this.mapPos = mapPos;
		this.model = model;
	}

	@Override
	public NMLModelInternalState getInternalState() {
		// Null until calculateInternalState has run.
		return (NMLModelInternalState) internalState;
	}

	@Override
	public void calculateInternalState() {
		// Needs the layer to be on a map; otherwise the render projection is null.
		RenderProjection renderProj = layer.getRenderProjection();
		Point3D pos = renderProj.project(getProjection().toInternal(mapPos));
		// The envelope is the single internal position, so the model's own size never widens it.
		setInternalState(new NMLModelInternalState(pos, renderProj.getLocalFrameMatrix(pos), getInternalEnvelope()));
	}

	@Override
	public Envelope getInternalEnvelope() {
		MapPos mapPosInternal = getProjection().toInternal(mapPos);
		return new Envelope(mapPosInternal.x, mapPosInternal.y);
	}

	@Override
	public Point3D calculateInternalClickPos(Point3D clickPos) {
		NMLModelInternalState state = getInternalState();
		// Null before the first calculateInternalState.
		return state != null ? state.pos : null;
	}
}

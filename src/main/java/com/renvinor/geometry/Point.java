/*
 * Draws a single position with a point style. calculateInternalState projects the position to
 * render space and wraps the coordinates and local frame matrix in a PointInfo. That PointInfo
 * sits inside a PointInternalState with a one-point envelope in internal coordinates. A click
 * resolves to the projected point.
 */
package com.renvinor.geometry;

import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;
import com.renvinor.components.Point3D;
import com.renvinor.renderprojections.RenderProjection;
import com.renvinor.style.PointStyle;
import com.renvinor.style.StyleSet;
import com.renvinor.ui.Label;

/**
 * A point geometry, drawn with a point style's bitmap.
 */
public class Point extends Geometry {
	private MapPos mapPos;

	/**
	 * A point in render space with the local frame matrix there.
	 */
	public static class PointInfo {
		public final double x, y, z;
		public final double[] localFrameMatrix;

		public PointInfo(Point3D pos, double[] localFrameMatrix) {
			this.x = pos.x;
			this.y = pos.y;
			this.z = pos.z;
			this.localFrameMatrix = localFrameMatrix;
		}
	}

	/**
	 * Holds the one projected point that the renderer and click handling read.
	 */
	public static class PointInternalState extends InternalState {
		public final PointInfo point;

		public PointInternalState(PointInfo point, Envelope envelope) {
			super(envelope);
			this.point = point;
		}
	}

	public Point(MapPos mapPos, Label label, PointStyle defaultStyle, Object userData) {
		// The StyleSet built here applies the style from zoom 0 upward, so the point has this
		// style at every zoom level.
		this(mapPos, label, new StyleSet<PointStyle>(defaultStyle), userData);
	}

	public Point(MapPos mapPos, Label label, StyleSet<PointStyle> styles, Object userData) {
		super(label, styles, userData);
		this.mapPos = mapPos;
	}

	@Override
	public PointInternalState getInternalState() {
		return (PointInternalState) internalState;
	}

	@Override
	public void calculateInternalState() {
		// Needs the layer to be on a map, because the render projection is null while it is not.
		RenderProjection renderProj = layer.getRenderProjection();
		Point3D pos = renderProj.project(getProjection().toInternal(mapPos));
		setInternalState(new PointInternalState(new PointInfo(pos, renderProj.getLocalFrameMatrix(pos)), getInternalEnvelope()));
	}

	@Override
	public Envelope getInternalEnvelope() {
		MapPos mapPosInternal = getProjection().toInternal(mapPos);
		// Uses only x and y; any z of the position is left out of the envelope.
		return new Envelope(mapPosInternal.x, mapPosInternal.y);
	}

	/**
	 * @return the point itself, whatever the click position
	 */
	@Override
	public Point3D calculateInternalClickPos(Point3D clickPos) {
		PointInternalState state = getInternalState();
		// Builds a new Point3D from the stored coordinates on each call.
		return state != null ? new Point3D(state.point.x, state.point.y, state.point.z) : null;
	}

	@Override
	public String toString() {
		return "Point [mapPos=" + mapPos + "]";
	}
}

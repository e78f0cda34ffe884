/*
 * Places a marker at one position. calculateInternalState converts the position to internal and
 * then render coordinates, and stores a MarkerInternalState with that point, its local frame
 * matrix, the current rotationAngle and a one-point envelope. The texture size is not stored: it
 * is read from the active style on each call. Both constructors end in BillBoard's position
 * constructor, so a marker never has a base element.
 */
package com.renvinor.geometry;

import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;
import com.renvinor.components.Point3D;
import com.renvinor.renderprojections.RenderProjection;
import com.renvinor.style.MarkerStyle;
import com.renvinor.style.StyleSet;
import com.renvinor.ui.Label;

/**
 * A billboard that shows a marker style's bitmap at a position.
 */
public class Marker extends BillBoard {

	/**
	 * Marker state; its texture size is that of the active marker style.
	 */
	public static class MarkerInternalState extends BillBoardInternalState {
		public MarkerInternalState(Point3D pos, double[] localMat, float rotationInRad, Envelope envelope) {
			super(pos, localMat, rotationInRad, envelope);
		}

		@Override
		public float getTextureWidth() {
			// Gives 0 instead of failing while no style is active.
			MarkerStyle style = (MarkerStyle) activeStyle;
			return style != null ? style.textureInfo.width : 0;
		}

		@Override
		public float getTextureHeight() {
			MarkerStyle style = (MarkerStyle) activeStyle;
			return style != null ? style.textureInfo.height : 0;
		}
	}

	public Marker(MapPos mapPos, Label label, MarkerStyle defaultStyle, Object userData) {
		this(mapPos, label, new StyleSet<MarkerStyle>(defaultStyle), userData);
	}

	public Marker(MapPos mapPos, Label label, StyleSet<MarkerStyle> styles, Object userData) {
		super(label, mapPos, styles, userData);
	}

	@Override
	public void calculateInternalState() {
		// Needs the layer to be on a map, because Layer returns a null render projection while it
		// is not.
		RenderProjection renderProj = layer.getRenderProjection();
		Point3D pos = renderProj.project(getProjection().toInternal(mapPos));
		// The rotation is taken as it is now, so a later change of rotationAngle only shows after
		// this runs again.
		setInternalState(new MarkerInternalState(pos, renderProj.getLocalFrameMatrix(pos), rotationAngle, getInternalEnvelope()));
	}

	@Override
	public Envelope getInternalEnvelope() {
		MapPos mapPosInternal = getProjection().toInternal(mapPos);
		return new Envelope(mapPosInternal.x, mapPosInternal.y);
	}

	@Override
	public String toString() {
		return "Marker [mapPos=" + mapPos + "]";
	}
}

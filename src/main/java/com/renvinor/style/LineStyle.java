/*
 * Line style built on Style. The constructor turns the builder's bitmap, width and stretch into a
 * TextureInfo and derives a picking width. The Builder supplies a computed default bitmap, a white
 * colour and bevel joins.
 */
package com.renvinor.style;

import android.graphics.Bitmap;

import com.renvinor.components.Color;
import com.renvinor.components.TextureInfo;

public class LineStyle extends Style {

	/**
	 * Values for lineJoinMode; the builder defaults to BEVEL_LINEJOIN.
	 */
	public static final int NO_LINEJOIN = 0;
	public static final int BEVEL_LINEJOIN = 1;
	public static final int ROUND_LINEJOIN = 2;

	public final TextureInfo textureInfo;
	public final PointStyle pointStyle;
	public final float pickingWidth;
	public final int lineJoinMode;

	public LineStyle(final Builder<?> builder) {
		super(builder);
		this.textureInfo = TextureInfo.createFromSizeAndStretch(builder.bitmap, builder.width, builder.stretch);
		this.pointStyle = builder.pointStyle;
		// Without an explicit picking width it is five times the line width; either way it is
		// scaled by 500000, so the default width 0.1 gives 0.5 * 500000 = 250000.
		this.pickingWidth = (builder.pickingWidth != null ? builder.pickingWidth : (builder.width * 5)) * 500000.0f;
		this.lineJoinMode = builder.lineJoinMode;
	}

	public static Builder<?> builder() {
		return new Builder();
	}

	public static class Builder<T extends Builder<T>> extends Style.Builder<T> {

		/**
		 * 16x1 default texture of white pixels whose alpha is full in the middle and fades towards
		 * both ends.
		 */
		private static Bitmap DEFAULT_BITMAP = Bitmap.createBitmap(16, 1, Bitmap.Config.ARGB_8888);
		static {
			for (int i = 0; i < 16; i++) {
				// Maps pixel i to its centre in the range -1 to 1: i = 0 gives -0.9375 and i = 15
				// gives 0.9375.
				float x = 2.0f * (i + 0.5f) / 16 - 1.0f;
				// Alpha stays 255 while 1.5 - 1.75x² is at least 1 (|x| up to about 0.53) and
				// clamps to 0 at both ends. For i = 1, x = -0.8125 gives about 0.345, so alpha 87.
				int c = (int) (255.0f * Math.max(0, Math.min(1, 1.5f - 1.75f * Math.abs(x * x))));
				DEFAULT_BITMAP.setPixel(i, 0, Color.argb(c, 255, 255, 255));
			}
		}

		protected Bitmap bitmap = DEFAULT_BITMAP;
		protected float width = 0.1f;
		protected Float pickingWidth = null;
		protected float stretch = 1.0f;
		protected PointStyle pointStyle;
		protected int lineJoinMode = BEVEL_LINEJOIN;

		public Builder() {
			// Lines default to opaque white; color is inherited from Style.Builder.
			this.color = 0xffffffff;
		}

		public T setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
			return self();
		}

		public T setWidth(float width) {
			this.width = width;
			return self();
		}

		public T setPickingWidth(float pickingWidth) {
			this.pickingWidth = pickingWidth;
			return self();
		}

		public T setStretch(float stretch) {
			this.stretch = stretch;
			return self();
		}

		public T setPointStyle(PointStyle pointStyle) {
			this.pointStyle = pointStyle;
			return self();
		}

		public T setLineJoinMode(int lineJoinMode) {
			this.lineJoinMode = lineJoinMode;
			return self();
		}

		public LineStyle build() {
			return new LineStyle(this);
		}

	}

}

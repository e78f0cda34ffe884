package com.renvinor.style;

import android.graphics.Bitmap;

import com.renvinor.components.TextureInfo;

/**
 * Style of point geometries: a bitmap of the given size centred on the point.
 */
public class PointStyle extends Style {
	public final TextureInfo textureInfo;

	public PointStyle(final Builder<?> builder) {
		super(builder);
		// Built once from the builder's bitmap and size; later builder changes do not reach this
		// style.
		this.textureInfo = TextureInfo.createFromSize(builder.bitmap, builder.size);
	}

	public static Builder<?> builder() {
		return new Builder();
	}

	public static class Builder<T extends Builder<T>> extends Style.Builder<T> {
		/**
		 * Default bitmap is a 16 by 16 white disc with a soft edge.
		 */
		private static final Bitmap DEFAULT_BITMAP = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		static {
			for (int y = 0; y < 16; y++) {
				for (int x = 0; x < 16; x++) {
					// Pixel centres are scaled so the disc's edge is at distance 1 from the
					// centre.
					float dx = (x + 0.5f) / 8 - 1, dy = (y + 0.5f) / 8 - 1;
					// Fully opaque up to distance 0.75, fading linearly to 0 at 1; the corners are
					// transparent.
					int a = (int) (255 * Math.max(0, Math.min(1, 4 * (1 - (float) Math.sqrt(dx * dx + dy * dy)))));
					DEFAULT_BITMAP.setPixel(x, y, (a << 24) | 0xffffff);
				}
			}
		}

		protected Bitmap bitmap = DEFAULT_BITMAP;
		protected float size = 0.1f;

		public T setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
			return self();
		}

		public T setSize(float size) {
			this.size = size;
			return self();
		}

		public PointStyle build() {
			return new PointStyle(this);
		}
	}
}

/*
 * Marker style on top of BillBoardStyle that adds a label anchor, a display texture and a picking
 * texture. The picking texture comes from createPickingBitmap, which turns the picking bitmap into
 * a white-on-transparent mask. It is sized by pickingSize when that is set and by the display size
 * otherwise.
 */
package com.renvinor.style;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.renvinor.components.TextureInfo;

public class MarkerStyle extends BillBoardStyle {

	public final float labelAnchorX;
	public final float labelAnchorY;

	public final TextureInfo textureInfo;
	public final TextureInfo pickingTextureInfo;

	public MarkerStyle(final Builder<?> builder) {
		super(builder);
		this.labelAnchorX = builder.labelAnchorX;
		this.labelAnchorY = builder.labelAnchorY;
		this.textureInfo = TextureInfo.createFromSize(builder.bitmap, builder.size);
		// pickingSize is a nullable Float, so an unset value falls back to size.
		this.pickingTextureInfo = TextureInfo.createFromSize(createPickingBitmap(builder.pickingBitmap), builder.pickingSize != null ? builder.pickingSize : builder.size);
	}

	/**
	 * Builds a new ARGB_8888 bitmap of the source's size in which a pixel with alpha above 127
	 * becomes opaque white and any other pixel becomes fully transparent. Alpha 128 maps to white
	 * and 127 to transparent; the source is only read.
	 */
	protected Bitmap createPickingBitmap(final Bitmap source) {
		Bitmap target = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		int[] pixels = new int[target.getWidth() * target.getHeight()];
		source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());

		for (int i = 0; i < pixels.length; i++) {
			// Shifting right by 24 and masking with 0xff extracts the alpha byte of an ARGB pixel.
			if (((pixels[i] >> 24) & 0xff) > 127) {
				pixels[i] = Color.WHITE;
			} else {
				pixels[i] = Color.TRANSPARENT;
			}
		}

		target.setPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
		return target;
	}

	public static Builder<?> builder() {
		return new Builder();
	}

	public static class Builder<T extends Builder<T>> extends BillBoardStyle.Builder<T> {

		private static final byte[] DEFAULT_BITMAP_DATA = new byte[0];

		/**
		 * With DEFAULT_BITMAP_DATA empty, the length check selects a 1x1 white bitmap instead of
		 * decoding.
		 */
		private static final Bitmap DEFAULT_BITMAP = DEFAULT_BITMAP_DATA.length > 0 ? BitmapFactory.decodeByteArray(DEFAULT_BITMAP_DATA, 0, DEFAULT_BITMAP_DATA.length) : Bitmap.createBitmap(new int[] { Color.WHITE }, 1, 1, Bitmap.Config.ARGB_8888);
		private static final Bitmap DEFAULT_PICKING_BITMAP = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		static {
			DEFAULT_PICKING_BITMAP.setPixel(0, 0, Color.WHITE);
		}

		private float labelAnchorX = CENTER;
		/**
		 * Labels default to a horizontally centred anchor at the top, where TOP is -1.
		 */
		private float labelAnchorY = TOP;

		protected Bitmap bitmap = DEFAULT_BITMAP;
		protected Bitmap pickingBitmap = DEFAULT_PICKING_BITMAP;
		protected float size = 0.5f;
		protected Float pickingSize = null;

		public Builder() {
			// Markers default to white; color is inherited from Style.Builder.
			this.color = Color.WHITE;
		}

		public T setLabelAnchorX(float labelAnchorX) {
			this.labelAnchorX = labelAnchorX;
			return self();
		}

		public T setLabelAnchorY(float labelAnchorY) {
			this.labelAnchorY = labelAnchorY;
			return self();
		}

		public T setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
			return self();
		}

		public T setPickingBitmap(Bitmap pickingBitmap) {
			this.pickingBitmap = pickingBitmap;
			return self();
		}

		public T setSize(float size) {
			this.size = size;
			return self();
		}

		public T setPickingSize(float pickingSize) {
			this.pickingSize = pickingSize;
			return self();
		}

		public MarkerStyle build() {
			return new MarkerStyle(this);
		}

	}

}

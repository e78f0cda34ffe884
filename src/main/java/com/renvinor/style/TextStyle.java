package com.renvinor.style;

import android.graphics.Typeface;

/**
 * Style of text billboards: font and font size; the colour is the style colour.
 */
public class TextStyle extends BillBoardStyle {
	public final Typeface font;
	public final int size;

	public TextStyle(final Builder<?> builder) {
		super(builder);
		// Font and size are read once at build time.
		this.font = builder.font;
		this.size = builder.size;
	}

	public static Builder<?> builder() {
		return new Builder();
	}

	public static class Builder<T extends Builder<T>> extends BillBoardStyle.Builder<T> {
		/**
		 * Defaults: Typeface.DEFAULT at size 32; the colour comes from the base builder.
		 */
		protected Typeface font = Typeface.DEFAULT;
		protected int size = 32;

		public T setSize(int size) {
			this.size = size;
			return self();
		}

		public TextStyle build() {
			return new TextStyle(this);
		}
	}
}

/*
 * Holds the drawing settings for a label as public final fields set once from a Builder. These
 * cover padding, rounded border, tip triangle, title and description fonts, sizes, alignment,
 * colours, wrap width and alpha. The Builder starts from defaults, each setter returns self() so
 * calls chain, and build() produces the style. A subclass of Builder passes its own type as T to
 * keep the chain typed.
 */
package com.renvinor.style;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class LabelStyle {

	public final int edgePadding;
	public final int linePadding;
	public final int roundedOutside;
	/**
	 * Corner radius of the area inside the border, derived from the outer radius and the border
	 * width.
	 */
	public final int roundedInside;
	public final int borderSize;
	public final int triangleSize;
	public final float titleSize;
	public final float descriptionSize;
	public final Typeface titleFont;
	public final Typeface descriptionFont;
	public final Paint.Align titleAlign;
	public final Paint.Align descriptionAlign;
	public final int titleColor;
	public final int descriptionColor;
	public final int descriptionWrapWidth;
	public final int backgroundColor;
	public final int borderColor;
	public final float alpha;

	/**
	 * Protected, so instances come from Builder.build() or from a subclass.
	 */
	protected LabelStyle(Builder<?> builder) {
		this.edgePadding = builder.edgePadding;
		this.linePadding = builder.linePadding;
		this.roundedOutside = builder.borderRadius;
		// Inner radius is the outer radius minus the border width, clamped at zero: radius 15 with
		// border 2 gives 13, while a border of 20 gives 0 instead of -5.
		this.roundedInside = Math.max(0, builder.borderRadius - builder.borderSize);
		this.borderSize = builder.borderSize;
		this.triangleSize = builder.triangleSize;
		this.titleSize = builder.titleSize;
		this.descriptionSize = builder.descriptionSize;
		this.titleFont = builder.titleFont;
		this.descriptionFont = builder.descriptionFont;
		this.titleAlign = builder.titleAlign;
		this.descriptionAlign = builder.descriptionAlign;
		this.titleColor = builder.titleColor;
		this.descriptionColor = builder.descriptionColor;
		this.descriptionWrapWidth = builder.descriptionWrapWidth;
		this.backgroundColor = builder.backgroundColor;
		this.borderColor = builder.borderColor;
		this.alpha = builder.alpha;
	}

	public static Builder<?> builder() {
		return new Builder();
	}

	public static class Builder<T extends Builder<T>> {

		/**
		 * Default typefaces are created once per class load: a bold and a normal face requested by
		 * the family name Arial.
		 */
		private static final Typeface TITLE_FONT = Typeface.create("Arial", Typeface.BOLD);
		private static final Typeface DESCRIPTION_FONT = Typeface.create("Arial", Typeface.NORMAL);
		private static final Paint.Align TITLE_ALIGN = Paint.Align.CENTER;
		private static final Paint.Align DESCRIPTION_ALIGN = Paint.Align.CENTER;

		private int edgePadding = 12;
		private int linePadding = 6;
		private int borderRadius = 15;
		private int borderSize = 2;
		private int triangleSize = 15;
		private float titleSize = 19;
		private float descriptionSize = 16;
		private Typeface titleFont = TITLE_FONT;
		private Typeface descriptionFont = DESCRIPTION_FONT;
		private Paint.Align titleAlign = TITLE_ALIGN;
		private Paint.Align descriptionAlign = DESCRIPTION_ALIGN;
		private int descriptionWrapWidth = -1;
		private int backgroundColor = Color.WHITE;
		private int borderColor = Color.BLACK;
		private int titleColor = Color.BLACK;
		private int descriptionColor = Color.BLACK;
		private float alpha = 1.0f;

		public T setEdgePadding(int edgePadding) {
			this.edgePadding = edgePadding;
			return self();
		}

		public T setLinePadding(int linePadding) {
			this.linePadding = linePadding;
			return self();

		}

		public T setBorderRadius(int borderRadius) {
			this.borderRadius = borderRadius;
			return self();

		}

		/**
		 * Sets borderSize, which also shrinks roundedInside when the style is built.
		 */
		public T setBorderWidth(int borderSize) {
			this.borderSize = borderSize;
			return self();
		}

		/**
		 * Sets triangleSize, the size of the label's tip.
		 */
		public T setTipSize(int triangleSize) {
			this.triangleSize = triangleSize;
			return self();
		}

		/**
		 * Font and size are set together, so changing one means passing the other again.
		 */
		public T setTitleFont(Typeface titleFont, float titleSize) {
			this.titleFont = titleFont;
			this.titleSize = titleSize;
			return self();
		}

		public T setDescriptionFont(Typeface descriptionFont, float descriptionSize) {
			this.descriptionFont = descriptionFont;
			this.descriptionSize = descriptionSize;
			return self();
		}

		public T setTitleAlign(Paint.Align titleAlign) {
			this.titleAlign = titleAlign;
			return self();
		}

		public T setDescriptionAlign(Paint.Align descriptionAlign) {
			this.descriptionAlign = descriptionAlign;
			return self();
		}

		public T setDescriptionWrapWidth(int descriptionWrapWidth) {
			this.descriptionWrapWidth = descriptionWrapWidth;
			return self();
		}

		public T setTitleColor(int color) {
			this.titleColor = color;
			return self();
		}

		public T setDescriptionColor(int color) {
			this.descriptionColor = color;
			return self();
		}

		public T setBackgroundColor(int bgColor) {
			this.backgroundColor = bgColor;
			return self();
		}

		public T setAlpha(float alpha) {
			this.alpha = alpha;
			return self();
		}

		public T setBorderColor(int borderColor) {
			this.borderColor = borderColor;
			return self();
		}

		public LabelStyle build() {
			return new LabelStyle(this);
		}

		/**
		 * The unchecked cast holds when a subclass declares itself as T, as in Sub extends
		 * Builder<Sub>. The raw Builder from builder() simply returns itself.
		 */
		@SuppressWarnings("unchecked")
		protected T self() {
			return (T) this;
		}

	}

}

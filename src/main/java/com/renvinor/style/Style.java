package com.renvinor.style;

import com.renvinor.components.Color;

/**
 * Base class of element styles.
 */
public abstract class Style {
	public final Color color;

	protected Style(final Builder<?> builder) {
		// The colour is read once when the style is built; later builder changes do not reach it.
		this.color = new Color(builder.color);
	}

	/**
	 * Self-typed builder, so subclass setters chain without casts.
	 */
	public static class Builder<T extends Builder<T>> {
		/** Opaque black unless a subclass builder or setColor changes it. */
		protected int color = 0xff000000;

		/**
		 * @param color ARGB colour
		 */
		public T setColor(int color) {
			this.color = color;
			return self();
		}

		@SuppressWarnings("unchecked")
		protected T self() {
			// Holds as long as each builder subclass passes its own type as T.
			return (T) this;
		}
	}
}

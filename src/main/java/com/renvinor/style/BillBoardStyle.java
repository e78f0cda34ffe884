/*
 * Adds billboard placement settings to Style: anchor, 2D and 3D offsets, overlap, placement
 * priority and orientation. A self-typed Builder is extended by subclass builders so that chained
 * setters keep returning the subclass type. The constructor copies the builder's values, scaling
 * the two 2D offsets.
 */
package com.renvinor.style;

public abstract class BillBoardStyle extends Style {

	/**
	 * Anchor values: TOP and RIGHT are -1, BOTTOM and LEFT are +1, and CENTER is 0, so LEFT and
	 * BOTTOM share the same number.
	 */
	public static final float TOP = -1.0f;
	public static final float BOTTOM = 1.0f;
	public static final float LEFT = 1.0f;
	public static final float RIGHT = -1.0f;

	public static final int CENTER = 0;

	/**
	 * Values for orientation; the builder defaults to CAMERA_BILLBOARD_ORIENTATION.
	 */
	public static final int CAMERA_BILLBOARD_ORIENTATION = 0;
	public static final int GROUND_BILLBOARD_ORIENTATION = 1;
	public static final int GROUND_ORIENTATION = 2;

	public final float anchorX;
	public final float anchorY;
	public final float offset2DX;
	public final float offset2DY;
	public final float offset3DZ;
	public final boolean allowOverlap;
	public final int placementPriority;
	public final int orientation;

	public BillBoardStyle(final Builder<?> builder) {
		super(builder);
		this.anchorX = builder.anchorX;
		this.anchorY = builder.anchorY;
		// The 2D offsets are stored multiplied by 500000, so a builder offset of 0.001 becomes
		// 500.
		this.offset2DX = builder.offset2DX * 500000.0f;
		this.offset2DY = builder.offset2DY * 500000.0f;
		this.offset3DZ = builder.offset3DZ;
		this.allowOverlap = builder.allowOverlap;
		this.placementPriority = builder.placementPriority;
		this.orientation = builder.orientation;
	}

	/**
	 * Returns a raw Builder typed as a wildcard, so callers can chain setters without naming T.
	 */
	public static Builder<?> builder() {
		return new Builder();
	}

	public static class Builder<T extends Builder<T>> extends Style.Builder<T> {

		/**
		 * By default a billboard is anchored at its horizontal centre and its bottom edge.
		 */
		private float anchorX = CENTER;
		private float anchorY = BOTTOM;
		private float offset2DX;
		private float offset2DY;
		private float offset3DZ;
		private boolean allowOverlap = true;
		private int placementPriority = 0;
		private int orientation = CAMERA_BILLBOARD_ORIENTATION;

		public T setAnchorX(final float anchorX) {
			this.anchorX = anchorX;
			return self();
		}

		public T setAnchorY(final float anchorY) {
			this.anchorY = anchorY;
			return self();
		}

		public T setOffset2DX(float offset2dx) {
			offset2DX = offset2dx;
			return self();

		}

		public T setOffset2DY(float offset2dy) {
			offset2DY = offset2dy;
			return self();
		}

		public T setOffset3DZ(float offset3dz) {
			offset3DZ = offset3dz;
			return self();
		}

		public T setAllowOverlap(boolean allowOverlap) {
			this.allowOverlap = allowOverlap;
			return self();
		}

		public T setPlacementPriority(int placementPriority) {
			this.placementPriority = placementPriority;
			return self();
		}

		public T setOrientation(int orientation) {
			this.orientation = orientation;
			return self();
		}

	}

}

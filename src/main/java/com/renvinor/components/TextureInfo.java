package com.renvinor.components;

import android.graphics.Bitmap;

/**
 * A bitmap with its texture coordinates (four corners in triangle-strip order) and its size in
 * internal units.
 */
public class TextureInfo {
	/** Texture coordinates covering the whole bitmap, V flipped as for the text textures. */
	private static final float[] FULL_TEX_COORDS = { 0, 1, 1, 1, 0, 0, 1, 0 };

	public final Bitmap bitmap;
	public final float[] texCoords;
	public final float width;
	public final float height;

	public TextureInfo(Bitmap bitmap, float[] texCoords, float width, float height) {
		this.bitmap = bitmap;
		this.texCoords = texCoords;
		this.width = width;
		this.height = height;
	}

	/**
	 * The whole bitmap at the given width (scaled by 500000 like the other style sizes); the height
	 * keeps the bitmap's aspect ratio.
	 */
	public static TextureInfo createFromSize(Bitmap bitmap, float size) {
		return createFromSizeAndStretch(bitmap, size, 1.0f);
	}

	/**
	 * Like createFromSize, with the height also multiplied by stretch (how far a line texture
	 * reaches along the line before it repeats).
	 */
	public static TextureInfo createFromSizeAndStretch(Bitmap bitmap, float size, float stretch) {
		float width = size * 500000.0f;
		// Example: size 0.1 on a 64×32 bitmap gives width 50,000 and height 25,000, or 50,000 with
		// stretch 2.
		float height = width * bitmap.getHeight() / bitmap.getWidth() * stretch;
		// Cloned so a caller changing texCoords cannot alter the shared array or other textures.
		return new TextureInfo(bitmap, FULL_TEX_COORDS.clone(), width, height);
	}
}

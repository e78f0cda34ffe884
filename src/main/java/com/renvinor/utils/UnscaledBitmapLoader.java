package com.renvinor.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads bitmaps at their stored pixel size, without density scaling.
 */
public class UnscaledBitmapLoader {

	public static Bitmap decodeResource(Resources resources, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Without this, decodeResource scales the bitmap to the screen density, which changes its
		// pixel size.
		options.inScaled = false;
		return BitmapFactory.decodeResource(resources, resId, options);
	}
}

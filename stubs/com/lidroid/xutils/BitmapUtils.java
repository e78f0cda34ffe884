// Replaces com.lidroid.xutils.BitmapUtils of an outside library no registry serves: shows a
// picture from a file path or an http(s) url in an ImageView, loaded off the main thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {

	private static final ExecutorService LOADERS = Executors.newFixedThreadPool(2, r -> {
		Thread t = new Thread(r, "bitmap-loader");
		t.setDaemon(true);
		return t;
	});
	/** The picture each view was last asked to show, so a late load for a reused view is dropped. */
	private static final Map<ImageView, String> WANTED = new WeakHashMap<ImageView, String>();

	private final Handler main = new Handler(Looper.getMainLooper());
	private int loadingImage;
	private int loadFailedImage;
	private int readTimeout = 15 * 1000;

	/**
	 * The context is ignored, and this stub keeps no memory or disk cache, unlike xUtils'
	 * BitmapUtils, which caches the pictures it loads.
	 */
	public BitmapUtils(Context context) {
	}

	/** Drawable shown while a picture loads; 0 leaves the view as it is. */
	public void configDefaultLoadingImage(int resId) {
		loadingImage = resId;
	}

	/** Drawable shown when a picture cannot be read; 0 leaves the view as it is. */
	public void configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
	}

	/** Connect and read timeout (ms) for pictures from a url. */
	public void configDefaultReadTimeout(int timeout) {
		readTimeout = timeout;
	}

	/** Shows the picture at uri (a file path, or an http/https url) in view. Call on the main thread. */
	public void display(ImageView view, String uri) {
		WANTED.put(view, uri);
		if (loadingImage != 0) {
			view.setImageResource(loadingImage);
		}
		LOADERS.execute(() -> {
			Bitmap bitmap = load(uri);
			main.post(() -> {
				if (!uri.equals(WANTED.get(view))) {
					return;
				}
				WANTED.remove(view);
				if (bitmap != null) {
					view.setImageBitmap(bitmap);
				} else if (loadFailedImage != 0) {
					view.setImageResource(loadFailedImage);
				}
			});
		});
	}

	private Bitmap load(String uri) {
		try {
			if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
				return BitmapFactory.decodeFile(uri);
			}
			URLConnection c = new URL(uri).openConnection();
			c.setConnectTimeout(readTimeout);
			c.setReadTimeout(readTimeout);
			try (InputStream in = c.getInputStream()) {
				return BitmapFactory.decodeStream(in);
			}
		} catch (Exception e) {
			return null;
		}
	}
}

package com.renvinor.utils;

import android.content.Context;
import android.webkit.WebView;
import android.widget.RelativeLayout;

/**
 * View helpers for map screens.
 */
public class UiUtils {

	/**
	 * Adds a web view showing the given html to the layout.
	 * @param width width in pixels
	 * @param height height in pixels
	 */
	public static void addWebView(RelativeLayout layout, Context context, String html, int width, int height) {
		WebView webView = new WebView(context);
		// The html is loaded as UTF-8 text/html with no base URL.
		webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		// The width and height go to the layout params as given. With no position rules, a
		// RelativeLayout puts the view at its top left.
		layout.addView(webView, new RelativeLayout.LayoutParams(width, height));
	}
}

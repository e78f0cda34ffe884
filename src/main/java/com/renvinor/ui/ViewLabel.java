package com.renvinor.ui;

import android.os.Handler;
import android.view.View;

/**
 * Label that shows an Android view, laid out by its owner. The handler belongs to the view's
 * thread.
 */
public class ViewLabel extends Label {
	public final String title;
	public final View view;
	/**
	 * Work on the view should be posted through this handler so it runs on the view's thread.
	 */
	public final Handler handler;

	public ViewLabel(String title, View view, Handler handler) {
		this.title = title;
		this.view = view;
		this.handler = handler;
	}
}

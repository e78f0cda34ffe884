/*
 * Keeps one static progress dialog, and each show first dismisses the previous one.
 */
package com.alsatra.net;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One loading dialog at a time.
 */
public class UIHelper {
	private static ProgressDialog dialog;

	public static void showDialog(Context context) {
		dismissDialog();
		// Not cancelable by the user, so only dismissDialog closes it.
		dialog = ProgressDialog.show(context, null, "加载中...", true, false);
	}

	public static void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}

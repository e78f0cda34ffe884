// Replaces com.lidroid.xutils.util.LogUtils of an outside library no registry serves: error
// logging tagged with the calling class.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	public static void e(String msg, Throwable tr) {
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		String name = caller.getClassName();
		Log.e(name.substring(name.lastIndexOf('.') + 1), msg, tr);
	}
}

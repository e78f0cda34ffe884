package com.renvinor.log;

/**
 * Library log, written to Android's log under one tag. Debug and info messages are written only
 * after enableAll; errors always are.
 */
public class Log {
	private static volatile String tag = "MapLib";
	private static volatile boolean enabled = false;

	public static void enableAll() {
		enabled = true;
	}

	public static void setTag(String tag) {
		Log.tag = tag;
	}

	public static void debug(String message) {
		if (enabled) {
			// String.valueOf turns a null message into the text "null".
			android.util.Log.d(tag, String.valueOf(message));
		}
	}

	public static void info(String message) {
		if (enabled) {
			android.util.Log.i(tag, String.valueOf(message));
		}
	}

	public static void error(String message) {
		android.util.Log.e(tag, String.valueOf(message));
	}
}

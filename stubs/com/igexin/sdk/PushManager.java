// Stand-in for com.igexin.sdk.PushManager, the client of an outside push service that is not
// rebuilt here: it only records in the log that the app registered.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {

	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	/** Registers the app; no message ever arrives. */
	public void initialize(Context context) {
		Log.i("PushManager", "registered " + context.getPackageName());
	}
}

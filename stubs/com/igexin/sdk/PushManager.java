// Stand-in for com.igexin.sdk.PushManager, the client of an outside push service that is not
// rebuilt here: it only records that the app registered.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

	private static final PushManager INSTANCE = new PushManager();

	private Context context;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	/** Registers the app; no message ever arrives. */
	public void initialize(Context context) {
		this.context = context;
	}

	public boolean isRegistered() {
		return context != null;
	}
}

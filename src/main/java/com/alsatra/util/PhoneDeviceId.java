package com.alsatra.util;

import android.content.Context;
import android.provider.Settings;

/**
 * The id the app reports to its servers for this device: the system's ANDROID_ID.
 */
public class PhoneDeviceId {

	public static String getDeviceId(Context context) {
		// ANDROID_ID changes after a factory reset, so the server then sees a new device.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}

/*
 * Two connectivity checks, each read from an Android system service.
 */
package com.alsatra.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetworkDetector {

	/** Whether any network is connected. */
	public static boolean detect(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the info is null, so a missing network and one still connecting
		// both report false.
		return info != null && info.isConnected();
	}

	/** Whether Wi-Fi is switched on. */
	public static boolean isWifiEnabled(Context context) {
		WifiManager manager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		// True once the Wi-Fi radio is on, even when no network is joined.
		return manager.isWifiEnabled();
	}
}

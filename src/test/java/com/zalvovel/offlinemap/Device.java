package com.zalvovel.offlinemap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.zalvovel.standin.StandInServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The device as the app finds it on a phone: the stand-in server behind the JVM proxy, external
 * storage mounted, Wi-Fi on and connected, a device id and internal storage sizes. Shared by the
 * start and the tests.
 */
public class Device {

	/**
	 * Static so the server outlives a single test. Later calls reuse it and its port.
	 */
	private static StandInServer server;
	private static int port;

	/** Starts the stand-in server (once per sandbox), points the proxy at it and sets the device up. */
	@SuppressWarnings("deprecation")
	public static StandInServer setUp() throws IOException {
		if (server == null) {
			server = new StandInServer(new File("stubs/standin-data"));
			port = server.start();
		}
		// The proxy properties are set on every call, not only when the server first starts.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		// A fixed device id, the same on every run.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a17d3e0c2b94f61");
		// 1 << 20 = 1048576 blocks in all, and 1 << 19 = 524288 of them free and available: half
		// the storage.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connected Wi-Fi network is both the Wi-Fi entry and the active network.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(connectivity).setActiveNetworkInfo(wifi);
		return server;
	}

	/**
	 * Runs the main looper, its clock moving with real time (so layout and frames happen), until it
	 * is idle and the server has answered nothing for 1.5 s: the background requests have finished.
	 * At most maxMillis.
	 */
	public static void settle(long maxMillis) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + maxMillis;
		do {
			// Each step moves the looper clock 20 ms and sleeps 20 ms, so the looper clock keeps
			// pace with real time.
			looper.idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end && !(looper.isIdle() && server.quietMillis() > 1500));
		// Runs whatever is due at the end, even when the deadline cut the loop short.
		looper.idle();
	}

	/**
	 * Settles until done holds, at most 2 minutes: work on other threads (a request, a parse, a
	 * query) may not have reached the server yet when a settle starts, or may go on after its answer.
	 */
	public static void settleUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 120000;
		do {
			// At least one settle runs, even if done already holds. A round started just before
			// the 2 minutes can run up to 20 s past them.
			settle(20000);
		} while (!done.getAsBoolean() && System.currentTimeMillis() < end);
	}
}

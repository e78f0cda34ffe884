package com.zalvovel.offlinemap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * The app as a user has it after choosing Hangzhou's map (stored as the map download screen stores
 * it, the map file in place) and accepting the start's data update: MainActivity on the categories
 * tab, the server's POIs and pictures stored by the app's own update.
 */
public class UpdatedApp {

	public static ActivityController<MainActivity> start() throws Exception {
		Device.setUp();
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("user_config", Context.MODE_PRIVATE);
		// The bounds are stored as strings: 30.22–30.30 N and 120.10–120.22 E.
		prefs.edit().putString("mapid", "101")
				.putString("mapurl", "http://map.offlinemap.example/download/map/hangzhou.mbtiles")
				.putString("cityName", "杭州").putString("north", "30.30").putString("west", "120.10")
				.putString("south", "30.22").putString("east", "120.22").commit();
		File map = new File(Environment.getExternalStorageDirectory(), "zalvovel/hangzhou.mbtiles");
		map.getParentFile().mkdirs();
		// Files.copy throws FileAlreadyExistsException if the map is already there, so start must
		// not run twice in one test.
		Files.copy(new File("stubs/standin-data/files/download/map/hangzhou.mbtiles").toPath(), map.toPath());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The update ends by storing its time.
		Device.settleUntil(() -> prefs.contains("updateTime"));
		return main;
	}

	/** The data update dialog, once offered. */
	public static AlertDialog updateDialog() throws InterruptedException {
		Device.settleUntil(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog is an AlertDialog, so it must be excluded, or the update's progress
			// dialog would be taken for the offer.
			return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测有更新，是否更新数据？", shadowOf(dialog).getMessage());
		return dialog;
	}
}

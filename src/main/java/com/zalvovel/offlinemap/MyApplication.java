package com.zalvovel.offlinemap;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's activities so AppExit can finish them all, and sets up the image loader every
 * screen displays pictures with.
 */
public class MyApplication extends Application {

	/** Licence key of the map view; none is issued, so the licence check refuses it. */
	public static String mapKey = "";
	/** City names of maps that count as present without a download; no map ships with the app. */
	public static List<String> mapList = new ArrayList<String>();
	/** Map id chosen last on the map download screen. */
	public static int currentMapid;
	/** The POI pictures ship as assets/img.zip, unpacked on the first start. */
	public static boolean haveImg = true;
	/** Date of the shipped data, used while "updateTime" is not yet stored (KeyUtils.getSendDate format). */
	public static String lastUpdateTime = "2014/01/01 00:00:00";

	/**
	 * Set in onCreate, so it is null before the application is created.
	 */
	private static MyApplication instance;
	/**
	 * Activities stay referenced until AppExit, because nothing removes one when it finishes on
	 * its own.
	 */
	private List<Activity> activityList = new ArrayList<Activity>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Initialised once per process, before any activity uses ImageLoader.getInstance().
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** Ends the app by finishing every added activity. */
	public void AppExit() {
		// finish only asks each activity to close. The list is then cleared, so a second call does
		// nothing.
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}

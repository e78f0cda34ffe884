/*
 * Android service that keeps the process running while maps download, and holds one download
 * manager in a static field for the whole process.
 */
package com.zalvovel.downloadService;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

/**
 * Keeps the app running while maps download, and holds the one download manager.
 */
public class DownloadServiceNew extends Service {
	private static DownloadManagerNew downloadManager;

	public static DownloadManagerNew getDownloadManager(Context appContext) {
		// Runs on every call, before the manager is returned, so the service is started even when
		// the manager already exists.
		appContext.startService(new Intent(appContext, DownloadServiceNew.class));
		// Built only once; later calls return the same manager whatever context they pass.
		if (downloadManager == null) {
			downloadManager = new DownloadManagerNew(appContext);
		}
		return downloadManager;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (downloadManager != null) {
			try {
				// Unfinished downloads are cancelled and saved as CANCELLED, so the rows show them
				// stopped the next time they are read.
				downloadManager.stopAllDownload();
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		super.onDestroy();
	}
}

package com.zalvovel.service;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zalvovel.downloadService.DownloadInfoNew;

import java.util.List;

/**
 * Downloader of one map file, kept per download URL by MapDownActivity; the progress of its URL
 * is the download record stored for it.
 */
public class Downloader {
	private static final int INIT = 1;

	private DbUtils db;
	private int state = INIT;

	public Downloader(Context context) {
		db = DbUtils.create(context);
	}

	/** Deletes the stored download records of url, once its file is complete. */
	public void delete(String url) {
		try {
			// Every record of the URL is removed, not only the first, and a null result removes
			// nothing.
			List<DownloadInfoNew> infos = db.findAll(Selector.from(DownloadInfoNew.class).where("downloadUrl", "=", url));
			if (infos != null) {
				for (DownloadInfoNew info : infos) {
					db.delete(info);
				}
			}
		} catch (DbException e) {
			// A database error is only printed, so records not yet reached stay stored.
			e.printStackTrace();
		}
	}

	/** Back to the initial state, so the downloader can be started again. */
	public void reset() {
		state = INIT;
	}
}

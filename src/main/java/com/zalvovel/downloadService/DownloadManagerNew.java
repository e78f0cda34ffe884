package com.zalvovel.downloadService;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The map downloads, kept in the database so they survive the app; each one runs through
 * HttpUtils.download and its state and progress are saved as they change.
 */
public class DownloadManagerNew {
	/**
	 * Mirrors the stored rows. Its order is what the index-based getDownloadInfo and
	 * removeDownload use.
	 */
	private List<DownloadInfoNew> downloadInfoList;
	private DbUtils db;

	DownloadManagerNew(Context appContext) {
		db = DbUtils.create(appContext);
		try {
			// A failed read is logged and the list starts empty. The stored rows are left as they
			// are.
			downloadInfoList = db.findAll(Selector.from(DownloadInfoNew.class));
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
		if (downloadInfoList == null) {
			downloadInfoList = new ArrayList<DownloadInfoNew>();
		}
	}

	public int getDownloadInfoListCount() {
		return downloadInfoList.size();
	}

	public DownloadInfoNew getDownloadInfo(int index) {
		return downloadInfoList.get(index);
	}

	/**
	 * Records a download of url to target (fileName is the name the list shows) and starts it once
	 * the caller's turn on the main thread is over, so one stopped or removed right after it was
	 * added (as the map list registers the server's maps) transfers nothing.
	 */
	public void addNewDownload(final String url, String fileName, final String target, int mapid, String cityPicUrl,
			final boolean autoResume, final boolean autoRename, RequestCallBack<File> callback) throws DbException {
		final DownloadInfoNew downloadInfo = new DownloadInfoNew();
		downloadInfo.setDownloadUrl(url);
		downloadInfo.setFileName(fileName);
		downloadInfo.setFileSavePath(target);
		downloadInfo.setMapid(mapid);
		downloadInfo.setCityPicUrl(cityPicUrl);
		// Saved as WAITING before anything is sent, so the download is listed even if the app ends
		// first.
		downloadInfo.setState(HttpHandler.State.WAITING);
		downloadInfoList.add(downloadInfo);
		db.saveOrUpdate(downloadInfo);
		final ManagerCallBack managerCallBack = new ManagerCallBack(downloadInfo, callback);
		// Posted to the main thread so it runs after the caller's current work there ends.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Skips a download that was stopped (its state is no longer WAITING), removed (not
				// in the list) or already given a transfer.
				if (downloadInfo.getHandler() == null && downloadInfo.getState() == HttpHandler.State.WAITING
						&& downloadInfoList.contains(downloadInfo)) {
					// The state is not saved here; ManagerCallBack saves STARTED when onStart
					// comes.
					downloadInfo.setHandler(new HttpUtils().download(url, target, autoResume, autoRename,
							managerCallBack));
				}
			}
		});
	}

	/** Continues a stopped download from the bytes already in its file. */
	public void resumeDownload(DownloadInfoNew downloadInfo, RequestCallBack<File> callback) throws DbException {
		// Resumes at the saved path with no renaming. autoResume is true, so the bytes already in
		// the file are kept.
		HttpHandler<File> handler = new HttpUtils().download(downloadInfo.getDownloadUrl(),
				downloadInfo.getFileSavePath(), true, new ManagerCallBack(downloadInfo, callback));
		downloadInfo.setHandler(handler);
		// The state is taken from the new handler and saved at once.
		downloadInfo.setState(handler.getState());
		db.saveOrUpdate(downloadInfo);
	}

	public void removeDownload(int index) throws DbException {
		// The index follows the list order. A bad index throws IndexOutOfBoundsException.
		removeDownload(downloadInfoList.get(index));
	}

	/** Stops the download and forgets it; a partial file stays. */
	public void removeDownload(DownloadInfoNew downloadInfo) throws DbException {
		if (downloadInfo.getHandler() != null) {
			downloadInfo.getHandler().cancel();
		}
		// Leaving the list stops a posted start that has not run yet.
		downloadInfoList.remove(downloadInfo);
		db.delete(downloadInfo);
	}

	public void stopDownload(DownloadInfoNew downloadInfo) throws DbException {
		if (downloadInfo.getHandler() != null) {
			downloadInfo.getHandler().cancel();
		}
		// CANCELLED is set whether or not a transfer was running, so a download still WAITING for
		// its posted start never starts.
		downloadInfo.setState(HttpHandler.State.CANCELLED);
		db.saveOrUpdate(downloadInfo);
	}

	/** Stops every download that has not ended. */
	public void stopAllDownload() throws DbException {
		for (DownloadInfoNew downloadInfo : downloadInfoList) {
			HttpHandler.State state = downloadInfo.getState();
			// SUCCESS and FAILURE are final. Any other state, even CANCELLED, is stopped and saved
			// again.
			if (state != HttpHandler.State.SUCCESS && state != HttpHandler.State.FAILURE) {
				stopDownload(downloadInfo);
			}
		}
	}

	/** Saves every download with the state of its transfer. */
	public void backupDownloadInfoList() throws DbException {
		for (DownloadInfoNew downloadInfo : downloadInfoList) {
			if (downloadInfo.getHandler() != null) {
				// Downloads with no handler keep their saved state.
				downloadInfo.setState(downloadInfo.getHandler().getState());
			}
			db.saveOrUpdate(downloadInfo);
		}
	}

	/**
	 * Keeps its download's state, progress and length saved, and passes every event on to the
	 * base callback (the list row showing the download).
	 */
	public class ManagerCallBack extends RequestCallBack<File> {
		private DownloadInfoNew downloadInfo;
		private RequestCallBack<File> baseCallBack;

		private ManagerCallBack(DownloadInfoNew downloadInfo, RequestCallBack<File> baseCallBack) {
			this.downloadInfo = downloadInfo;
			this.baseCallBack = baseCallBack;
		}

		public RequestCallBack<File> getBaseCallBack() {
			return baseCallBack;
		}

		/**
		 * Null is allowed; events are then only saved.
		 */
		public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
			this.baseCallBack = baseCallBack;
		}

		/** The tag belongs to the base callback, which reads it. */
		@Override
		public void setUserTag(Object userTag) {
			// The tag is passed on, not kept here.
			if (baseCallBack != null) {
				baseCallBack.setUserTag(userTag);
			}
		}

		/**
		 * A failed save is logged, and the event still goes to the base callback.
		 */
		private void save(HttpHandler.State state) {
			downloadInfo.setState(state);
			try {
				db.saveOrUpdate(downloadInfo);
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}

		@Override
		public void onStart() {
			// Each state is saved before the base callback runs, so the base sees the row already
			// updated.
			save(HttpHandler.State.STARTED);
			if (baseCallBack != null) {
				baseCallBack.onStart();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// Every progress event writes the row to the database.
			downloadInfo.setFileLength(total);
			downloadInfo.setProgress(current);
			save(HttpHandler.State.LOADING);
			if (baseCallBack != null) {
				baseCallBack.onLoading(total, current, isUploading);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			save(HttpHandler.State.SUCCESS);
			if (baseCallBack != null) {
				baseCallBack.onSuccess(responseInfo);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			save(HttpHandler.State.FAILURE);
			if (baseCallBack != null) {
				baseCallBack.onFailure(error, msg);
			}
		}

		@Override
		public void onCancelled() {
			save(HttpHandler.State.CANCELLED);
			if (baseCallBack != null) {
				baseCallBack.onCancelled();
			}
		}
	}
}

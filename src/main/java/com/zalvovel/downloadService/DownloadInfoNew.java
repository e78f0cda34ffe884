/*
 * Holds one map download as a database row: its map id, file name and target path, picture and
 * download URLs, last state, bytes received and total length. The manager fills it in when a
 * download is added, and the manager's callback updates the state, progress and length as the
 * transfer reports them.
 */
package com.zalvovel.downloadService;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * A city map download kept in the database: what is fetched to where, its state and progress.
 * The running transfer (handler) is not stored.
 */
public class DownloadInfoNew {
	@Id
	private int id;
	private int mapid;
	private String fileName;
	private String fileSavePath;
	private String cityPicUrl;
	private String downloadUrl;
	/**
	 * Starts as WAITING when a download is added; the callback then moves it to STARTED and
	 * LOADING, and on to SUCCESS, FAILURE or CANCELLED.
	 */
	private HttpHandler.State state;
	/**
	 * Bytes received so far; the callback writes it together with fileLength from each onLoading
	 * report.
	 */
	private long progress;
	private long fileLength;
	/**
	 * Set when a transfer is started or resumed; the manager cancels through it when a download is
	 * stopped or removed.
	 */
	private transient HttpHandler<File> handler;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMapid() {
		return mapid;
	}

	public void setMapid(int mapid) {
		this.mapid = mapid;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}

	public String getCityPicUrl() {
		return cityPicUrl;
	}

	public void setCityPicUrl(String cityPicUrl) {
		this.cityPicUrl = cityPicUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public HttpHandler.State getState() {
		return state;
	}

	public void setState(HttpHandler.State state) {
		this.state = state;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public HttpHandler<File> getHandler() {
		return handler;
	}

	public void setHandler(HttpHandler<File> handler) {
		this.handler = handler;
	}
}

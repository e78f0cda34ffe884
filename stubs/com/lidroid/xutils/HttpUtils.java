// Replaces com.lidroid.xutils.HttpUtils of an outside library no registry serves: starts
// requests and file downloads (see HttpHandler) with the configured timeout, retries and cache.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;

public class HttpUtils {

	private int timeout = 15 * 1000;
	private int retryCount = 3;
	private long cacheExpiry = 60 * 1000;

	/** Connect and read timeout in ms. */
	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	/** How often a request that failed on the network is tried again. */
	public void configRequestRetryCount(int count) {
		this.retryCount = count;
	}

	/** How long (ms) the text answer of a GET request is reused for the same url. */
	public void configCurrentHttpCacheExpiry(long expiry) {
		this.cacheExpiry = expiry;
	}

	public <T> HttpHandler<T> send(HttpMethod method, String url, RequestCallBack<T> callBack) {
		return send(method, url, null, callBack);
	}

	public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		return new HttpHandler<T>(method, url, params, null, false, false, timeout, retryCount, cacheExpiry, callBack)
				.start();
	}

	public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
		return download(url, target, false, false, callBack);
	}

	public HttpHandler<File> download(String url, String target, boolean autoResume, RequestCallBack<File> callBack) {
		return download(url, target, autoResume, false, callBack);
	}

	/**
	 * Saves url to target. With autoResume an existing partial file is continued with a Range
	 * request; with autoRename the file takes the name the server gives in Content-Disposition.
	 */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		return new HttpHandler<File>(HttpMethod.GET, url, null, new File(target), autoResume, autoRename, timeout,
				retryCount, 0, callBack).start();
	}
}

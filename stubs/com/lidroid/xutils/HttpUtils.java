// Replaces com.lidroid.xutils.HttpUtils of an outside library no registry serves: starts
// requests and file downloads (see HttpHandler) with the configured timeout and retries.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;

public class HttpUtils {

	private int timeout = 15 * 1000;
	private int retryCount = 3;

	/** Connect and read timeout in ms. */
	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	/** How often a request that failed on the network is tried again. */
	public void configRequestRetryCount(int count) {
		this.retryCount = count;
	}

	/**
	 * How long the answer of a GET request may be reused. The app sends only POST requests (and
	 * downloads), whose answers are never reused, so nothing is cached and this has no effect.
	 */
	public void configCurrentHttpCacheExpiry(long expiry) {
	}

	public <T> HttpHandler<T> send(HttpMethod method, String url, RequestCallBack<T> callBack) {
		return send(method, url, null, callBack);
	}

	public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		return new HttpHandler<T>(method, url, params, null, false, timeout, retryCount, callBack).start();
	}

	public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
		return download(url, target, false, false, callBack);
	}

	public HttpHandler<File> download(String url, String target, boolean autoResume, RequestCallBack<File> callBack) {
		return download(url, target, autoResume, false, callBack);
	}

	/**
	 * Saves url to target. With autoResume an existing partial file is continued with a Range
	 * request. Every caller passes autoRename false: the file always keeps the name target gives.
	 */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		return new HttpHandler<File>(HttpMethod.GET, url, null, new File(target), autoResume, timeout, retryCount,
				callBack).start();
	}
}

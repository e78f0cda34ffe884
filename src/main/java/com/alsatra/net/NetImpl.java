/*
 * Wraps one shared xUtils HttpUtils client in a lazily created singleton, reached through
 * getInstance. Each helper sends an asynchronous POST and hands the response to the caller's
 * callback. The timeout, retry count and cache expiry are set once in the constructor and apply to
 * every request, so setCurrentCacheExpiryTime affects all later calls.
 */
package com.alsatra.net;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NetImpl {

	HttpUtils http;
	private static NetImpl uniqueInstance = null;

	/**
	 * The timeout is 15 * 1000 = 15000 ms, with up to three retries and a cache expiry of 10.
	 */
	private NetImpl() {
		http = new HttpUtils();
		http.configTimeout(15 * 1000);
		http.configRequestRetryCount(3);
		http.configCurrentHttpCacheExpiry(10);
	}

	public void setCurrentCacheExpiryTime(long CacheExpiryTime) {
		http.configCurrentHttpCacheExpiry(CacheExpiryTime);
	}

	public static NetImpl getInstance() {
		if (uniqueInstance == null) {
			uniqueInstance = new NetImpl();
		}
		return uniqueInstance;
	}

	public void requestUrl(String url, RequestCallBack<String> callBack) {
		http.send(Constant.METHODPOST, url, callBack);
	}
	
	/**
	 * 支持post请求
	 */
	public void requestPostParam(String url, RequestParams params,RequestCallBack<String> callBack) {
		System.out.println("=======url "+url);
		http.send(Constant.METHODPOST, url, params,callBack);
	}
	
	public void requestPostParamInputStream(String url, RequestParams params,RequestCallBack<InputStream> callBack) {
		System.out.println("=======url "+url);
		http.send(Constant.METHODPOST, url, params,callBack);
	}

	/**
	 * Sends the text unencoded as the url query parameter of a POST to HOST, then logs it.
	 */
	public void requestCommon(String Json, RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("url", Json);
		http.send(Constant.METHODPOST, InterfaceConstant.HOST, params, callBack);
		System.out.println(InterfaceConstant.HOST + "  " + Json);
	}
	
	public void requestCommon3(String Json, RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		try {
			// Percent-encodes the text as UTF-8 first; if encoding throws, nothing is sent and the
			// callback is never called.
			params.addQueryStringParameter("url", URLEncoder.encode(
 Json, "UTF-8"));
		
		http.send(Constant.METHODPOST, InterfaceConstant.HOST, params, callBack);
		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The argument is used directly as the request URL.
	 */
	public void requestCommon2(String Json, RequestCallBack<String> callBack) {
		http.send(Constant.METHODPOST, Json, callBack);
	}

	public void requestInformation(String type, RequestCallBack<String> callBack) {
		// type is appended unencoded, and pageno is sent with an empty value.
		http.send(Constant.METHODPOST, "http://www.infoportal.example/data_inte.php?type=" + type + "&pageno=", callBack);
	}
}

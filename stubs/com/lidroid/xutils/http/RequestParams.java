// Replaces com.lidroid.xutils.http.RequestParams of an outside library no registry serves:
// parameters sent in the query string of a request.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestParams {

	private final StringBuilder query = new StringBuilder();

	/** Adds name=value, both URL-encoded as UTF-8, to the query string. */
	public void addQueryStringParameter(String name, String value) {
		try {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(URLEncoder.encode(name, "UTF-8")).append('=')
					.append(value == null ? "" : URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The url with the parameters appended after '?' (or '&' when it already has a query). */
	String appendTo(String url) {
		if (query.length() == 0) {
			return url;
		}
		return url + (url.indexOf('?') < 0 ? '?' : '&') + query;
	}
}

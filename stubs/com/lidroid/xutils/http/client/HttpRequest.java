// Replaces com.lidroid.xutils.http.client.HttpRequest of an outside library no registry serves;
// only its method enum is used.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}

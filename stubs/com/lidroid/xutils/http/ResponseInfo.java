// Replaces com.lidroid.xutils.http.ResponseInfo of an outside library no registry serves: the
// result of a finished request.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	/** The answer text of a send, the saved file of a download. */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}

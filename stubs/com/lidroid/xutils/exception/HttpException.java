// Replaces com.lidroid.xutils.exception.HttpException of an outside library no registry serves:
// the error handed to RequestCallBack.onFailure.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(Throwable cause) {
		super(cause.getMessage(), cause);
	}

	/** An error answer; msg gives its HTTP status, e.g. "403 Forbidden". */
	public HttpException(String msg) {
		super(msg);
	}
}

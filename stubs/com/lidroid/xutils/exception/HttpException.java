// Replaces com.lidroid.xutils.exception.HttpException of an outside library no registry serves:
// the error handed to RequestCallBack.onFailure.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;
	private int exceptionCode;

	public HttpException(Throwable cause) {
		super(cause.getMessage(), cause);
	}

	public HttpException(int exceptionCode, String msg) {
		super(msg);
		this.exceptionCode = exceptionCode;
	}

	/** The HTTP status of the answer, or 0 when the request failed before one came. */
	public int getExceptionCode() {
		return exceptionCode;
	}
}

// Replaces com.lidroid.xutils.exception.DbException of an outside library no registry serves:
// the error thrown by DbUtils.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	private static final long serialVersionUID = 1L;

	public DbException(String msg) {
		super(msg);
	}

	public DbException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}

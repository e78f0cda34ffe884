// Replaces com.lidroid.xutils.http.callback.RequestCallBack of an outside library no registry
// serves: the events of one request, all delivered on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	/** Any object the caller attaches to the request; subclasses read it directly. */
	protected Object userTag;

	public Object getUserTag() {
		return userTag;
	}

	public void setUserTag(Object userTag) {
		this.userTag = userTag;
	}

	public void onStart() {
	}

	/** current of total bytes so far; total is -1 when the server gives no length. */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public void onCancelled() {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}

// Replaces com.lidroid.xutils.http.HttpHandler of an outside library no registry serves: one
// request run on a worker thread over HttpURLConnection (so the JVM proxy settings apply), with
// retries, resumable download to a file, cancel, and its events posted to the main thread.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpHandler<T> implements Runnable {

	public enum State {
		WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
	}

	/** Requests of all HttpUtils share three daemon workers; the rest wait in the queue. */
	private static final ExecutorService WORKERS = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "http-worker");
		t.setDaemon(true);
		return t;
	});
	private static final long LOADING_RATE = 500;

	private final HttpMethod method;
	private final String url;
	private final File target;
	private final boolean autoResume;
	private final int timeout;
	private final int retries;
	private final RequestCallBack<T> callBack;
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile State state = State.WAITING;
	private volatile boolean cancelled;
	private volatile boolean done;
	private volatile HttpURLConnection connection;

	/**
	 * A request of method to url with params (may be null). With a target the answer is saved to
	 * that file, else it is read as text. Nothing runs until {@link #start()}.
	 */
	public HttpHandler(HttpMethod method, String url, RequestParams params, File target, boolean autoResume,
			int timeout, int retries, RequestCallBack<T> callBack) {
		this.method = method;
		this.url = params == null ? url : params.appendTo(url);
		this.target = target;
		this.autoResume = autoResume;
		this.timeout = timeout;
		this.retries = retries;
		this.callBack = callBack;
	}

	public HttpHandler<T> start() {
		WORKERS.execute(this);
		return this;
	}

	public State getState() {
		return state;
	}

	public RequestCallBack<T> getRequestCallBack() {
		return callBack;
	}

	/**
	 * Stops the request: its state becomes CANCELLED at once, the open connection is closed, and
	 * onCancelled is the last event the callback gets. A finished request is left as it is.
	 */
	public void cancel() {
		if (done || cancelled) {
			return;
		}
		cancelled = true;
		state = State.CANCELLED;
		HttpURLConnection c = connection;
		if (c != null) {
			c.disconnect();
		}
	}

	@Override
	public void run() {
		if (cancelled) {
			post(State.CANCELLED, null);
			return;
		}
		post(State.STARTED, () -> callBack.onStart());
		Object result = null;
		HttpException error = null;
		for (int attempt = 0; !cancelled; attempt++) {
			try {
				result = fetch();
				error = null;
				break;
			} catch (HttpException e) {
				error = e;
				break;
			} catch (IOException e) {
				error = new HttpException(e);
				if (attempt >= retries) {
					break;
				}
			}
		}
		if (cancelled) {
			post(State.CANCELLED, null);
		} else if (error != null) {
			HttpException e = error;
			post(State.FAILURE, () -> callBack.onFailure(e, e.getMessage()));
		} else {
			@SuppressWarnings("unchecked")
			ResponseInfo<T> info = new ResponseInfo<T>((T) result);
			post(State.SUCCESS, () -> callBack.onSuccess(info));
		}
	}

	/**
	 * Runs event on the main thread with the state set to s. After cancel() the next event to
	 * arrive becomes onCancelled, and nothing follows a final event.
	 */
	private void post(State s, Runnable event) {
		main.post(() -> {
			if (done) {
				return;
			}
			if (cancelled || s == State.CANCELLED) {
				done = true;
				state = State.CANCELLED;
				callBack.onCancelled();
				return;
			}
			state = s;
			done = s == State.SUCCESS || s == State.FAILURE;
			event.run();
		});
	}

	private Object fetch() throws IOException, HttpException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		connection = c;
		try {
			c.setConnectTimeout(timeout);
			c.setReadTimeout(timeout);
			c.setRequestMethod(method.name());
			long have = 0;
			if (target != null && autoResume && target.length() > 0) {
				have = target.length();
				c.setRequestProperty("Range", "bytes=" + have + "-");
			}
			if (method == HttpMethod.POST) {
				c.setDoOutput(true);
				c.getOutputStream().close();
			}
			int code = c.getResponseCode();
			if (code == 416 && have > 0) {
				// nothing left past the bytes already saved: the file is complete
				return target;
			}
			if (code >= 300) {
				throw new HttpException(code + " " + c.getResponseMessage());
			}
			if (code != 206) {
				have = 0;
			}
			long length = c.getContentLengthLong();
			long total = length < 0 ? -1 : have + length;
			if (target == null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copy(c.getInputStream(), out, total, 0);
				return out.toString(charset(c.getContentType()));
			}
			target.getAbsoluteFile().getParentFile().mkdirs();
			copy(c.getInputStream(), new FileOutputStream(target, have > 0), total, have);
			return target;
		} finally {
			connection = null;
			c.disconnect();
		}
	}

	/** Copies in to out, reporting onLoading at most every LOADING_RATE ms and at the end. */
	private void copy(InputStream in, OutputStream out, long total, long current) throws IOException {
		try {
			byte[] buf = new byte[8192];
			long last = System.currentTimeMillis();
			for (int n; (n = in.read(buf)) != -1;) {
				if (cancelled) {
					return;
				}
				out.write(buf, 0, n);
				current += n;
				if (System.currentTimeMillis() - last >= LOADING_RATE) {
					last = System.currentTimeMillis();
					loading(total, current);
				}
			}
			loading(total, current);
		} finally {
			in.close();
			out.close();
		}
	}

	private void loading(long total, long current) {
		post(State.LOADING, () -> callBack.onLoading(total, current, false));
	}

	private static String charset(String contentType) {
		int i = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
		return i < 0 ? "UTF-8" : contentType.substring(i + 8).split(";")[0].replace("\"", "").trim();
	}
}

package com.ralrorix.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;

/**
 * One request run by a <code>TaskDispatcher</code>. Its state is -1 while queued, -2 while
 * connecting, -3 when it failed or was cancelled, -4 when there is no network, and otherwise the
 * HTTP response code; every state set is handed to the <code>TaskCallback</code>.
 */
public abstract class HttpTask {

	private Context context;
	private RequestParams params;
	private TaskCallback callback;
	private volatile int state;
	private Exception exception;
	private Map headers;
	private InputStream stream;

	public HttpTask(Context context, RequestParams params) {
		this.context = context;
		this.params = params;
	}

	public abstract void execute();

	public abstract void cancel();

	public void setCallback(TaskCallback callback) {
		this.callback = callback;
	}

	public RequestParams getRequestParams() {
		return params;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
		if (callback != null)
			callback.onTaskFinished(this, state);
	}

	public int getResponseCode() {
		return state;
	}

	/** Queued or connecting. */
	public boolean isActive() {
		return state == -1 || state == -2;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	/** Response headers; header names are matched without regard to case, as HTTP has them. */
	public Map getHeaders() {
		return headers;
	}

	public void setResponseHeaders(Map headers) {
		if (headers == null) {
			this.headers = null;
		} else {
			this.headers = new TreeMap(String.CASE_INSENSITIVE_ORDER);
			this.headers.putAll(headers);
		}
	}

	public InputStream getInputStream() {
		return stream;
	}

	public void setResponseStream(InputStream stream) {
		this.stream = stream;
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Connect and read timeout, in seconds. */
	public float getTimeout() {
		return 30;
	}

	/** The system's proxy, or null when there is none. */
	public ProxyInfo getProxy() {
		String host = Proxy.getDefaultHost();
		if (host == null || host.length() == 0)
			return null;
		return new ProxyInfo(host, Proxy.getDefaultPort());
	}

	/** Closes the response body, if there is one; state and headers stay. */
	public void close() {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			stream = null;
		}
	}

	/** Back to a new task: no response, no exception, state 0. */
	public void reset() {
		close();
		headers = null;
		exception = null;
		state = 0;
	}

}

package com.ralrorix.http;

/**
 * Callback that receives an HttpTask together with an int code.
 */
public interface TaskCallback {

	public void onTaskFinished(HttpTask task, int code);

}

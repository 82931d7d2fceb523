/*
 * Callbacks a download task makes on each state change and each read.
 */
package com.ralrorix.download;

public interface DownloadListener {

	void onStateChanged(DownloadTask task, int state);

	void onProgress(DownloadTask task, long size);
	
}

/*
 * Contract for starting, stopping and cancelling file downloads, each addressed by URL, with
 * progress and status callbacks.
 */
package com.torrono.ott.lib.universal.common.http;

public interface IDownloadManager {
	/**
	 * Besides the URL and target path, takes an already-saved byte count and the total content
	 * length.
	 */
	public void startdownload(String url, String filePath, long currentLength, long contentLength, int command, Object tag, IOnProgressChangeListener onProgressChangeListener, IOnDownLoadStatusChangeListener onDownloadStatusChangeListener);
	public void startPointDownload(String url, String filePath, int command, Object tag, IOnProgressChangeListener onProgressChangeListener, IOnDownLoadStatusChangeListener onDownloadStatusChangeListener);
	public void stopDownload(String url);
	public void stopAllDownload();
	public void cancelDownload(String url);
	public void cancelAllDownload();
}

/*
 * Provides a process-wide singleton that forwards start, stop and cancel requests to the
 * DownloadManager singleton. The constructor fetches the manager once through initDownloadManager.
 * Each public method checks it for null and passes its arguments through unchanged, so all
 * download state is kept in DownloadManager.
 */
package com.torrono.ott.lib.universal.common.download;

import com.torrono.ott.lib.universal.common.http.IDownloadController;
import com.torrono.ott.lib.universal.common.http.IDownloadManager;
import com.torrono.ott.lib.universal.common.http.IOnDownLoadStatusChangeListener;
import com.torrono.ott.lib.universal.common.http.IOnProgressChangeListener;

public class DownloadController implements IDownloadController {
	
	/**
	 * Created lazily on the first getInstance call.
	 */
	private static DownloadController mInstance;

	private IDownloadManager mDownloadManager;
	
	private DownloadController() {
		initDownloadManager();
	}
	
	public static DownloadController getInstance() {
		if (mInstance == null) {
			mInstance = new DownloadController();
		}
		return mInstance;
	}

	@Override
	public void initDownloadManager() {
		mDownloadManager = DownloadManager.getInstance();
	}

	/**
	 * Fetches the given byte range into savePath; listeners are registered under remoteUrl.
	 * DownloadThread defines how start and end values select a ranged or a full download.
	 */
	public void startDownload(String remoteUrl, String savePath, long startPosition, long endPosition, int downloadType, Object tagObj, IOnProgressChangeListener progressListener, IOnDownLoadStatusChangeListener statusChangeListener) {
		if (mDownloadManager != null) {
			mDownloadManager.startdownload(remoteUrl, savePath, startPosition, endPosition, downloadType, tagObj, progressListener, statusChangeListener);
		}
	}

	/**
	 * Resumes from the current length of the file at savePath.
	 */
	public void startPointDownload(String remoteUrl, String savePath, int downloadType, Object tagObj, IOnProgressChangeListener progressListener, IOnDownLoadStatusChangeListener statusChangeListener) {
		if (mDownloadManager != null) {
			mDownloadManager.startPointDownload(remoteUrl, savePath, downloadType, tagObj, progressListener, statusChangeListener);
		}
	}

	/**
	 * Stopping keeps the partial file so the download can be resumed later; cancelling deletes it.
	 */
	public void stopDownload(String urlStr) {
		if (mDownloadManager != null) {
			mDownloadManager.stopDownload(urlStr);
		}
	}

	public void stopAllDownload() {
		if (mDownloadManager != null) {
			mDownloadManager.stopAllDownload();
		}
	}

	public void cancelDownload(String urlStr) {
		if (mDownloadManager != null) {
			mDownloadManager.cancelDownload(urlStr);
		}
	}

	public void cancelAllDownload() {
		if (mDownloadManager != null) {
			mDownloadManager.cancelAllDownload();
		}
	}

}

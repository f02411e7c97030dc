/*
 * Downloads an update package through DownloadController, reports progress and completion to a
 * caller-supplied Handler, and launches the platform package installer on the saved file. The
 * object registers itself as both status and progress listener. A caller first calls
 * startAppDownload, then watches Message.what for the KEY_DOWNLOAD_ codes, and calls
 * installAppFile once a done message arrives.
 */
package com.torrono.ott.lib.universal.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.torrono.ott.lib.universal.common.download.DownloadController;
import com.torrono.ott.lib.universal.common.http.IOnDownLoadStatusChangeListener;
import com.torrono.ott.lib.universal.common.http.IOnProgressChangeListener;

import java.io.File;

public class AndroidUpdateUtil implements IOnDownLoadStatusChangeListener,
		IOnProgressChangeListener {

	private Handler mMessageHandler;

	/**
	 * Values placed in Message.what; every message sent by this class also carries the save path
	 * in obj.
	 */
	public static final int KEY_DOWNLOAD_DOING = 0x01;
	public static final int KEY_DOWNLOAD_DONE = 0x02;
	public static final int KEY_DOWNLOAD_FAIL = 0x03;

	private String mAppUrl;
	private String mSaveFile;

	public AndroidUpdateUtil(Handler messageHandler, String appUrl,
			String savePath) {
		mMessageHandler = messageHandler;
		mAppUrl = appUrl;
		mSaveFile = savePath;
	}

	public void startAppDownload() {
		DownloadController.getInstance().startDownload(mAppUrl, mSaveFile, 0x0, 0x0, 2, null, this,
				this);
	}

	public void cancleAppDownload() {
		// Downloads are cancelled by URL, so this must be the same URL that was passed to
		// startDownload.
		DownloadController.getInstance().cancelDownload(mAppUrl);
	}

	public void installAppFile(Context context) {

		File file = new File(mSaveFile);
		// make the file accessible to the package installer
		file.setExecutable(true, false);
		file.setReadable(true, false);
		file.setWritable(true);

		if (file.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
			// The app's own process is killed right after the installer activity is started, so no
			// code after this call runs.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	public String getAppSaveFile() {
		return mSaveFile;
	}

	@Override
	public void onDownloadStatusChange(String downloadUrl, int status) {
		if (mMessageHandler != null) {
			Message msg = android.os.Message.obtain();
			msg =  msg == null ? new Message() : msg;
			// A status of 0 means done; any other value is reported as a failure.
			if (status == 0) {
				msg.what = KEY_DOWNLOAD_DONE;
			} else {
				msg.what = KEY_DOWNLOAD_FAIL;
			}
			msg.obj = mSaveFile;
			mMessageHandler.sendMessage(msg);
		}
	}

	@Override
	public void onProgressChange(long finishedSize, long totalSize) {
		if (mMessageHandler != null) {
			// A zero or negative total is skipped, which avoids dividing by zero below.
			if (totalSize > 0) {
				Message msg = android.os.Message.obtain();
				msg = msg == null ? new Message() : msg;
				
				// Computed in long before the cast: 2,500,000 of 10,000,000 bytes gives
				// 250,000,000 / 10,000,000 = 25, while arg1 carries 100 as the scale.
				int progress = (int) ((100 * (finishedSize)) / totalSize);
				msg.what = KEY_DOWNLOAD_DOING;
				msg.arg1 = 100;
				msg.arg2 = progress;
				msg.obj = mSaveFile;
				mMessageHandler.sendMessage(msg);
			}
		}
	}

}

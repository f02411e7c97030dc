package com.torrono.lrcsparkour.unzip;

import android.content.Context;

import com.torrono.ott.lib.universal.common.util.FileUtil;

import java.io.IOException;

/**
 * Unpacks a game's zip into its folder and tells the listener the progress (100 when all is out),
 * or finishes with UNZIP_FAILED when the zip can't be unpacked.
 */
public class UnzipMonitor {
	public static final int UNZIP_FAILED = 10003;

	public interface UnzipListener {
		void onProgress(int progress);
		void onFinished(int status);
	}

	private UnzipListener listener;

	public UnzipMonitor(Context context, UnzipListener listener) {
		this.listener = listener;
	}

	public void startUnzip(String zipPath, String destDir) {
		try {
			FileUtil.unzip(zipPath, destDir);
			listener.onProgress(100);
		} catch (IOException e) {
			e.printStackTrace();
			listener.onFinished(UNZIP_FAILED);
		}
	}

	public void LocalUnzip(String zipPath, String destDir) {
		startUnzip(zipPath, destDir);
	}
}

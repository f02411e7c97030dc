/*
 * Downloads one URL into a local file and reports through a Handler. run makes sure the file
 * exists, then asks the server for Content-Length, trying a second time if the first result is 0.
 * It then opens a new connection and either sends a Range request and writes from mRangeFrom with
 * RandomAccessFile, or sends a plain request that overwrites the file. Progress is posted whenever
 * the whole percentage changes, and a final status compares the position reached with the expected
 * end. stopConnection can be called from other threads; it clears the volatile running flag and
 * disconnects.
 */
package com.torrono.ott.lib.universal.common.download;

import android.os.Handler;
import android.os.Message;

import com.torrono.ott.lib.universal.common.http.IDownloadThread;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread implements IDownloadThread, Runnable {
	
	/**
	 * run also passes unexpected HTTP response codes straight through as the status, for example
	 * 404, and none of these constants fall in the HTTP code range.
	 */
	public static final int STATUS_DONE = 0;
	public static final int STATUS_FAIL = 255;
	public static final int STATUS_ERROR_TOTAL_SIZE = 1;
	public static final int STATUS_ERROR_FILE_NOT_FOUND = 2;
	public static final int STATUS_ERROR_IO_EXCEPTION = 3;
	
	private volatile boolean mIsRunning;
	private String mSavePath;
	private String mRemoteUrl;
	private Object mTag;
	private Handler mMessageHandler;
	private URL mUrl;
	private HttpURLConnection mConn;
	/**
	 * A value of 0 means the length is unknown; run gives up if it is still 0 after both probes.
	 */
	private long mTotalLength;
	private long mCurrentPosition;
	private int mStatus;
	private long mRangeFrom;
	private long mRangeTo;
	
	/** 连接超时 */
	public static final int CONNECTION_TIME_OUT = 60 * 1000;

	public DownloadThread(String remoteurl, String savepath, long startPosition, long endPosition, Object myObj, Handler msghandler) {
		this.mRemoteUrl = remoteurl;
		this.mSavePath = savepath;
		this.mRangeFrom = startPosition >= 0 ? startPosition : 0;
		// With a start of 0, an end of 0 selects the unranged branch in run.
		this.mRangeTo = endPosition;
		this.mTag = myObj;
		this.mMessageHandler = msghandler;
	}

	@Override
	public void stopConnection() {
		mIsRunning = false;
		// The connection is copied to a local first, so a concurrent reset of mConn to null cannot
		// break the null check.
		HttpURLConnection conn = mConn;
		if (conn != null) {
			conn.disconnect();
			mConn = null;
		}
	}

	@Override
	public boolean isRunning() {
		return mIsRunning;
	}

	@Override
	public String getSavePath() {
		return mSavePath;
	}
	
	/**
	 * Every status also ends the connection and clears mIsRunning. The message carries this thread
	 * so the manager can ignore threads that have been replaced.
	 */
	private void setStatusChange(int status, Exception exception) {
		this.mStatus = status;
		stopConnection();
		if (mMessageHandler != null) {
			DownloadMessage message = new DownloadMessage();
			message.mRemoteurl = mRemoteUrl;
			message.mTag = mTag;
			message.mType = DownloadMessage.KEY_MESSAGE_TYPE_STATUS;
			message.mStatus = mStatus;
			message.mSavePath = mSavePath;
			message.mThread = this;
			if (exception != null) {
				message.mException = exception;
			}
			Message msg = Message.obtain();
			msg.obj = message;
			mMessageHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Posts the position and total held in the fields; the callers pass the same values as
	 * arguments.
	 */
	private void pushProgressChangeListener(long currentLength, long totalLength) {
		if (mMessageHandler != null) {
			DownloadMessage downloadMessage = new DownloadMessage();
			downloadMessage.mRemoteurl = mRemoteUrl;
			downloadMessage.mTag = mTag;
			downloadMessage.mType = DownloadMessage.KEY_MESSAGE_TYPE_PROGRESS;
			downloadMessage.mStatus = mStatus;
			downloadMessage.mPosition = mCurrentPosition;
			downloadMessage.mTotal = mTotalLength;
			Message msg = Message.obtain();
			msg.obj = downloadMessage;
			mMessageHandler.sendMessage(msg);
		}
	}
	
	/**
	 * On a response other than 200 or 206, or when the header is missing, mTotalLength keeps its
	 * previous value. The probe connection stays open until run disconnects it before the real
	 * request.
	 */
	private void getTotalLength() {
		if (mConn != null) {
			mConn.disconnect();
			mConn = null;
			mUrl = null;
		}
		try {
			mUrl = new URL(mRemoteUrl);
			mConn = (HttpURLConnection) mUrl.openConnection();
			mConn.setConnectTimeout(CONNECTION_TIME_OUT);
			mConn.setReadTimeout(CONNECTION_TIME_OUT);
			mConn.connect();
			int rc = mConn.getResponseCode();
			if (rc == HttpURLConnection.HTTP_OK
					|| rc == HttpURLConnection.HTTP_PARTIAL) {
				String length = mConn.getHeaderField("Content-Length");
				if (length != null) {
					mTotalLength = Long.parseLong(length);
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		if (mRemoteUrl == null || mSavePath == null) {
			setStatusChange(STATUS_FAIL, new Exception("url or path is null ！"));
			return;
		}
		File localFile = new File(mSavePath);
		if (!localFile.exists()) {// 如果文件不存在则新建文件
			try {
				localFile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		if (!localFile.exists()) {
			setStatusChange(STATUS_FAIL, new Exception("create local file failed !"));
			return;
		}
		// A resume cannot start beyond what is on disk; for example, a start of 5000 with a
		// 4096-byte file fails.
		if (mRangeFrom > localFile.length()) {
			setStatusChange(STATUS_FAIL, new Exception("下载的起始位置不能大于本地文件的总长度"));
			return;
		}
		mIsRunning = true;
		getTotalLength();
		// A single retry covers a probe that failed only briefly.
		if (mTotalLength == 0) {
			getTotalLength();
		}
		if (mTotalLength == 0) {
			setStatusChange(STATUS_ERROR_TOTAL_SIZE, new Exception("the total length can't hold at the remote file !"));
			return;
		}

		if (mConn != null) {
			mConn.disconnect();
			mConn = null;
			mUrl = null;
		}

		try {
			mUrl = new URL(mRemoteUrl);
			mConn = (HttpURLConnection) mUrl.openConnection();
			mConn.setConnectTimeout(CONNECTION_TIME_OUT);
			mConn.setReadTimeout(CONNECTION_TIME_OUT);
			// The ranged branch is taken when there is a start offset or an explicit end, for
			// example (0, 1000) or (4096, 0); (0, 0) takes the plain branch.
			if ((mRangeFrom == 0 && mRangeTo > mRangeFrom) || mRangeFrom > 0) {
				// An end before the start, such as the 0 from a resume, or an end past the file
				// size becomes the total length. For example, from 4096, to 0, total 10000 gives
				// "bytes=4096-10000".
				if (mRangeTo < mRangeFrom || mRangeTo > mTotalLength) {
					mRangeTo = mTotalLength;
				}
				String rangeStr = "bytes=" + mRangeFrom + "-" + mRangeTo;
				mConn.setRequestProperty("Referer", mRemoteUrl);
				mConn.setRequestProperty("Charset", "UTF-8");
				mConn.setRequestProperty("Range", rangeStr);
				mConn.setRequestProperty("Connection", "Keep-Alive");
				mConn.setConnectTimeout(CONNECTION_TIME_OUT);// 设置超时时间
				mConn.setReadTimeout(CONNECTION_TIME_OUT);
				mConn.connect();
				int responseCode = mConn.getResponseCode();
				// 206 is always accepted. 200 is accepted only at offset 0, because it returns the
				// whole body from its first byte. Any other code becomes the reported status.
				if (responseCode != HttpURLConnection.HTTP_PARTIAL && (responseCode != HttpURLConnection.HTTP_OK || mRangeFrom > 0)) {
					setStatusChange(responseCode, new Exception("download reponseCode is error ！"));
					return;
				}
				
				// "rwd" mode writes file content through to storage synchronously on each write.
				RandomAccessFile threadfile = new RandomAccessFile(mSavePath, "rwd");
				InputStream inStream = null;
				try {
				inStream = mConn.getInputStream();
				// 把数据存入路径+文件名
				int len = 500;
				byte[] buffer = new byte[len];
				int hasRead = 0;

				threadfile.seek(mRangeFrom);
				mCurrentPosition = mRangeFrom;
				int progress = -1;
				// The loop ends on a stop request, at the end of the stream, or when the position
				// reaches the smaller of the total length and mRangeTo.
				while (mIsRunning && (mCurrentPosition < mTotalLength) && (mCurrentPosition < mRangeTo)) {
					hasRead = inStream.read(buffer, 0, len);
					if (hasRead == -1) {
						break;
					}
					// Trims the last chunk so nothing past mRangeTo is written; for example, at
					// position 9800 with mRangeTo 10000, a 500-byte read writes 200.
					if (mCurrentPosition + hasRead > mRangeTo) {
						hasRead = (int) (mRangeTo - mCurrentPosition);
					}
					threadfile.write(buffer, 0, hasRead);
					mCurrentPosition += hasRead;

					// Integer percent; posting only when it changes caps progress messages at
					// about 101 per download. For example, 4950 of 10000 gives 49.
					int pro_int = (int) (mCurrentPosition * 100 / mTotalLength);
					if (pro_int != progress) {
						pushProgressChangeListener(mCurrentPosition, mTotalLength);
						progress = pro_int;
					}
				}
				} finally {
				if (inStream != null) {
					inStream.close();
				}
				threadfile.close();
				}
			} else {
				/* 建立文件 */
				FileOutputStream fos = new FileOutputStream(mSavePath);
				DataOutputStream dos = new DataOutputStream(fos);
				BufferedInputStream is = null;
				try {
				/* 从流中读取数据 */
				is = new BufferedInputStream(mConn.getInputStream());

				byte[] buff = new byte[4096];
				int readed = 0;
				int progress = -1;
				int pro_int = 0;
				// The loop ends when read returns 0 or -1, or when a stop clears mIsRunning.
				while (mIsRunning && (readed = is.read(buff)) > 0) {
					/* 将数据写入文件 */
					dos.write(buff, 0, readed);

					mCurrentPosition += readed;
					pro_int = (int) ((mCurrentPosition * 100) / mTotalLength);
					if (pro_int != progress) {
						pushProgressChangeListener(mCurrentPosition, mTotalLength);
						progress = pro_int;
					}
				}

				} finally {
				if (is != null) {
					is.close();
				}
				if (dos != null) {
					dos.close();
				}
				if (fos != null) {
					fos.close();
				}
				}
			}
			
			// The expected end is mRangeTo for ranged downloads and mTotalLength otherwise.
			// Reaching it exactly reports DONE; any shortfall, such as an early stop or a short
			// stream, reports FAIL.
			long rangeFinal = 0;
			if ((mRangeFrom == 0 && mRangeTo > mRangeFrom) || mRangeFrom > 0) {
				rangeFinal = mRangeTo;
			} else {
				rangeFinal = mTotalLength;
			}
			
			if (mCurrentPosition == rangeFinal) {
				setStatusChange(STATUS_DONE, null);
			} else {
				setStatusChange(STATUS_FAIL, new Exception("下载长度不匹配!"));
			}
			// Cleared after the final status is sent; that status has already cleared mIsRunning
			// through stopConnection.
			mSavePath = null;
			mRemoteUrl = null;

		} catch (FileNotFoundException e) {
			setStatusChange(STATUS_ERROR_FILE_NOT_FOUND, e);
			e.printStackTrace();
		} catch (IOException e) {
			setStatusChange(STATUS_ERROR_IO_EXCEPTION, e);
			e.printStackTrace();
		}
	}
}

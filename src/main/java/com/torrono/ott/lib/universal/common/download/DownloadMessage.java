/*
 * Carries one progress or status event from a DownloadThread to the manager's Handler as
 * Message.obj. The handler reads mPosition and mTotal for progress messages, and mStatus and
 * mThread for status messages.
 */
package com.torrono.ott.lib.universal.common.download;

public class DownloadMessage {
	
	public int mType;
	public int mStatus;
	public String mRemoteurl;
	public String mSavePath;
	public Exception mException;
	public long mTotal;
	public long mPosition;
	public Object mTag;
	public int mDownloadType;
	/** The thread that sent a status message. */
	DownloadThread mThread;
	
	public final static int KEY_MESSAGE_TYPE_STATUS = 0X01;
	public final static int KEY_MESSAGE_TYPE_PROGRESS = 0X02;
	
	public final static int KEY_DOWNLOAD_TYPE_FILE = 0;
	public final static int KEY_DOWNLOAD_TYPE_IMAGE = 1;
	public final static int KEY_DOWNLOAD_TYPE_APP = 2;
}

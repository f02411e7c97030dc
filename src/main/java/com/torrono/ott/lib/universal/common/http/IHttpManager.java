/*
 * Contract matching HttpThread's four request kinds, plus closing one request by command or
 * closing all of them.
 */
package com.torrono.ott.lib.universal.common.http;

public interface IHttpManager {
	public void startPost(String url, int command, Object object, String requestContent, IOnResponseListener responseListener);

	/**
	 * Upload starts carry a byte offset, text content and a file path, like HttpThread's second
	 * constructor.
	 */
	public void startUpload(String url, int command, long rangeFrom, Object object, String requestContent, String filePath, IOnResponseListener responseListener, IOnProgressChangeListener onProgressChangeListener);

	public void startGet(String url, int command, Object object, IOnResponseListener responseListener);

	public void startUploadPoint(String url, int command, long rangeFrom, Object object, String requestContent, String filePath, IOnResponseListener responseListener, IOnProgressChangeListener onProgressChangeListener);

	public void close(int command);

	public void closeAll();
}

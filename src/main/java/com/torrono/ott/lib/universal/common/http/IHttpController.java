/*
 * Contract for issuing POST, GET and upload requests by command id, with results reported to an
 * IOnResponseListener.
 */
package com.torrono.ott.lib.universal.common.http;

public interface IHttpController {

	public void httpPostCustom(int cmd, String url, Object tag, IOnResponseListener onResponseListener);

	public void httpGetCustom(int URI, String url, Object tag, IOnResponseListener onResponseListener);

	/**
	 * Both upload forms take a start offset into the file and a separate progress listener.
	 */
	public void httpUploadCustom(int URI, long rangeFrom, String url, String file, Object tag, IOnResponseListener onResponseListener, IOnProgressChangeListener onProgressChangeListener);

	public void httpUploadPointCustom(int URI, long rangeFrom, String url, String file, Object tag, IOnResponseListener onResponseListener, IOnProgressChangeListener onProgressChangeListener);

	public void initHttpProtocol();

	public void initHttpManager();
}

/*
 * Result record posted from HttpThread to HttpManager's main-thread handler and then handed to the
 * listener.
 */
package com.torrono.ott.lib.pay.interfaces.http;

// HTTP Request的返回消息
public class HttpMessage {
	public int mCommand;														// 返回的命令
	public Object mTag;       													// 和IOnResponseListener.onHttpResponse(int command, HttpMessage message)的message.mTag响应
	/**
	 * Holds one of the three KEY_MESSAGE_TYPE constants; the handler branches on it.
	 */
	public int mType;
	public Exception mHttpException;											// KEY_MESSAGE_TYPE_ERROR时有效
	public String mEncoding;
	public static final int KEY_MESSAGE_TYPE_ERROR = 1;
	public int mPosition;
	public int mTotal;															// 获取进度时需要
	public String mResponseContent;
	public static final int KEY_MESSAGE_TYPE_PROGRESS = 3;
	public int mResponseCode;
	public byte[] mResponseResouce;
	public static final int KEY_MESSAGE_TYPE_CONTENT = 2;					
														
}

package com.torrono.ott.lib.pay.interfaces.http;

public interface IHttpManager {
	
	/**
	 * http异步Post请求
	 * @param url 接口URL
	 * @param command  命令
	 * @param tag	HttpMessage.mTag
	 * @param requestContent 请求的消息
	 * @param response 返回
	 */
	public void startPost(String url, int command, Object tag, String requestContent, IOnResponseListener response);
	
	/**
	 * http异步get请求
	 * @param url URL
	 * @param command 命令
	 * @param tag	HttpMessage.mTag
	 * @param response 返回
	 */	
	public void startGet(String url, int command, Object tag,IOnResponseListener response);	
	
	/**
	 * 关闭一个连接,根据command
	 * @param command 请求指令
	 */
	public void close(int command);

	/**
	 * 关闭所有连接
	 */
	public void closeAll();

}

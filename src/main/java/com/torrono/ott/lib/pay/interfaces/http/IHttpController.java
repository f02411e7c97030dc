package com.torrono.ott.lib.pay.interfaces.http;

public interface IHttpController {
	
	public void initHttpManager();
	
	public void initHttpProtocol();	
		
	public void close(int command);
	
	public void closeAll();
	
	   /**
		 * 连接方式：Post
		 * 
		 * @param command
		 *            命令号
		 * @param requestBody
		 *            请求内容
		 * @param tag
		 *            作为HttpMessage.mTag返回
		 * @param response
		 *            回调接口，用于通知返回
		 */
	public void  httpPostCustom(int command, String requestBody, Object tag, IOnResponseListener response);
	    
		/**
		 * 连接方式：Get
		 * 
		 * @param command
		 *            命令号
		 * @param requestBody
		 *            请求参数，拼接到URL后
		 * @param tag
		 *            作为HttpMessage.mTag返回
		 * @param response
		 *            回调接口，用于通知返回
		 */
    public void  httpGetCustom(int command, String requestBody, Object tag, IOnResponseListener response);

}

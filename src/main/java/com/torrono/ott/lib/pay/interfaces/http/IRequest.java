/*
 * Supplies a request's GET query parameters and its POST body as strings.
 */
package com.torrono.ott.lib.pay.interfaces.http;

public interface IRequest {
	/**
	 * 获取请求参数
	 */
	public String getGetRequestContent();
	
	/**
	 * 获取请求内容
	 */
	public String getPostRequestContent();
}

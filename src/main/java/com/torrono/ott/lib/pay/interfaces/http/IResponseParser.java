package com.torrono.ott.lib.pay.interfaces.http;

public interface IResponseParser {
	
	/**
	 * 根据请求标识command用不同的解析器来解析  
	 * @param response 解析器
	 * @param command 请求标识
	 * @param result 返回内容
	 */
	public int parse(IResponse response, int command, String result);

}

/*
 * Parses a response body into an int result code.
 */
package com.torrono.ott.lib.pay.interfaces.http;

public interface IResponse {
	
	public  int parse(String pRespContent);	
}

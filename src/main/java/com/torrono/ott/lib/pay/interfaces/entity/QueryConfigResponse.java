/*
 * Config response whose parse ignores the content and returns 0.
 */
package com.torrono.ott.lib.pay.interfaces.entity;

import com.torrono.ott.lib.pay.interfaces.http.IResponse;

public class QueryConfigResponse implements IResponse {

	@Override
	public int parse(String content) {		
		return 0;
	}	
}

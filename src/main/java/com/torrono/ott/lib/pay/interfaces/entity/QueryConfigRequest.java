/*
 * Supplies empty GET parameters and an empty POST body for the config query.
 */
package com.torrono.ott.lib.pay.interfaces.entity;

import com.torrono.ott.lib.pay.interfaces.http.IRequest;

public class QueryConfigRequest implements IRequest {

	@Override
	public String getGetRequestContent() {
		return "";
	}

	@Override
	public String getPostRequestContent() {
		return "";
	}	
}

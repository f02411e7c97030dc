/*
 * Request with no content: both getters return an empty string.
 */
package com.torrono.ott.lib.universal.common.http;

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

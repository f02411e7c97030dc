/*
 * Stub response whose parse ignores its input and always returns 0.
 */
package com.torrono.ott.lib.universal.common.http;

public class QueryConfigResponse implements IResponse {

	@Override
	public int parse(String responseStr) {
		return 0;
	}

}

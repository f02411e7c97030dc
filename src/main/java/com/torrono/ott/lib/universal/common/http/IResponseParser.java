/*
 * Parses response content together with its response code, returning an integer result.
 */
package com.torrono.ott.lib.universal.common.http;

public interface IResponseParser {

	public int parse(IResponse response, int responseCode, String responseContent);
}

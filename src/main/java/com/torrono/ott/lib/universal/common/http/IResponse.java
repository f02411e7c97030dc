/*
 * Parses a response string into an integer result.
 */
package com.torrono.ott.lib.universal.common.http;

public interface IResponse {

	public int parse(String response);
}

/*
 * Maps an integer command to its request URL and exposes the host.
 */
package com.torrono.ott.lib.universal.common.http;

public interface IHttpProtocol {

	public String getHost();

	public String getUrlFromCommand(int command);
}

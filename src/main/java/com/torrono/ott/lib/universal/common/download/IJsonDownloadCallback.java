/*
 * Receives the result of a JSON request: GET and POST responses as strings, and failures as a
 * message.
 */
package com.torrono.ott.lib.universal.common.download;

public interface IJsonDownloadCallback {
	
	public void jsonGetDownloadResponse(String json);
	
	public void jsonPostDownloadResponse(String json);
	
	public void jsonDownloadException(String message);

}

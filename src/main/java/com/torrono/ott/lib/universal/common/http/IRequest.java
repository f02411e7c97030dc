/*
 * Supplies the request body text for a GET and for a POST.
 */
package com.torrono.ott.lib.universal.common.http;

public interface IRequest {
	public String getGetRequestContent();

	public String getPostRequestContent();
}

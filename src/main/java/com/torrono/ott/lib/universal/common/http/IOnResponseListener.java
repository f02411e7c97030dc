/*
 * Callback receiving a finished request's command and its HttpMessage.
 */
package com.torrono.ott.lib.universal.common.http;

public interface IOnResponseListener {

	public void onHttpResponse(int cmd, HttpMessage httpMessage);
}

/*
 * Called on the main thread with a command's final content or error.
 */
package com.torrono.ott.lib.pay.interfaces.http;

public interface IOnResponseListener {

	public void onHttpResponse(int command, HttpMessage msg);
}

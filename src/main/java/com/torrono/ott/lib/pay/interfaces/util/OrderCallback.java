/*
 * Callback that receives an order HTTP result: request type, response code, XML text and a key.
 */
package com.torrono.ott.lib.pay.interfaces.util;

public interface OrderCallback {
	void onHttpResponse(int requestType, int responseCode, String responseXml, String key);
}

/*
 * Supplies the IHttpManager that HttpController sends its requests through.
 */
package com.torrono.ott.lib.pay.interfaces.http;

public interface IHttpManagerProvider {
	public IHttpManager getHttpManager();
}

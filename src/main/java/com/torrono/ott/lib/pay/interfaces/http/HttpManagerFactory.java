/*
 * Supplies the shared HttpManager singleton as HttpController's IHttpManager.
 */
package com.torrono.ott.lib.pay.interfaces.http;

public class HttpManagerFactory implements IHttpManagerProvider{

	public IHttpManager getHttpManager() {
		return HttpManager.getInstance();
	}

}

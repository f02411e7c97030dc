/*
 * Supplies the IHttpManager instance to callers through one getter.
 */
package com.torrono.ott.lib.universal.common.http;

public interface IHttpManagerProvider {
	public IHttpManager getHttpManager();
}

/*
 * Callback reporting a status change for the download at a URL.
 */
package com.torrono.ott.lib.universal.common.http;

public interface IOnDownLoadStatusChangeListener {

	public void onDownloadStatusChange(String url, int status);
}

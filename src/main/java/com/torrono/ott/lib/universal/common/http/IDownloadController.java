/*
 * Contract for setting up a download manager through one initialization call.
 */
package com.torrono.ott.lib.universal.common.http;

public interface IDownloadController {

	void initDownloadManager();
}

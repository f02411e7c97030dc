/*
 * Contract for a running download: its save path, its running state, and a stop call.
 */
package com.torrono.ott.lib.universal.common.http;

public interface IDownloadThread {

	public String getSavePath();

	public boolean isRunning();

	public void stopConnection();
}

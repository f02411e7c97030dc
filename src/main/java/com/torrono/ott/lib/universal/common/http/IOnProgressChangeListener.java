/*
 * Callback receiving the total size and current byte position of a transfer.
 */
package com.torrono.ott.lib.universal.common.http;

public interface IOnProgressChangeListener {

	public void onProgressChange(long total, long position);
}

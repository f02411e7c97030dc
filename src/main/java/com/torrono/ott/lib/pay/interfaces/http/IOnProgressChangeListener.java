/*
 * Receives progress updates for a command as position against total.
 */
package com.torrono.ott.lib.pay.interfaces.http;

public interface IOnProgressChangeListener {
	
	public void onProgressChange(long currentPosition, long totalAmount);
}

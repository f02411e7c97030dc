/*
 * Integer network-state codes. DeviceInfo.getNetworkStatus returns only 1, 3 or 6 from this set.
 */
package com.torrono.lrcsparkour.common;

public interface NeworkState {
	public static final int WIFI_CONNECTED = 1;
	public static final int WIFI_DISCONNECTED = 2;
	public static final int MOBILE_CONNECTED = 3;
	public static final int MOBILE_DISCONNECTE = 4;
	public static final int CONNECTED = 5;
	public static final int DISCONNECTE = 6;
}

package com.torrono.analytics;

public class Config {
	/** Set while the launcher screen is in front (LaunchActivity.onResume), cleared in onPause. */
	public static boolean StopBrocastPacket = false;
}

package com.torrono.lrcsparkour;

import android.app.Application;
import android.content.Context;

/**
 * The game app's Application: keeps its context for the static helpers (DeviceInfo).
 */
public class LocalApplication extends Application {
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}

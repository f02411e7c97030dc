/*
 * Installs a process-wide crash hook when the app starts, then starts RemoteControlService.
 */
package com.torrono.analytics;

import android.app.Application;
import android.content.Intent;

public class LTApplication extends Application {
	
	private Thread.UncaughtExceptionHandler defaultExceptionHandler;
	
	@Override
	public void onCreate() {
		super.onCreate();
		setUncaughtExceptionHandler();
		startService(new Intent(this, RemoteControlService.class));
	}

	private void setUncaughtExceptionHandler() {
		// Saved first so the new handler can chain to the previous one instead of calling itself.
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				MobclickAgent.reportError(ex);
				String str = ex.toString();
				ReportPolicy.log(str);
				// Handing on after reporting and logging lets the saved handler finish the crash
				// as before.
				defaultExceptionHandler.uncaughtException(thread, ex);
			}

		});
	}
}

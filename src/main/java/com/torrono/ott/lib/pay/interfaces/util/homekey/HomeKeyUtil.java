/*
 * Keeps one shared helper that registers a HomeWatcherReceiver on an activity for
 * system-dialog-close broadcasts and later unregisters it. Each registerReceiver call replaces the
 * stored receiver, so only the latest one can be unregistered.
 */
package com.torrono.ott.lib.pay.interfaces.util.homekey;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;

public class HomeKeyUtil {

	private static HomeKeyUtil instance;

	public static HomeKeyUtil getIntance() {
		if (instance == null) {
			synchronized (HomeKeyUtil.class) {
				instance = new HomeKeyUtil();
			}
		}
		return instance;
	}

	HomeWatcherReceiver mHomeWatcherReceiver;

	public void registerReceiver(Activity activity) {
		mHomeWatcherReceiver = new HomeWatcherReceiver(activity);
		IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		activity.registerReceiver(mHomeWatcherReceiver, filter);
	}

	public void unregisterReceiver(Activity activity) {
		if (mHomeWatcherReceiver != null) {
			try {
				activity.unregisterReceiver(mHomeWatcherReceiver);
			} catch (Exception e) {
				// The receiver reference is not cleared, so a repeated unregister fails here and
				// is only printed.
				e.printStackTrace();
			}
		}
	}

}

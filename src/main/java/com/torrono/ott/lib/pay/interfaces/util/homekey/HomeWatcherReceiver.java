/*
 * Finishes the given activity and kills the current process when the system reports its dialogs
 * closed because the home key was pressed. HomeKeyUtil registers it for
 * ACTION_CLOSE_SYSTEM_DIALOGS, and the "reason" extra separates the home key from other causes.
 */
package com.torrono.ott.lib.pay.interfaces.util.homekey;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;

public class HomeWatcherReceiver extends BroadcastReceiver {
	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	private Activity act;
	
	public HomeWatcherReceiver(Activity act) {
		this.act = act;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
			String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
			// TextUtils.equals handles null, so a broadcast without a reason extra simply does not
			// match.
			if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_HOME_KEY)) {
				// 正好按下home键	退出应用
				act.finish();
				// finish alone would leave the process running; killing its own pid ends the app
				// at once.
				Process.killProcess(Process.myPid());
			}
		}
	}

}

/*
 * Watches the system broadcast that closes system dialogs. startWatch registers one receiver on
 * the given context; for each broadcast the receiver reads the reason extra and calls the
 * listener. stopWatch unregisters the receiver. The listener is read at each broadcast, so it may
 * be set or replaced before or after startWatch.
 */
package com.torrono.ott.lib.universal.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

/**
 * Tells its listener when the home key dismisses the system dialogs: a press gives
 * onHomePressed, a long press (the recent apps) gives onHomeLongPressed.
 */
public class HomeWatcher {
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    public interface IOnHomeKeyListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    private final Context mContext;
    private IOnHomeKeyListener mListener;
    private BroadcastReceiver mReceiver;

    public HomeWatcher(Context context) {
        mContext = context;
    }

    public void setOnHomePressedListener(IOnHomeKeyListener listener) {
        mListener = listener;
    }

    public void startWatch() {
        // A second startWatch returns here, so the receiver is never registered twice.
        if (mReceiver != null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // Without a listener the broadcast is ignored, as it is for any reason other than
                // the two below.
                if (mListener == null) {
                    return;
                }
                // TextUtils.equals accepts a null reason, which then matches neither value.
                if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    mListener.onHomePressed();
                } else if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                    mListener.onHomeLongPressed();
                }
            }
        };
        mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void stopWatch() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            // Clearing the field makes a repeated stopWatch a no-op and lets startWatch register
            // again.
            mReceiver = null;
        }
    }
}

package com.torrono.ott.lib.log.utils;

import android.content.Context;
import android.content.Intent;

/**
 * 插件生命周期广播: tells the plugin host which lifecycle state an activity of this app reached
 * (0 home/leave, 2 start, 3 restart, 4 resume, 5 pause, 6 stop, 7 destroy, 8 new intent). The
 * extras use the keys of the host's own lifecycle messages (see HostServiceHelper).
 */
public class PluginBroadcastUtil {

    public static final String ACTION_PLUGIN_LIFE = "com.torrono.ott.base.common.action.PLUGIN_LIFE";

    public static void sendPluginLifeBroadcast(Context context, int state) {
        Intent intent = new Intent(ACTION_PLUGIN_LIFE);
        intent.putExtra("packageName", context.getPackageName());
        intent.putExtra("componentName", context.getClass().getName());
        intent.putExtra("state", state);
        context.sendBroadcast(intent);
    }
}

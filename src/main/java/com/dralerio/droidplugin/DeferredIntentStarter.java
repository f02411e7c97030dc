/*
 * Starts activities through one shared instance, right away if the plugin manager is connected, or
 * otherwise after asking it to connect and polling on the main thread. A deferred launch stores
 * the intent and start time, then retries every 300 ms and gives up silently once 5000 ms have
 * passed. setContext must be called first, because the stored context starts each activity.
 */
package com.dralerio.droidplugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import com.dralerio.droidplugin.pm.PluginManager;

/**
 * 延迟启动 Activity 工具类。
 *
 * 插件服务尚未连接时，先发起连接，然后每 300ms 重试一次，
 * 在 5 秒内一旦连接成功即启动挂起的 Intent。
 */

public class DeferredIntentStarter {

    private static DeferredIntentStarter instance = new DeferredIntentStarter();

    private Context context;
    private Runnable retryRunnable;
    private Intent pendingIntent;
    private long startTime = 0;
    private Handler handler;
    public static DeferredIntentStarter getInstance()
    {
        return instance;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    /**
     * 仅当插件服务未连接且 Intent 指向其他包时返回 false。
     */
    public boolean isSafeToStart(Intent intent) {
        if (intent == null) return true;
        if (PluginManager.getInstance().isConnected()) return true;

        ComponentName component = intent.getComponent();
        // Without an explicit component or a context there is nothing to compare, so the intent
        // counts as safe.
        if (component != null && context != null) {
            if (!component.getPackageName().equals(context.getPackageName())) {
                return false;
            }
        }
        return true;
    }

    public boolean launchOrDefer(Intent intent) {
        // False is returned only for null; a deferred intent still yields true even if it is never
        // launched.
        if (intent == null)
        {
            return false;
        }else if (PluginManager.getInstance().isConnected())
        {
            // NEW_TASK lets a non-Activity context start the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else
        {
            PluginManager.getInstance().connectToService();
            initHandler();
            this.pendingIntent = intent;
            startTime = System.currentTimeMillis();
            // Clearing any queued retry keeps a single polling chain, so a newer intent replaces
            // the older one and its timer restarts.
            handler.removeCallbacks(retryRunnable);
            handler.postDelayed(retryRunnable, 300);
        }
        return true;
    }

    private void retryPendingLaunch() {
        if(PluginManager.getInstance().isConnected())
        {
            pendingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(pendingIntent);
        }else
        {
            long elapsed = System.currentTimeMillis() - startTime;
            // For example, at 4900 ms another retry is posted, and the check near 5200 ms is the
            // last one.
            if (elapsed < 5000) {
                handler.postDelayed(retryRunnable, 300);
            }
        }
    }
    private void initHandler()
    {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (retryRunnable == null) {
            retryRunnable = new Runnable() {
                @Override
                public void run() {
                    retryPendingLaunch();
                }
            };
        }
    }
}

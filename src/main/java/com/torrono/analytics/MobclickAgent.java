/*
 * Static front end that records analytics through the ReportPolicy singleton. Errors and events
 * are written as rows into the "error" and "event" tables through its helper's insertBySQL. Page
 * start and page end are posted to its handler as messages 100 and 101. The session interval is
 * stored in seconds. It also launches the order activity named in GameData.callBack and broadcasts
 * a request for start parameters. These methods use ReportPolicy's context, helper and handler
 * directly, so those must be set up first.
 */
package com.torrono.analytics;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class MobclickAgent {

    /** Game time interval between sessions(ms) */
    public static void setSessionContinueMillis(int millis) {
        // Integer division drops the milliseconds, so 1500 is stored as 1 and 999 as 0.
        ReportPolicy.getInstance().INTERVAL = millis / 1000;
    }

    /**
     * 报错
     * 
     * @param msg
     *            错误信息
     */
    public static void reportError(String msg) {
        // 错误报告
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("error", msg);
        // Epoch milliseconds at the moment of the call.
        map.put("ts", System.currentTimeMillis());
        map.put("sdkVersionName", Build.VERSION.SDK);
        map.put("versionName", Matrix.getPackageInfo(ReportPolicy.getInstance().context).versionName);
        ReportPolicy.getInstance().helper.insertBySQL(map, "error");
    }

    /**
     * 报错
     * 
     * @param error
     *            错误信息
     */
    public static void reportError(Throwable error) {
        // toString gives the class name followed by the message, if there is one.
        reportError(error.toString());
    }

    /**
     * 事件相关，不带LABEL
     * 
     * @param eventName
     *            事件名称
     * @param eventId
     *            事件id
     */
    public static void onEvent(String eventName, String eventId) {
        // 事件入数据库
        Map<String, Object> map = new HashMap<String, Object>();
        // Each call stores one row with quantity 1; repeated events are not merged here.
        map.put("quantity", 1);
        map.put("eventName", eventName);
        map.put("eventId", eventId);
        map.put("ts", System.currentTimeMillis());
        ReportPolicy.getInstance().helper.insertBySQL(map, "event");
    }

    /** 手动设置开始界面 */
    public static void onPageStart(String name) {
        // 通知策略页面开始
        Message msg = new Message();
        // The handler tells page start (100) from page end (101) by what; the page name travels in
        // the Bundle under "name".
        msg.what = 100;
        Bundle data = new Bundle();
        data.putString("name", name);
        msg.setData(data);
         ReportPolicy.getInstance().getHandler().sendMessage(msg);
    }

    /** 手动设置结束界面 */
    public static void onPageEnd(String name) {
        System.out.println("---onPageEnd");

        // 通知策略页面结束
        Message msg = new Message();
        // Same message layout as onPageStart, but with what set to 101.
        msg.what = 101;
        Bundle data = new Bundle();
        data.putString("name", name);
        msg.setData(data);
         ReportPolicy.getInstance().getHandler().sendMessage(msg);
    }

    /**
     * 开通包月
     * 
     * @param activity
     */
    public static void OrderMonthly(Activity activity) {
        // A null callBack does nothing. The JSON must contain packageName and apkClassName; bad
        // JSON or a missing key is printed, and no activity is started.
        if (GameData.callBack != null) {
            try {
                JSONObject json = new JSONObject(GameData.callBack);
                String PackageName = json.getString("packageName");
                String ClassName = json.getString("apkClassName");
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                ComponentName cn = new ComponentName(PackageName, ClassName);
                intent.setComponent(cn);
                intent.putExtra("gameCode",GameData.gameCode);
                activity.startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public static void PullStartParams(Activity activity) {
        // Sends a broadcast with no extras; this method neither waits for nor returns any answer.
        activity.sendBroadcast(new Intent("action.com.torrono.ott.mxly.startparams"));
    }
}

/*
 * Collects game analytics on the device and uploads them on a timer. Page and level timings arrive
 * as messages on the handler, are measured from start to end message, and are written through
 * DBHelper into the pages and level tables. A timer checks every second, and once INTERVAL seconds
 * have passed since the last upload it reads the GKV, level, pages, event, active, error and
 * playerLevel tables into one JSON document and passes it to Network.uploadReport. The shared
 * singleton also holds a payment result code and can push key events into a WebView page through a
 * JavaScript bridge.
 */
package com.torrono.analytics;

import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportPolicy {

    /**
     * Message code that makes the handler send a synchronous down and up press of the digit 8 key
     * through Instrumentation.
     */
    public static final int KEYCODE = 10000;

    /**
     * Message codes the handler uses to time pages (100/101) and levels (102/103); each end code
     * records the time elapsed since its matching start.
     */
    public static final int PageStart = 100;
    public static final int PageEnd = 101;

    public static final int LevelStart = 102;
    public static final int LevelEnd = 103;
    /**
     * Bundle key under which end messages carry the page name or, for levels, a JSON string.
     */
    public static final String PARAMETES_KEY = "name";

    /**
     * Created eagerly when the class loads, which also starts the upload timer from the
     * constructor.
     */
    public static ReportPolicy instance = new ReportPolicy();

    public Context context;

	/*payment paramter*/
    public int payResultCode = 0;

    /**
     * A fixed pool of two threads, so two submitted tasks can run at once; VirtualKeyReceiver runs
     * its Instrumentation key presses here.
     */
    public final ExecutorService singleThreadExecutor = Executors.newFixedThreadPool(2);

    /**
     * Start stamps in epoch milliseconds; 0 means no start is pending, because each end message
     * resets its start to 0.
     */
    private long pageStart = 0l;
    private long pageEnd = 0l;

    private long levelStart = 0l;
    private long levelEnd = 0l;

    /**
     * Time of the last upload, set at construction so the first upload comes no earlier than
     * INTERVAL seconds later.
     */
    private long latestTimeMillis = System.currentTimeMillis();

    /**
     * Read from GameData.freeTime once, when the singleton is built.
     */
    public long TrialGameInterval = GameData.freeTime;

    private ReportPolicy() {
        // First run after one second, then every second; the task itself decides whether INTERVAL
        // has elapsed.
        timer.schedule(task, 1000, 1000);
    }

    public static ReportPolicy getInstance() {
        return instance;
    }

    /**
     * Minimum number of whole seconds between uploads, checked by the timer task.
     */
    public int INTERVAL = 5;
    public boolean debug = true;
    public boolean active = false;

    private Timer timer = new Timer();
    /**
     * 执行定时请求
     */
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            try {
                // Seconds are truncated: with INTERVAL 5, 4.9 s gives 4 and waits, 5.0 s gives 5
                // and uploads, so with one-second ticks uploads come about every 5 to 6 seconds.
                if ((System.currentTimeMillis() - latestTimeMillis) / 1000 >= INTERVAL) {
                    // 上报统计数据
                    Network.uploadReport(reportLogger());
                    // Only reached when building the report succeeds; after a JSONException the
                    // stamp stays old and the next tick tries again.
                    latestTimeMillis = System.currentTimeMillis();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Start and end stamps are taken when each message is handled, not when it was sent.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message paramAnonymousMessage) {
            super.handleMessage(paramAnonymousMessage);
            switch (paramAnonymousMessage.what) {
                default:
                    break;
                case PageStart:
                    pageStart = System.currentTimeMillis();
                    break;
                case PageEnd:
                    pageEnd = System.currentTimeMillis();
                    long l = pageEnd - pageStart;
                    // l is in milliseconds and the division truncates, so 1,800,999 ms (1800 s) is
                    // stored and 1,801,000 ms is dropped. A PageEnd with no pending PageStart
                    // subtracts 0 from the current epoch time and is therefore dropped.
                    if (l / 1000 <= 1800) {// 如果小于30分钟才录入数据库
                        Bundle localBundle = paramAnonymousMessage.getData();
                        String str = localBundle.getString(PARAMETES_KEY);
                        // A missing multiplayer flag is stored as 0.
                        int multiplayer = localBundle.getInt("multiplayer", 0);
                        Map<String, Object> hashMap = new HashMap<>();
                        hashMap.put("duration", l);
                        hashMap.put("pageName", str);
                        hashMap.put("multiplayer", multiplayer);
                        helper.insertBySQL(hashMap, "pages");
                    }
                    // Reset whether or not a row was stored, so a second PageEnd without a new
                    // PageStart is dropped too.
                    pageStart = 0;
                    break;

                case LevelStart:
                    levelStart = System.currentTimeMillis();
                    break;
                case LevelEnd:
                    levelEnd = System.currentTimeMillis();
                    long l1 = levelEnd - levelStart;
                    Bundle bundle = paramAnonymousMessage.getData();
                    String levelInfo = bundle.getString(PARAMETES_KEY);
                    try {
                        // The payload must be JSON with an integer level and a string desc;
                        // otherwise the parse or getter throws, the trace is printed and no row is
                        // written.
                        JSONObject json1 = new JSONObject(levelInfo);
                        int level = json1.getInt("level");
                        String desc = json1.getString("desc");
                        Map<String, Object> hashMap1 = new HashMap<>();
                        hashMap1.put("duration", l1);
                        hashMap1.put("startTime", levelStart);
                        hashMap1.put("endTime", levelEnd);
                        hashMap1.put("level", level);
                        hashMap1.put("desc", desc);
                        helper.insertBySQL(hashMap1, "level");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Cleared even when parsing failed.
                    levelStart = 0;
                    break;

                case KEYCODE:
                    Instrumentation localInstrumentation = new Instrumentation();
                    localInstrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_8);
                    break;
            }
        }
    };

    public Handler getHandler() {
        return handler;
    }

    public DBHelper helper = null;

    /**
     * Supplies the context used by Matrix.Device and the JavaScript bridge and builds the DBHelper
     * that every insert and query goes through, so it must run before the first upload or end
     * message; calling it again replaces the helper.
     */
    public void setContext(Context context) {
        this.context = context;

        helper = new DBHelper(context);
    }

    /*injection key event*/
    public int LinkState = 0;;

    public int KEYEVENT_keyCode = 0;
    public String KEYEVENT_action = "up";
    public long KEYEVENT_ts = 0l;

    private WebView webView = null;

    public String LuaCallbackKeyEvent;

    /**
     * Prepares a WebView for injectKeyEvent: enables JavaScript, turns off caching and clears the
     * cache, then exposes the bridge under the name onclicklistener that the injected script
     * calls. Call after setContext, since the bridge is built with the current context.
     */
    public void KeyListener(WebView webView) {
        this.webView = webView;

        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.getSettings().setBlockNetworkImage(false);
        this.webView.clearCache(true);
        this.webView.getSettings().setJavaScriptEnabled(true);

        this.webView.addJavascriptInterface(new JavaScriptInterface(context), "onclicklistener");
    }

    private class JavaScriptInterface {
        private Context context;

        public JavaScriptInterface(Context context){
            this.context = context;
        }

        @JavascriptInterface
        public void function(int keycode){
        }
    }

    public void injectKeyEvent(int keycode, String action){

        if (this.webView != null) {
            // Does nothing until KeyListener has stored a WebView. For keycode 23 and action down,
            // the script runs the page's onKeyEvent(23,'down') and passes its result to the
            // bridge's function method.
            String key = "javascript:window.onclicklistener.function(onKeyEvent("+keycode+",'"+action+"'));";
            this.webView.loadUrl(key);
        }
    }

    // 使用device interface对Matrix进行提取数据
    protected String reportLogger() throws JSONException {
        // Builds the upload body: a device object plus one array per table, each row mapped to a
        // JSON object, with ts renamed to eventTime, launchTime or errorTime; an empty table
        // yields an empty array.
        JSONObject finalJson = new JSONObject();

        // device
        Map<String, Object> deviceMap = Matrix.Device(this.context);
        // Identity fields are added on top of the map Matrix.Device returns, overwriting any
        // same-named keys.
        deviceMap.put("gameCode", GameData.gameCode);
        deviceMap.put("userId", GameData.userId);
        finalJson.put("device", new JSONObject(deviceMap));

        // gkv
        String deleteAllKeySQL = String.format("SELECT * FROM %s ;", "GKV");
        List<ContentValues> result = helper.query(deleteAllKeySQL, null, new String[]{"amount", "goldCoin", "propCode", "level", "consumeTime"});
        JSONArray jsonArray = new JSONArray();
        Map<String, Object> hashMap = null;
        for (ContentValues contentValues : result) {
            hashMap = new HashMap<>();
            hashMap.put("amount", contentValues.getAsInteger("amount"));
            hashMap.put("goldCoin", contentValues.getAsInteger("goldCoin"));
            hashMap.put("propCode", contentValues.getAsString("propCode"));
            hashMap.put("level", contentValues.getAsInteger("level"));
            hashMap.put("consumeTime", contentValues.getAsLong("consumeTime"));
            jsonArray.put(new JSONObject(hashMap));
        }
        finalJson.put("gkvList", jsonArray);

        // level
        deleteAllKeySQL = String.format("SELECT * FROM %s ;", "level");
        result = helper.query(deleteAllKeySQL, null, new String[]{"endTime", "startTime", "duration", "level", "desc"});
        jsonArray = new JSONArray();
        for (ContentValues contentValues : result) {
            hashMap = new HashMap<>();
            hashMap.put("level", contentValues.getAsInteger("level"));
            // get keeps the type the column value was read as, whereas the other lists convert
            // with the getAs methods.
            hashMap.put("startTime", contentValues.get("startTime"));
            hashMap.put("endTime", contentValues.get("endTime"));
            hashMap.put("duration", contentValues.get("duration"));
            hashMap.put("desc", contentValues.getAsString("desc"));
            jsonArray.put(new JSONObject(hashMap));
        }
        finalJson.put("levelList", jsonArray);

        // pages
        deleteAllKeySQL = String.format("SELECT * FROM %s ;", "pages");
        result = helper.query(deleteAllKeySQL, null, new String[]{"pageName", "duration", "multiplayer"});
        jsonArray = new JSONArray();
        for (ContentValues contentValues : result) {
            hashMap = new HashMap<>();
            hashMap.put("duration", contentValues.getAsLong("duration"));
            hashMap.put("multiplayer", contentValues.getAsInteger("multiplayer"));
            hashMap.put("pageName", contentValues.getAsString("pageName"));
            jsonArray.put(new JSONObject(hashMap));
        }
        finalJson.put("pageList", jsonArray);

        // event
        deleteAllKeySQL = String.format("SELECT * FROM %s ;", "event");
        result = helper.query(deleteAllKeySQL, null, new String[]{"eventId", "eventName", "quantity", "ts"});
        jsonArray = new JSONArray();
        for (ContentValues contentValues : result) {
            hashMap = new HashMap<>();
            hashMap.put("eventId", contentValues.getAsString("eventId"));
            hashMap.put("eventName", contentValues.getAsString("eventName"));
            hashMap.put("quantity", contentValues.getAsInteger("quantity"));
            hashMap.put("eventTime", contentValues.getAsLong("ts"));
            jsonArray.put(new JSONObject(hashMap));
        }
        finalJson.put("eventList", jsonArray);

        // active
        deleteAllKeySQL = String.format("SELECT * FROM %s ;", "active");
        result = helper.query(deleteAllKeySQL, null, new String[]{"ts"});
        jsonArray = new JSONArray();
        for (ContentValues contentValues : result) {
            hashMap = new HashMap<>();
            hashMap.put("launchTime", contentValues.getAsLong("ts"));
            jsonArray.put(new JSONObject(hashMap));
        }
        finalJson.put("activeList", jsonArray);

        // error
        deleteAllKeySQL = String.format("SELECT * FROM %s ;", "error");
        result = helper.query(deleteAllKeySQL, null, new String[]{"error", "ts", "sdkVersionName", "versionName"});
        jsonArray = new JSONArray();
        for (ContentValues contentValues : result) {
            // Each error row starts from a fresh device map, so every error entry carries the
            // device fields next to the error text.
            hashMap = Matrix.Device(this.context);
            hashMap.put("error", contentValues.getAsString("error"));
            hashMap.put("sdkVersionName", contentValues.getAsString("sdkVersionName"));
            hashMap.put("versionName", contentValues.getAsString("versionName"));
            hashMap.put("errorTime", contentValues.getAsLong("ts"));
            jsonArray.put(new JSONObject(hashMap));
        }
        finalJson.put("errorList", jsonArray);

        deleteAllKeySQL = String.format("SELECT * FROM %s ;", "playerLevel");
        result = helper.query(deleteAllKeySQL, null, new String[]{"playerLevel"});
        // playerLevel is a single object, not an array: each row overwrites the same key, so the
        // last row read wins and an empty table gives {}.
        hashMap = new HashMap<>();
        for (ContentValues contentValues : result) {
            hashMap.put("playerLevel", contentValues.getAsInteger("playerLevel"));
        }
        finalJson.put("playerLevel", new JSONObject(hashMap));

        return finalJson.toString();
    }

    public int getPayResultCode() {
        return payResultCode;
    }

    public void setPayResultCode(int payResultCode) {
        this.payResultCode = payResultCode;
    }

    public static void log(String content) {
        // Logs under the LTGameSDK tag only while the singleton's debug flag is true, which is its
        // default.
        if(ReportPolicy.getInstance().debug){
            Log.d("LTGameSDK", content);
        }
    }
}

/*
 * Runs JavaScript in a page and builds script strings for it. Scripts go either through
 * WebViewApi.evaluateJavascript or through WebView.loadUrl with a "javascript:" URL. getEpgJs
 * routes a call to menuWindow when the page has one. getFireKeyEventJs builds a script that
 * simulates a keydown. The lifecycle methods call the matching Epg.onXxx() function, so the page
 * must define a global Epg object.
 */
package com.torrono.lib.app.compat;

import android.text.TextUtils;
import android.webkit.WebView;

import com.torrono.ott.lib.log.LTLog;

import ott.torrono.ott.lib.web.core.WebViewApi;

public class WebCommonUtil {

    /**
     * 执行HTML原始标准的JS代码
     */
    public static boolean executeOriginalJavaScript(WebViewApi webViewApi, String js) {
        // Logging comes before the check, so rejected calls are logged too, with null printed as
        // "null".
        LTLog.i("webCommonUtil", "js-->" + js);
        if (webViewApi != null && !TextUtils.isEmpty(js)) {
            // true means the script was handed over, not that it ran without error.
            webViewApi.evaluateJavascript(js);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 执行HTML原始标准的JS代码
     */
    public static boolean executeOriginalJavaScript(WebView webView, String js) {
        if (webView != null && !TextUtils.isEmpty(js)) {
            // The prefix is added only when missing: "play()" becomes "javascript:play()", while
            // an already prefixed string is loaded as is.
            if (js.startsWith("javascript:")) {
                webView.loadUrl(js);
            } else {
                webView.loadUrl("javascript:" + js);
            }
            return true;
        }
        return false;
    }

    /**
     * 将JS语句返回一个终端企业JS大厅的JS
     */
    public static String getEpgJs(String js) {
        // Empty, null or already prefixed input is returned unchanged. For example, "play()"
        // becomes "javascript:if(typeof menuWindow ===
        // 'undefined'){play()}else{menuWindow.play()}", so js must also be valid as a member
        // access on menuWindow.
        if (TextUtils.isEmpty(js) || js.startsWith("javascript:")) {
            return js;
        } else {
            return "javascript:if(typeof menuWindow === 'undefined'){" + js + "}else{menuWindow." + js + "}";
        }
    }

    /**
     * 获取直接触发keyCode的键盘事件的JS语句
     */
    private static String getFireKeyEventJs(String keyCode, String valType) {
        // Non-int codes become quoted JS strings: "13" gives keyCode: '13', while the int path
        // gives keyCode: 13.
        if (!"int".equals(valType)) {
            keyCode = "'" + keyCode + "'";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("javascript:");
        builder.append("(function(){");
        // The key goes to menuWindow's document when the page has one, otherwise to the page's own
        // document.
        builder.append("var _document = window.menuWindow ? menuWindow.document : document;");
        // An existing onkeydown handler is called directly with a minimal event object. Otherwise
        // a UIEvents keydown is created, and its keyCode is redefined on the instance, because the
        // built-in property is read-only.
        builder.append("if(_document.onkeydown){");
        builder.append("   _document.onkeydown({keyCode: ").append(keyCode).append(", preventDefault: function(){}});");
        builder.append("}else if(_document.createEvent){");
        builder.append("   var event = _document.createEvent('UIEvents');");
        builder.append("   event.initUIEvent('keydown', true, true, window, 1);");
        builder.append("   delete event.keyCode;");
        builder.append("   Object.defineProperty(event, 'keyCode', {value: ").append(keyCode).append("});");
        builder.append("   _document.dispatchEvent(event);");
        builder.append("}})();");
        return builder.toString();
    }


    /**
     * 获取直接触发keyCode的键盘事件的JS语句
     */
    public static String getFireKeyEventJs(String keyCode) {
        return getFireKeyEventJs(keyCode, "string");
    }


    /**
     * 获取直接触发keyCode的键盘事件的JS语句
     */
    public static String getFireKeyEventJs(int keyCode) {
        // The int becomes text and is tagged "int", so the script gets it unquoted.
        return getFireKeyEventJs(keyCode + "", "int");
    }

    /**
     * 创建
     */
    public static void onCreate(WebViewApi webViewApi) {
        // Like every lifecycle method below, this does nothing for a null api and does not check
        // whether Epg exists in the page.
        if (webViewApi != null) {
            webViewApi.evaluateJavascript("Epg.onCreate();");
        }
    }

    /**
     * 启动开始
     */
    public static void onStart(WebViewApi webViewApi) {
        if (webViewApi != null) {
            webViewApi.evaluateJavascript("Epg.onStart();");
        }
    }

    /**
     * 重新启动
     */
    public static void onRestart(WebViewApi webViewApi) {
        if (webViewApi != null) {
            webViewApi.evaluateJavascript("Epg.onRestart();");
        }
    }

    /**
     * 恢复页面
     */
    public static void onResume(WebViewApi webViewApi) {
        if (webViewApi != null) {
            webViewApi.evaluateJavascript("Epg.onResume();");
        }
    }

    /**
     * 暂停页面
     */
    public static void onPause(WebViewApi webViewApi) {
        if (webViewApi != null) {
            webViewApi.evaluateJavascript("Epg.onPause();");
        }
    }

    /**
     * 停止页面
     */
    public static void onStop(WebViewApi webViewApi) {
        if (webViewApi != null) {
            webViewApi.evaluateJavascript("Epg.onStop();");
        }
    }

    /**
     * 销毁页面
     */
    public static void onDestroy(WebViewApi webViewApi) {
        if (webViewApi != null) {
            webViewApi.evaluateJavascript("Epg.onDestroy();");
        }
    }

    /**
     * 收到新的Intent
     */
    public static void onNewIntent(WebViewApi webViewApi) {
        if (webViewApi != null) {
            webViewApi.evaluateJavascript("Epg.onNewIntent();");
        }
    }

    /**
     * 按下Home键
     */
    public static void onHomePress(WebViewApi webViewApi) {
        if (webViewApi != null) {
            webViewApi.evaluateJavascript("Epg.onHomePress();");
        }
    }
}

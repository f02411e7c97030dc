/*
 * Produces javascript: URLs that replay remote-control keys into a web page. Default snippets are
 * built once from the KEY_ codes. The static, shared JS_METHOD_ fields hold the snippet in use for
 * each key: reset fills them, processJsMethod overrides them key by key from a JSON map, and
 * getJsCodeFromKeyEvent reads one when an Android key goes down. The DEFAULT_ fields sit above the
 * static block, and Java runs static initializers in text order, so they are already built when
 * reset copies them.
 */
package com.torrono.ott.lib.universal.web.interactor;

import android.text.TextUtils;
import android.view.KeyEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class WebKeyEventUtil {

    /**
     * These follow browser keyCode numbering. 0x25 to 0x28 are 37 to 40 for left, up, right and
     * down. 0x0D is 13 for Enter and 0x08 is 8 for Backspace. 0x21 and 0x22 are 33 and 34 for Page
     * Up and Page Down.
     */
    public static final int KEY_LEFT = 0x25;
    public static final int KEY_UP = 0x26;
    public static final int KEY_RIGHT = 0x27;
    public static final int KEY_DOWN = 0x28;
    public static final int KEY_ENTER = 0x0D;
    public static final int KEY_BACK = 0x08;
    public static final int KEY_PAGE_UP = 0x21;
    public static final int KEY_PAGE_DOWN = 0x22;
    public static final int KEY_PLAY_PAUSE = 0x107;
    public static final int KEY_FAST_FORWARD = 0x108;
    public static final int KEY_FAST_REWIND = 0x109;

    /**
     * Set by processJsMethod from a non-empty "url" entry and cleared by reset.
     */
    public static String LT_EPG_URL;

    /**
     * Within this class, only reset writes this field, setting it to null.
     */
    public static String ORDER_RESULT_CONTENT;

    /**
     * The int overload puts the code into the script as a bare number, so the page sees keyCode 37
     * for left.
     */
    public static final String DEFAULT_JS_METHOD_LEFT = getFireKeyEventJs(KEY_LEFT);
    public static final String DEFAULT_JS_METHOD_UP = getFireKeyEventJs(KEY_UP);
    public static final String DEFAULT_JS_METHOD_RIGHT = getFireKeyEventJs(KEY_RIGHT);
    public static final String DEFAULT_JS_METHOD_DOWN = getFireKeyEventJs(KEY_DOWN);
    public static final String DEFAULT_JS_METHOD_OK = getFireKeyEventJs(KEY_ENTER);
    public static final String DEFAULT_JS_METHOD_BACK = getFireKeyEventJs(KEY_BACK);
    public static final String DEFAULT_JS_METHOD_PAGE_UP = getFireKeyEventJs(KEY_PAGE_UP);
    public static final String DEFAULT_JS_METHOD_PAGE_DOWN = getFireKeyEventJs(KEY_PAGE_DOWN);
    public static final String DEFAULT_JS_METHOD_PLAY_PAUSE = getFireKeyEventJs(KEY_PLAY_PAUSE);
    public static final String DEFAULT_JS_METHOD_STOP = getFireKeyEventJs("还不知道键值");
    public static final String DEFAULT_JS_METHOD_FAST_FORWARD = getFireKeyEventJs(KEY_FAST_FORWARD);
    public static final String DEFAULT_JS_METHOD_FAST_REWIND = getFireKeyEventJs(KEY_FAST_REWIND);
    /**
     * The String overload wraps the value in single quotes, so here the page gets the text
     * 'EVENT_MENU' as keyCode, not a number.
     */
    public static final String DEFAULT_JS_METHOD_MENU = getFireKeyEventJs("EVENT_MENU");
    public static final String DEFAULT_JS_METHOD_HOME = getFireKeyEventJs("EVENT_HOME");


    /**
     * Snippets in use for each key. They equal the defaults after reset, are replaced one key at a
     * time by processJsMethod, and are read by getJsCodeFromKeyEvent.
     */
    public static String JS_METHOD_LEFT;
    public static String JS_METHOD_UP;
    public static String JS_METHOD_RIGHT;
    public static String JS_METHOD_DOWN;
    public static String JS_METHOD_OK;
    public static String JS_METHOD_BACK;
    public static String JS_METHOD_PAGE_UP;
    /**
     * Spelled PAGE_DWON. It holds the page-down snippet returned for KEYCODE_PAGE_DOWN.
     */
    public static String JS_METHOD_PAGE_DWON;
    public static String JS_METHOD_MEDIA_PLAY_PAUSE;
    public static String JS_METHOD_MEDIA_STOP;
    public static String JS_METHOD_MEDIA_FAST_FORWARD;
    public static String JS_METHOD_MEDIA_REWIND;
    public static String JS_METHOD_MENU;
    public static String JS_METHOD_HOME;

    static {
        reset();
    }

    /**
     * Restores all fourteen JS_METHOD_ fields to their defaults and nulls LT_EPG_URL and
     * ORDER_RESULT_CONTENT. Rewind takes DEFAULT_JS_METHOD_FAST_REWIND.
     */
    public static void reset() {
        JS_METHOD_LEFT = DEFAULT_JS_METHOD_LEFT;
        JS_METHOD_UP = DEFAULT_JS_METHOD_UP;
        JS_METHOD_RIGHT = DEFAULT_JS_METHOD_RIGHT;
        JS_METHOD_DOWN = DEFAULT_JS_METHOD_DOWN;
        JS_METHOD_OK = DEFAULT_JS_METHOD_OK;
        JS_METHOD_BACK = DEFAULT_JS_METHOD_BACK;
        JS_METHOD_HOME = DEFAULT_JS_METHOD_HOME;
        JS_METHOD_MENU = DEFAULT_JS_METHOD_MENU;
        JS_METHOD_PAGE_UP = DEFAULT_JS_METHOD_PAGE_UP;
        JS_METHOD_PAGE_DWON = DEFAULT_JS_METHOD_PAGE_DOWN;
        JS_METHOD_MEDIA_PLAY_PAUSE = DEFAULT_JS_METHOD_PLAY_PAUSE;
        JS_METHOD_MEDIA_STOP = DEFAULT_JS_METHOD_STOP;
        JS_METHOD_MEDIA_REWIND = DEFAULT_JS_METHOD_FAST_REWIND;
        JS_METHOD_MEDIA_FAST_FORWARD = DEFAULT_JS_METHOD_FAST_FORWARD;

        LT_EPG_URL = null;

        ORDER_RESULT_CONTENT = null;
    }

    /**
     * Returns 0 if the text parses and -1 if it does not. Only the JSONObject constructor can
     * throw here, because optString gives "" for a missing key, so bad JSON changes nothing. A
     * missing or empty key keeps the current snippet. For example, {"up":"moveUp()"} sets
     * JS_METHOD_UP to javascript:if(typeof menuWindow ===
     * 'undefined'){moveUp()}else{menuWindow.moveUp()} and leaves every other key alone.
     */
    public static int processJsMethod(String jsMapJson) {
        int result = 0;
        try {
            JSONObject json = new JSONObject(jsMapJson);
            if (!TextUtils.isEmpty(json.optString("url"))) {
                LT_EPG_URL = json.optString("url");
            }
            if (!TextUtils.isEmpty(getEpgJs(json.optString("up")))) {
                JS_METHOD_UP = getEpgJs(json.optString("up"));
            }
            if (!TextUtils.isEmpty(getEpgJs(json.optString("down")))) {
                JS_METHOD_DOWN = getEpgJs(json.optString("down"));
            }
            if (!TextUtils.isEmpty(getEpgJs(json.optString("left")))) {
                JS_METHOD_LEFT = getEpgJs(json.optString("left"));
            }
            if (!TextUtils.isEmpty(getEpgJs(json.optString("right")))) {
                JS_METHOD_RIGHT = getEpgJs(json.optString("right"));
            }
            if (!TextUtils.isEmpty(getEpgJs(json.optString("ok")))) {
                JS_METHOD_OK = getEpgJs(json.optString("ok"));
            }
            if (!TextUtils.isEmpty(getEpgJs(json.optString("back")))) {
                JS_METHOD_BACK = getEpgJs(json.optString("back"));
            }
            if (!TextUtils.isEmpty(getEpgJs(json.optString("home")))) {
                JS_METHOD_HOME = getEpgJs(json.optString("home"));
            }
            if (!TextUtils.isEmpty(getEpgJs(json.optString("menu")))) {
                JS_METHOD_MENU = getEpgJs(json.optString("menu"));
            }
            if (!TextUtils.isEmpty(getEpgJs(json.optString("page_up")))) {
                JS_METHOD_PAGE_UP = getEpgJs(json.optString("page_up"));
            }
            if (!TextUtils.isEmpty(getEpgJs(json.optString("page_down")))) {
                JS_METHOD_PAGE_DWON = getEpgJs(json.optString("page_down"));
            }
            if (!TextUtils.isEmpty(getEpgJs(json.optString("play_pause")))) {
                JS_METHOD_MEDIA_PLAY_PAUSE = getEpgJs(json.optString("play_pause"));
            }
            if (!TextUtils.isEmpty(getEpgJs(json.optString("stop")))) {
                JS_METHOD_MEDIA_STOP = getEpgJs(json.optString("stop"));
            }
            if (!TextUtils.isEmpty(getEpgJs(json.optString("rewind")))) {
                JS_METHOD_MEDIA_REWIND = getEpgJs(json.optString("rewind"));
            }
            if (!TextUtils.isEmpty(getEpgJs(json.optString("fast_forward")))) {
                JS_METHOD_MEDIA_FAST_FORWARD = getEpgJs(json.optString("fast_forward"));
            }

        } catch (JSONException e) {
            result = -1;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Null, empty, or text that already starts with "javascript:" comes back unchanged. Anything
     * else is wrapped so it runs as given when menuWindow is undefined, and with "menuWindow." in
     * front otherwise. The text must therefore work both as a plain call and as a member call,
     * such as doBack().
     */
    public static String getEpgJs(String js) {
        if (!TextUtils.isEmpty(js)) {
            if (!js.startsWith("javascript:")) {
                return "javascript:if(typeof menuWindow === 'undefined'){" + js + "}else{menuWindow." + js + "}";
            }
        }
        return js;
    }

    /**
     * Hands the code to the page's Epg.fireKeyEvent as an 'EVENT_OTT_KEY' keydown. For 37 the
     * script ends with 'EVENT_OTT_KEY', 37);.
     */
    public static String getFireVirtualKeyEventJs(int keyCode) {
        return "javascript:Epg.fireKeyEvent(document, 'keydown', 'EVENT_OTT_KEY', " + keyCode + ");";
    }


    /**
     * A valueType of "int" leaves the value bare. Any other type puts it inside single quotes
     * without escaping, so the value must not contain a single quote.
     */
    private static String getFireKeyEventJs(String value, String valueType) {
        // Passes the key code to the onkeydown handler of the menu window's document, or of the page's document
        if (!"int".equals(valueType)) {
            value = "'" + value + "'";
        }
        // Targets menuWindow's document when menuWindow exists. If that document has an onkeydown
        // handler, it is called directly with a stub event. Otherwise a keydown UIEvent is built,
        // its keyCode is removed and redefined as the value, and the event is dispatched. If
        // neither is available, nothing happens.
        return "javascript:" +
                "(function(){" +
                "var _document = window.menuWindow ? menuWindow.document : document;" +
                "" +
                "if(_document.onkeydown){" +
                "   _document.onkeydown({keyCode: " + value + ", preventDefault: function(){}});" +
                "}else if(_document.createEvent){" +
                "   var event = _document.createEvent('UIEvents');" +
                "   event.initUIEvent('keydown', true, true, window, 1);" +
                "   delete event.keyCode;" +
                "" +
                "   Object.defineProperty(event, 'keyCode', {value: " + value + "});" +
                "   _document.dispatchEvent(event);" +
                "}" +
                "})();";
    }

    public static String getFireKeyEventJs(String value) {
        return getFireKeyEventJs(value, "string");
    }

    public static String getFireKeyEventJs(int value) {
        return getFireKeyEventJs(value + "", "int");
    }

    /**
     * Returns null for a null event, any action other than ACTION_DOWN, handleKeyCode true, or an
     * unmapped key, so each press gives at most one snippet, on key-down. Enter and DPAD center
     * both give JS_METHOD_OK.
     */
    public static String getJsCodeFromKeyEvent(int keyCode, KeyEvent event, boolean handleKeyCode) {
        String jsCode = null;
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!handleKeyCode) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    jsCode = JS_METHOD_BACK;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    jsCode = JS_METHOD_LEFT;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    jsCode = JS_METHOD_UP;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    jsCode = JS_METHOD_RIGHT;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    jsCode = JS_METHOD_DOWN;
                } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    jsCode = JS_METHOD_OK;
                } else if (keyCode == KeyEvent.KEYCODE_HOME) {
                    jsCode = JS_METHOD_HOME;
                } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                    jsCode = JS_METHOD_MENU;
                } else if (keyCode == KeyEvent.KEYCODE_PAGE_UP) {
                    jsCode = JS_METHOD_PAGE_UP;
                } else if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
                    jsCode = JS_METHOD_PAGE_DWON;
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                    jsCode = JS_METHOD_MEDIA_PLAY_PAUSE;
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                    jsCode = JS_METHOD_MEDIA_FAST_FORWARD;
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                    jsCode = JS_METHOD_MEDIA_REWIND;
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
                    jsCode = JS_METHOD_MEDIA_STOP;
                }
            }
        }
        return jsCode;
    }

}

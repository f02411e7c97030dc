/*
 * Exposes a message-connection client to page scripts: scripts connect with a host and port, send
 * requests and notifications, subscribe to routes and disconnect. The client lives in
 * mPomeloOption, filled by the IM injection in the constructor, and each bridge method does
 * nothing while it is null. init and request report malformed JSON back to the script through the
 * callback with code 1001. Whenever the activity or the callback changes, the old instance is
 * disconnected and a new one replaces it.
 */
package com.torrono.lib.app.compat;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.torrono.ott.lib.im.interfaces.IMessage;
import com.torrono.ott.lib.im.interfaces.IMessageCallback;
import com.torrono.ott.lib.injection.annotation.Inject;
import com.torrono.ott.lib.injection.annotation.InjectTarget;
import com.torrono.ott.lib.injection.annotation.InjectType;
import com.torrono.ott.lib.injection.api.Injection;
import com.torrono.ott.lib.log.LTLog;

import org.json.JSONException;
import org.json.JSONObject;

public class JsPomelo {
    private static final String TAG = "JsPomelo";

    private static JsPomelo mInstance;
    private Activity mAct;
    private IMessageCallback mCallback;
    /**
     * Public so the injection code can assign it, and it stays null if injection supplies nothing.
     */
    @Inject(injectTarget = InjectTarget.IM, injectType = InjectType.NATIVE)
    public IMessage mPomeloOption;

    private JsPomelo(Activity activity, IMessageCallback messageCallback) {
        mAct = activity;
        mCallback = messageCallback;
        // Runs in the constructor so the client exists before any bridge call.
        Injection.injectIM(this, mAct, mCallback);
    }

    public static JsPomelo getInstance(Activity activity,
                                       IMessageCallback messageCallback) {
        // Compares by reference, so a new callback object, even an equivalent one, disconnects the
        // current client and builds a fresh one.
        if (mInstance == null || mInstance.mAct != activity
                || mInstance.mCallback != messageCallback) {
            synchronized (JsPomelo.class) {
                if (mInstance == null || mInstance.mAct != activity
                        || mInstance.mCallback != messageCallback) {
                    if (mInstance != null) {
                        mInstance.disConnect();
                    }
                    mInstance = new JsPomelo(activity, messageCallback);
                }
            }
        }
        return mInstance;
    }

    /**
     * 初始化推送
     * @param config config
     * @param sCBId successCallback
     * @param fCBId failCallback
     */
    @JavascriptInterface
    public void init(String config, int sCBId, int fCBId) {
        // Without a client this returns silently, and neither callback id is called.
        if (mPomeloOption != null) {
            try {
                JSONObject object = new JSONObject(config);
                // Both keys are required: a missing host or a non-integer port throws
                // JSONException, just as malformed text does.
                String host = object.getString("host");
                int port = object.getInt("port");
                mPomeloOption.initConnect(host, port, sCBId, fCBId);
                LTLog.d(TAG, ">>> 初始化config:" + config
                        + "sCbid:" + sCBId + "fCbid:" + fCBId);
            } catch (JSONException e) {
                // For config {} the fail callback gets {"error":"config={} is not a valid
                // config","code":1001}; quote escapes the config text so the message stays valid
                // JSON.
                String errorMsg = "{\"error\":" + JSONObject.quote("config=" + config + " is not a valid config") + ",\"code\":1001}";
                mCallback.pomeloCallback(fCBId, errorMsg);
                e.printStackTrace();
            }
        }
    }

    /**
     * 请求服务(即响应对端请求并请求对端服务请求)
     * @param route route
     * @param msg 参数
     * @param cbid callbackId
     */
    @JavascriptInterface
    public void request(String route, String msg, int cbid) {
        if (mPomeloOption != null) {
            try {
                // msg must be JSON object text; an array or a plain string fails here, and the
                // error goes to cbid.
                JSONObject j = new JSONObject(msg);
                mPomeloOption.request(route, j, cbid);
                LTLog.d(TAG, ">>> 请求服务route:" + route
                        + "msg:" + msg
                        + "cbid:" + cbid);
            } catch (JSONException e) {
                String errorMsg = "{\"error\":" + JSONObject.quote("msg=" + msg + " type is not JSONObject") + ",\"code\":1001}";
                mCallback.pomeloCallback(cbid, errorMsg);
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送通知
     * @param route route
     * @param msg 参数
     */
    @JavascriptInterface
    public void inform(String route, String msg) {
        if (mPomeloOption != null) {
            try {
                JSONObject j = new JSONObject(msg);
                mPomeloOption.inform(route, j);
                LTLog.d(TAG, ">>> 发送notify"
                        + "route:" + route
                        + "json:" + msg);
            } catch (JSONException e) {
                // Unlike request, a bad msg only prints the stack trace, and the script gets no
                // callback.
                e.printStackTrace();
            }
        }
    }

    /**
     * 对服务端的推送作出响应
     * @param route route
     * @param cbid 标识
     */
    @JavascriptInterface
    public void on(String route, int cbid) {
        if (mPomeloOption != null) {
            mPomeloOption.on(route, cbid);
            LTLog.d(TAG, ">>> 对服务端的推送作出响应"
                    + "route:" + route
                    + "cbid:" + cbid);
        }
    }

    /**
     * 判断当前是否与服务器连接成功
     * @return boolean
     */
    @JavascriptInterface
    public boolean isConnected() {
        boolean isConnect = false;
        // Also false when no client was injected.
        if (mPomeloOption != null && mPomeloOption.isConnected()) {
            isConnect = true;
        }
        LTLog.d(TAG, ">>> 判断当前是否与服务器连接成功:" + isConnect);
        return isConnect;
    }

    /**
     * 断开连接
     */
    @JavascriptInterface
    public void disConnect() {
        // getInstance also calls this on the instance it replaces.
        if (mPomeloOption != null) {
            mPomeloOption.disconnect();
            LTLog.d(TAG, ">>> 断开连接 ");
        }
    }

    @JavascriptInterface
    public void resetListeners() {
        if (mPomeloOption != null) {
            mPomeloOption.releaseListener();
            LTLog.d(TAG, ">>> 重置监听器 ");
        }
    }
}

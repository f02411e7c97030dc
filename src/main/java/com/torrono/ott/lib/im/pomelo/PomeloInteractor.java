/*
 * Exposes one process-wide messaging object to WebView JavaScript. It turns the string arguments
 * into JSON and forwards each call to the single PomeloOption built in the constructor. Results go
 * back only through the IMessageCallback given to the first getInstance call, keyed by the int ids
 * the caller supplies. JSON parse failures in init and request are reported to the error id or
 * request id. The JSONObject overloads and the older method names forward directly and carry no
 * JavascriptInterface annotation, so page scripts cannot call them.
 */
package com.torrono.ott.lib.im.pomelo;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.torrono.ott.lib.im.interfaces.IMessage;
import com.torrono.ott.lib.im.interfaces.IMessageCallback;
import com.torrono.ott.lib.log.LTLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc IMessage对外输出类
 */

public class PomeloInteractor implements IMessage {
    private static final String TAG = PomeloInteractor.class.getSimpleName();

    /**
     * Created lazily by getInstance and never replaced afterwards, so the context and callback of
     * the first call stay in use for the life of the process.
     */
    private static PomeloInteractor mInstance;
    private Context mContext;
    private PomeloOption mPomeloOption;

    /**
     * This logging default is overwritten in the constructor, so every report reaches the callback
     * passed to getInstance.
     */
    private IMessageCallback mCallback = new IMessageCallback() {
        @Override
        public void pomeloCallback(int cbid, String data) {
            LTLog.d(TAG, ">>> pomelo回调cbid:" + cbid + "data:" + data);
        }
    };

    private PomeloInteractor(Context context, IMessageCallback imbCallback) {
        mContext = context;
        mCallback = imbCallback;

        mPomeloOption = new PomeloOption(mContext, imbCallback);
    }

    /**
     * Uses double-checked locking: later calls return the existing instance and ignore their
     * arguments.
     */
    public static PomeloInteractor getInstance(Context context, IMessageCallback imbCallback) {

        if (null == mInstance) {
            synchronized (PomeloInteractor.class) {
                if (null == mInstance) {
                    mInstance = new PomeloInteractor(context, imbCallback);
                }
            }
        }
        return mInstance;
    }

    /**
     * 与服务器建立连接
     *
     * @param options   主机及端口，json串，示例：'{"host":"10.1.10.254","port":"3010"}'
     * @param successCb 成功的回调函数ID
     * @param errorCb   错误的回调函数ID
     */
    @JavascriptInterface
    @Override
    public void init(String options, int successCb, int errorCb) {
        if (mPomeloOption != null) {
            try {
                // A parse failure or a missing host or port is reported to errorCb.
                JSONObject jsonMessage = new JSONObject(options);

                String host = jsonMessage.getString("host");
                int port = jsonMessage.getInt("port");

                mPomeloOption.initConnect(host, port, successCb, errorCb);
            } catch (JSONException e) {
                // quote escapes the echoed options so the reply stays valid JSON; for example,
                // options abc gives {"error":"options=abc is not a valid host/port
                // JSONObject","code":1001}.
                mCallback.pomeloCallback(errorCb, "{\"error\":" + JSONObject.quote("options=" + options + " is not a valid host/port JSONObject") + ",\"code\":1001}");
                e.printStackTrace();
            }
        }
    }

    /**
     * 向服务器发送请求
     *
     * @param route 请求服务器的方法路由，如 connector.entryHandler.entry
     * @param msg   请求服务器的消息体，json格式传入发送的内部参数，如'{"name": "abc"}'
     * @param cbid  请求的回调函数ID
     */
    @JavascriptInterface
    @Override
    public void request(String route, String msg, int cbid) {
        if (mPomeloOption != null) {
            try {
                JSONObject jsonMessage = new JSONObject(msg);
                mPomeloOption.request(route, jsonMessage, cbid);
            } catch (JSONException e) {
                // Unlike init, this failure text is plain rather than JSON, and it goes to the
                // same id that a server reply would use.
                mCallback.pomeloCallback(cbid, "msg=" + msg + " type is not JSONObject");
                e.printStackTrace();
            }

        }
    }

    /**
     * 向服务器发送消息
     *
     * @param route 请求服务器的方法路由，如 connector.entryHandler.entry
     * @param msg   请求服务器的消息体，json格式传入发送的内部参数，如'{"name": "abc"}'
     */
    @JavascriptInterface
    @Override
    public void inform(String route, String msg) {
        if (mPomeloOption != null) {
            try {
                JSONObject jsonMessage = new JSONObject(msg);
                mPomeloOption.inform(route, jsonMessage);
            } catch (JSONException e) {
                // inform has no callback id, so a malformed msg is only printed and nothing is
                // sent.
                e.printStackTrace();
            }
        }
    }

    /**
     * 事件监听回馈函数
     *
     * @param event 监听的事件名称
     * @param cbid  监听的回调函数ID
     */
    @JavascriptInterface
    @Override
    public void on(String event, int cbid) {
        if (mPomeloOption != null) {
            // Registration only takes effect while PomeloOption holds a client, so this must
            // follow a successful init.
            mPomeloOption.on(event, cbid);
        }
    }

    /**
     * 是否连接上服务器
     *
     * @return 布尔类型true/false
     */
    @JavascriptInterface
    @Override
    public boolean isConnected() {
        // True only after PomeloOption has seen a handshake or connect event and still holds a
        // client.
        return (mPomeloOption != null) && mPomeloOption.isConnected();
    }

    /**
     * 断开连接
     */
    @JavascriptInterface
    @Override
    public void disConnect() {
        if (mPomeloOption != null) {
            // Both disconnect names end in PomeloOption.disconnect, which saves the client's
            // listeners and then drops the client.
            mPomeloOption.disconnect();
        }
    }

    /**
     * 重置所有监听器
     */
    @JavascriptInterface
    @Override
    public void resetListeners() {
        if (mPomeloOption != null) {
            // Empties the live client's listener map; it does nothing before a connection has been
            // started.
            mPomeloOption.releaseListener();
        }
    }

    @SuppressWarnings({"deprecation", "DeprecatedIsStillUsed"})
    @Deprecated
    @Override
    public void initConnect(String host, int port, int successCbid, int failCbid) {
        if (mPomeloOption != null) {
            mPomeloOption.initConnect(host, port, successCbid, failCbid);
        }
    }

    @Deprecated
    @Override
    public void request(String route, JSONObject msg, int cbid) {
        if (mPomeloOption != null) {
            mPomeloOption.request(route, msg, cbid);
        }
    }

    @Deprecated
    @Override
    public void inform(String route, JSONObject data) {
        if (mPomeloOption != null) {
            mPomeloOption.inform(route, data);
        }
    }

    @Deprecated
    @Override
    public void disconnect() {
        if (mPomeloOption != null) {
            mPomeloOption.disconnect();
        }
    }

    @Deprecated
    @Override
    public void releaseListener() {
        if (mPomeloOption != null) {
            mPomeloOption.releaseListener();
        }
    }
}

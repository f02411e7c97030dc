package com.torrono.ott.lib.im.pomelo;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.e.a.c.PomeloPacket;
import com.e.a.e.OnCloseListener;
import com.e.a.e.OnDataListener;
import com.e.a.e.OnErrorListener;
import com.e.a.e.OnHandshakeListener;
import com.e.a.e.PomeloClient;
import com.torrono.ott.lib.im.interfaces.IMessage;
import com.torrono.ott.lib.im.interfaces.IMessageCallback;
import com.torrono.ott.lib.im.pomelo.base.DataEvent;
import com.torrono.ott.lib.im.pomelo.base.DataListener;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.java_websocket.drafts.Draft_6455;
import org.json.JSONObject;

/**
 * Wraps one PomeloClient websocket. Every connection event reports to the success and failure ids
 * from the most recent accepted initConnect.
 */
public class PomeloOption implements IMessage {

    private Context mAct;
    private PomeloClient mClient;
    //    断开连接时保存的监听者 <事件route，监听器列表>
    private Map<String, List<DataListener>> listeners;

    /**
     * Set once in the constructor; every result leaves through it, keyed by a caller-supplied id.
     */
    private IMessageCallback mCallback;

    /**
     * Changed only by connection events; initConnect and disconnect leave it as it is, which is
     * why isConnected also tests mClient.
     */
    private String mState;
    /**
     * mScbid and mFcbid hold the connection success and failure ids, and they are replaced only
     * when initConnect passes its connected check.
     */
    private int mScbid;
    private int mFcbid;
    private int mPort;

    /**
     * Matched against msg.what in mHandler.
     */
    private static final int STATUS_ERROR = 0x001f;
    private static final int STATUS_MESSAGE = 0x0015;
    private static final int STATUS_CONNECT = 0x000b;
    private static final int STATUS_CLOSE = 0x000a;

    public static final String STATE_CONNECTED = "connected";
    public static final String STATE_CONNECTING = "connecting";
    public static final String STATE_DISCONNECTED = "disconnected";

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * messages the client posts are handled on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.i("info", "connect callback-->" + msg.what);
            Log.i("PomeloClient", "time->handlerMessageTop1:" + System.currentTimeMillis());

            switch (msg.what) {
                case STATUS_CONNECT:
                    Log.i("PomeloClient", "time->handlerMessageTop:" + System.currentTimeMillis());
                    mState = STATE_CONNECTED;
                    // The success payload is the literal text null.
                    mCallback.pomeloCallback(mScbid, "null");
                    Log.i("PomeloClient", "time->handlerMessage:" + System.currentTimeMillis());

                    break;
                // A close message changes nothing here; closes are reported through
                // onCloseHandler.
                case STATUS_CLOSE:

                    break;
                case STATUS_ERROR:
                    mState = STATE_DISCONNECTED;
                    // msg.obj is turned into text and quoted into an error object with code 1001.
                    mCallback.pomeloCallback(mFcbid, "{\"error\":" + JSONObject.quote("connect error:" + msg.obj.toString()) + ",\"code\":1001}");
                    break;
                // Reports success to mScbid like STATUS_CONNECT but leaves mState alone, so
                // isConnected does not change.
                case 12355:
                    mCallback.pomeloCallback(mScbid, "null");

                    break;
            }
        }

    };
    private OnHandshakeListener onHandshakeSuccessHandler = new OnHandshakeListener() {
        @Override
        public void onSuccess(PomeloClient client, JSONObject message) {
            Log.i("PomeloClient", "time->handlerMessageTop:" + System.currentTimeMillis());

            // A completed handshake alone marks the connection as up.
            mState = STATE_CONNECTED;
            mCallback.pomeloCallback(mScbid, "null");
        }
    };
    private OnCloseListener onCloseHandler = new OnCloseListener() {
        @Override
        public void onClose(int code, String reason, boolean remote) {
            mState = STATE_DISCONNECTED;
            // Unlike the error paths, the close code itself becomes the code field; for example,
            // code 1000 with reason bye gives {"error":"connect Close:bye","code":1000}.
            mCallback.pomeloCallback(mFcbid, "{\"error\":" + JSONObject.quote("connect Close:" + reason.toString()) + ",\"code\":" + code + "}");
        }
    };
    private OnErrorListener onErrorHandler = new OnErrorListener() {
        @Override
        public void onError(Exception error) {
            mState = STATE_DISCONNECTED;
            mCallback.pomeloCallback(mFcbid, "{\"error\":" + JSONObject.quote("connect error:" + error.getMessage()) + ",\"code\":1001}");
        }
    };

    public PomeloOption(Context context, IMessageCallback imbCallback) {
        mAct = context;
        mCallback = imbCallback;
    }

    @Override
    public void initConnect(String url, int port, int successCb, int errorCb) {
        // The ids are stored only after the connected check. A rejected repeat call keeps the
        // current connection's ids.
        mPort = port;
        // A repeat call while connected only reports to the new errorCb and leaves the current
        // client running.
        if (isConnected()) {
            Log.i("info", "当前已经连接上服务器，无需重复连接！");
            mCallback.pomeloCallback(errorCb, "{\"error\":\"您已连接上服务器，无需重复连接！\",\"code\":1001}");
        } else {
            mScbid = successCb;
            mFcbid = errorCb;
            // An int turned into text is never empty, so only a null or empty url reaches the else
            // branch.
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(port + "")) {
                String address = String.format("ws://%s:%s", url, port);
                Log.i("info", "address-->" + address);
                Draft_6455 option = new Draft_6455();

                try {
                    URI uri = new URI(address);
                    Log.i("info", "uri-->" + uri);

                    // The old client is shut down before its reference is overwritten.
                    if (mClient != null) {
                        mClient.disconnect();
                    }
                    mClient = new PomeloClient(uri, option, mHandler);

                    Log.i("PomeloClient", "time->connect:" + System.currentTimeMillis());

                    // The listeners are attached before connect so that events from this
                    // connection attempt reach them.
                    mClient.setHandshakeListener(onHandshakeSuccessHandler);
                    mClient.setCloseListener(onCloseHandler);
                    mClient.setErrorListener(onErrorHandler);
                    mClient.connect();
                } catch (URISyntaxException e) {
                    Log.i("info", "URISyntaxException-->" + e.getMessage());
                    e.printStackTrace();
                    // A malformed host string is reported to this call's errorCb, which is also
                    // already stored in mFcbid.
                    mCallback.pomeloCallback(errorCb, "{\"error\":\"URISyntaxException！\",\"code\":1001}");
                }
            } else {
                mCallback.pomeloCallback(errorCb, "{\"error\":\"IP and Port 不能为空！\",\"code\":1001}");
            }
        }
    }

    @Override
    public void request(final String route, JSONObject msg, final int cbid) {
        Log.i("pomeloOption", "pomeloOption request-->" + "route：" + route + ",msg: " + msg + "," +
                "cbid: " + cbid);
        // With no client the request is only logged, and cbid never receives a reply.
        if (mClient == null) {
            Log.i("info", "PomeloOption class request--> mClient is null");
        } else {
            // The anonymous listener captures cbid, so the server's reply is routed to this
            // request's id.
            mClient.emit(
                    route,
                    msg.toString(),
                    new OnDataListener() {

                        @Override
                        public void onData(PomeloPacket.Data message) {
                            if (mCallback != null) {
                                Log.i("PomeloClient", "time->onDataOption:" +
                                        System.currentTimeMillis());

                                Log.i("pomeloOption", "pomeloOption message-->" + message.getData());
                                // The reply body is forwarded as its string form.
                                mCallback.pomeloCallback(cbid, message == null ? "null" : message.getData().toString());
                            }
                        }
                    });
        }

    }

    @Override
    public void inform(String route, JSONObject data) {
        if (mClient != null)
            mClient.inform(route, data);
        else {
            // With no client the inform is only logged.
            Log.i("info", "PomeloOption class inform--> mClient is null");
        }
    }

    @Override
    public void on(final String route, final int cbid) {
        if (mClient != null) {
            // Removing the route's existing entry discards listeners registered for it earlier,
            // before the new one is added.
            if (mClient.getListeners() != null)
                if (mClient.getListeners().get(route) != null) {
                    Log.i("space", "route=" + route + "的监听已经存在，删除旧的监听");
                    mClient.getListeners().remove(route);
                }

            mClient.addListener(route, new DataListener() {

                @Override
                public void receiveData(DataEvent event) {
                    Log.i("space", "PomeloOption receiveData--> mCallback in route=" + route + "" +
                            " cbid=" + cbid);
                    JSONObject msg = event.getMessage();
                    if (mCallback != null) {
                        Log.i("info", "on msg-->" + msg);
                        Log.i("PomeloClient", "time->receiveDataOption:" + System.currentTimeMillis());
                        // A missing event message is reported as the text null.
                        mCallback.pomeloCallback(cbid, msg == null ? "null" : msg.toString());
                    } else {
                        Log.i("info", "PomeloOption class on--> mCallback is null");
                    }
                }
            });

        } else {
            // Without a client the listener is not registered at all, so on must be called after
            // initConnect has created a client.
            Log.i("info", "PomeloOption class on--> mClient is null");

        }
    }

    /**
     * The string overloads do nothing; PomeloInteractor parses the strings and calls the
     * JSONObject versions.
     */
    @Override
    public void request(String route, String msg, int cbid) {

    }

    @Override
    public void inform(String route, String msg) {

    }

    @Override
    public boolean isConnected() {
        // mClient is nulled by disconnect while mState is not, so both conditions are needed.
        return mClient != null && STATE_CONNECTED.equals(mState);
    }

    @Override
    public void disconnect() {
        if (mClient != null) {
            Log.i("space", "调用了disconnect()");
            // Saves the client's listener map into listeners, then drops the client so that
            // isConnected returns false.
            listeners = mClient.getListeners();
            mClient.disconnect();
            mClient = null;
        }
    }

    @Override
    public void disConnect() {
        // Same steps as disconnect.
        if (mClient != null) {
            Log.i("space", "调用了disconnect()");
            listeners = mClient.getListeners();
            mClient.disconnect();
            mClient = null;
        }
    }

    @Override
    public void releaseListener() {
        if (mClient != null) {
            // Gives the live client a fresh empty map and clears the saved one; with no client,
            // neither is touched.
            mClient.setListeners(new HashMap<String, List<DataListener>>());
            listeners = null;
        }
    }

    @Override
    public void init(String options, int successCb, int errorCb) {

    }

    @Override
    public void resetListeners() {
    }
}

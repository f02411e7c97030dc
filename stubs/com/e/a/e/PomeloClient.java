/*
 * Stand-in: com.e.a.e.PomeloClient, the client of the Pomelo websocket client library
 * (obfuscated, no served artifact), written from its caller PomeloOption over Java-WebSocket.
 * It speaks the Pomelo protocol of com.e.a.c: handshake, handshake ack, heartbeats at the
 * interval the server gives, requests (emit) answered by id, notifies (inform), and messages
 * without a waiting id handed to the listeners of their route. Listeners run on the Handler.
 */
package com.e.a.e;

import android.os.Handler;
import android.util.Log;

import com.e.a.a.CodecException;
import com.e.a.c.MessageCodec;
import com.e.a.c.PacketUtil;
import com.e.a.c.PomeloPacket;
import com.torrono.ott.lib.im.pomelo.base.DataEvent;
import com.torrono.ott.lib.im.pomelo.base.DataListener;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class PomeloClient extends WebSocketClient {
    private static final String TAG = "PomeloClient";
    private static final int PKG_HANDSHAKE = 1;
    private static final int PKG_HANDSHAKE_ACK = 2;
    private static final int PKG_HEARTBEAT = 3;
    private static final int PKG_DATA = 4;
    private static final String HANDSHAKE =
            "{\"sys\":{\"type\":\"java-websocket\",\"version\":\"0.0.1\"},\"user\":{}}";

    private final Handler mHandler;
    private OnHandshakeListener mHandshakeListener;
    private OnCloseListener mCloseListener;
    private OnErrorListener mErrorListener;
    private Map<String, List<DataListener>> mListeners = new HashMap<>();
    private final Map<Integer, OnDataListener> mCallbacks = new ConcurrentHashMap<>();
    private int mReqId;
    private long mHeartbeatMillis;
    private final Timer mTimer = new Timer(TAG, true);
    private TimerTask mHeartbeat;

    public PomeloClient(URI uri, Draft draft, Handler handler) {
        super(uri, draft);
        mHandler = handler;
    }

    public void setHandshakeListener(OnHandshakeListener listener) {
        mHandshakeListener = listener;
    }

    public void setCloseListener(OnCloseListener listener) {
        mCloseListener = listener;
    }

    public void setErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    public Map<String, List<DataListener>> getListeners() {
        return mListeners;
    }

    public void setListeners(Map<String, List<DataListener>> listeners) {
        mListeners = listeners;
    }

    public void addListener(String route, DataListener listener) {
        List<DataListener> list = mListeners.get(route);
        if (list == null) {
            list = new ArrayList<>();
            mListeners.put(route, list);
        }
        list.add(listener);
    }

    /** A request: the response with its id goes to the listener. */
    public void emit(String route, String msg, OnDataListener listener) {
        int id;
        synchronized (this) {
            id = ++mReqId;
        }
        mCallbacks.put(id, listener);
        sendMessage(id, MessageCodec.TYPE_REQUEST, route, msg);
    }

    /** A notify: no id, no answer. */
    public void inform(String route, JSONObject msg) {
        sendMessage(0, MessageCodec.TYPE_NOTIFY, route, msg.toString());
    }

    public void disconnect() {
        mTimer.cancel();
        close();
    }

    private void sendMessage(int id, int type, String route, String msg) {
        try {
            byte[] body = MessageCodec.encode(id, type, 0, route, PacketUtil.toBytes(msg));
            send(PacketUtil.encode(PKG_DATA, body));
        } catch (CodecException e) {
            onError(e);
        }
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        send(PacketUtil.encode(PKG_HANDSHAKE, PacketUtil.toBytes(HANDSHAKE)));
    }

    @Override
    public void onMessage(String message) {
        Log.i(TAG, "text frame ignored: " + message);
    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        byte[] buffer = new byte[bytes.remaining()];
        bytes.get(buffer);
        PacketUtil.Packet packet = PacketUtil.decode(buffer);
        try {
            switch (packet.getType()) {
                case PKG_HANDSHAKE:
                    onHandshake(new JSONObject(PacketUtil.toStr(packet.getBody())));
                    break;
                case PKG_HEARTBEAT:
                    scheduleHeartbeat();
                    break;
                case PKG_DATA:
                    onData(MessageCodec.decode(packet.getBody()));
                    break;
                // A kick package (type 5) only reaches this log in this stub, while Pomelo's
                // clients report a kick to the app.
                default:
                    Log.i(TAG, "package type " + packet.getType() + " ignored");
                    break;
            }
        } catch (CodecException | JSONException e) {
            onError(e);
        }
    }

    private void onHandshake(final JSONObject res) {
        if (res.optInt("code") != 200) {
            onError(new Exception("handshake refused: " + res));
            close();
            return;
        }
        JSONObject sys = res.optJSONObject("sys");
        mHeartbeatMillis = sys == null ? 0 : sys.optInt("heartbeat") * 1000L;
        send(PacketUtil.encode(PKG_HANDSHAKE_ACK, null));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHandshakeListener.onSuccess(PomeloClient.this, res);
            }
        });
    }

    /** The next heartbeat goes out one interval after the server's. */
    private synchronized void scheduleHeartbeat() {
        // This stub only schedules the next heartbeat and never gives up on a silent server,
        // unlike Pomelo's clients, which disconnect when no heartbeat arrives within a timeout.
        if (mHeartbeatMillis <= 0 || mHeartbeat != null) {
            return;
        }
        mHeartbeat = new TimerTask() {
            @Override
            public void run() {
                synchronized (PomeloClient.this) {
                    mHeartbeat = null;
                }
                if (isOpen()) {
                    send(PacketUtil.encode(PKG_HEARTBEAT, null));
                }
            }
        };
        mTimer.schedule(mHeartbeat, mHeartbeatMillis);
    }

    private void onData(MessageCodec.Message msg) throws JSONException {
        final JSONObject body = new JSONObject(PacketUtil.toStr(msg.getBodyBytes()));
        final OnDataListener callback = msg.getId() > 0 ? mCallbacks.remove(msg.getId()) : null;
        // This stub keeps no route dictionary or protos from the handshake, so a compressed route
        // stays its numeric code and every body is read as JSON. Pomelo's clients instead map the
        // code back through the handshake's dictionary and decode by protobuf the bodies of routes
        // that have protos.
        final String route = msg.getRoute();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onData(new PomeloPacket.Data(body));
                    return;
                }
                List<DataListener> list = mListeners.get(route);
                if (list != null) {
                    for (DataListener listener : list) {
                        listener.receiveData(new DataEvent(PomeloClient.this, body));
                    }
                }
            }
        });
    }

    @Override
    public void onClose(final int code, final String reason, final boolean remote) {
        mTimer.cancel();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCloseListener.onClose(code, reason, remote);
            }
        });
    }

    @Override
    public void onError(final Exception ex) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mErrorListener.onError(ex);
            }
        });
    }
}

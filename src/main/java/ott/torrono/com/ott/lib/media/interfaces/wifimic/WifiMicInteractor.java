/*
 * Singleton bridge between page script and UdpMicServer. getInstance creates the object once and
 * swaps in the newest listener. startServer restarts the server and wires its connection, message
 * and error callbacks to that listener. The PCM callback keeps only the newest packet and its
 * volume in volatile statics, which the static getters expose without needing an instance.
 * stopServer and stopMic clear the stored packet, and startMic, stopMic and stopServer do nothing
 * until startServer has run.
 */
package ott.torrono.com.ott.lib.media.interfaces.wifimic;

import android.webkit.JavascriptInterface;

import com.torrono.ott.lib.log.LTLog;

/**
 * JS 对象 "wifiMic"：手机当 WiFi 麦克风（UdpMicServer）。连接、断开、消息和错误回调给 WifiMicListener；
 * 麦克风开启时保存最新的 PCM 数据和音量（0-100，20·log10(RMS)），供评分（Record、GradeManager）取用。
 */
public class WifiMicInteractor {
    private static final String TAG = "WifiMicInteractor";

    private static WifiMicInteractor sInstance;
    /**
     * Volatile so a thread reading through getPcmData or consumeVolume sees the newest value. Each
     * packet replaces the last one; nothing is queued.
     */
    private static volatile byte[] sPcmData;
    private static volatile int sVolume;

    private final UdpMicServer mServer = new UdpMicServer();
    private WifiMicListener mListener;
    private boolean mStarted;

    private WifiMicInteractor() {
    }

    /**
     * Each call replaces the listener, so callbacks go to the latest caller's listener.
     */
    public static synchronized WifiMicInteractor getInstance(WifiMicListener listener) {
        if (sInstance == null) {
            sInstance = new WifiMicInteractor();
        }
        sInstance.mListener = listener;
        return sInstance;
    }

    /**
     * @param port      接收手机连接请求的 UDP 端口
     * @param startPort PCM 端口起始值（startPort 至 startPort+4，最多 5 个手机）
     */
    @JavascriptInterface
    public synchronized void startServer(int port, int startPort) {
        LTLog.d(TAG, ">>> startServer port:" + port + " startPort:" + startPort);
        // A repeated start first tears down the running server and clears stale PCM; on the first
        // call this is a no-op.
        stopServer();
        mServer.setConnectionListener(new ConnectionListener() {
            @Override
            public void onConnected(String address) {
                if (mListener != null) mListener.onWifiMicConnected(address);
            }

            @Override
            public void onDisconnected(String address) {
                if (mListener != null) mListener.onWifiMicDisconnected(address);
            }
        });
        mServer.setMessageCallback(new MessageCallback() {
            @Override
            public void onMessage(String message) {
                if (mListener != null) mListener.onWifiMicReceiveData(message);
            }
        });
        mServer.setErrorCallback(new ErrorCallback() {
            @Override
            public void onError(Exception e) {
                // String.valueOf turns a null message into the text "null".
                if (mListener != null) mListener.onWifiMicError(String.valueOf(e.getMessage()));
            }
        });
        mServer.setPcmCallback(new DataCallback() {
            @Override
            public void onData(byte[] pcmData) {
                sVolume = volumeOf(pcmData);
                sPcmData = pcmData;
            }
        });
        mServer.startServer(port, startPort);
        mStarted = true;
    }

    @JavascriptInterface
    public synchronized void stopServer() {
        if (mStarted) {
            mStarted = false;
            mServer.stopServer();
            clearPcmData();
        }
    }

    @JavascriptInterface
    public synchronized void startMic() {
        if (mStarted) {
            mServer.startMic();
        }
    }

    @JavascriptInterface
    public synchronized void stopMic() {
        if (mStarted) {
            mServer.stopMic();
            clearPcmData();
        }
    }

    /**
     * @param json 发给手机的消息，"ip" 为目标手机地址
     */
    @JavascriptInterface
    public void sendMessage(String json) {
        try {
            mServer.sendMessage(new org.json.JSONObject(json));
        } catch (org.json.JSONException e) {
            // Malformed JSON is reported to the listener instead of being thrown back to the
            // script.
            if (mListener != null) mListener.onWifiMicError(String.valueOf(e.getMessage()));
        }
    }

    @JavascriptInterface
    public boolean isClientConnected(String ip) {
        return mServer.isClientConnected(ip);
    }

    @JavascriptInterface
    public void disconnectClient(String ip) {
        mServer.disconnectClient(ip);
    }

    public static boolean isActive() {
        // Reads the static once; the result is false before any getInstance or startServer.
        WifiMicInteractor instance = sInstance;
        return instance != null && instance.mStarted && instance.mServer.isMicActive();
    }

    public static byte[] getPcmData() {
        return sPcmData;
    }

    public static void clearPcmData() {
        sPcmData = null;
    }

    /**
     * 取出最近一包 PCM 的音量，取后归零（没有新数据时为 0）。
     */
    public static int consumeVolume() {
        int volume = sVolume;
        sVolume = 0;
        return volume;
    }

    // 16 位小端 PCM 的音量：20·log10(RMS)，限制在 0-100
    private static int volumeOf(byte[] pcm) {
        // Number of 16-bit samples; an odd trailing byte is ignored.
        int count = pcm.length / 2;
        if (count == 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < count; i++) {
            // The low byte is masked to drop its sign and the shifted high byte keeps it: bytes
            // 0x18, 0xFC give -1000.
            short s = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            // Each square is at most 32768 squared, 1073741824, so the int product does not
            // overflow.
            sum += s * s;
        }
        // Example: an RMS of 1000 gives 60, and full scale, about 32767, gives about 90. Silence
        // gives log10(0), negative infinity; the cast turns it into Integer.MIN_VALUE and the next
        // line clamps that to 0.
        int volume = (int) (20 * Math.log10(Math.sqrt(sum / count)));
        return Math.max(0, Math.min(100, volume));
    }
}

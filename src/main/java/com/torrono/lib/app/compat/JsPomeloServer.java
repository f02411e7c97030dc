/*
 * Lets a page script start a local ServerSocket on a chosen port; the one static instance keeps
 * the first activity it was given.
 */
package com.torrono.lib.app.compat;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.torrono.ott.lib.im.pomelo.server.ServerSocket;

import java.net.InetSocketAddress;

public class JsPomeloServer {
    private static final String TAG = "JsPomeloServer";
    private static JsPomeloServer mInstance;
    private ServerSocket mServer;
    private Activity mAct;

    private JsPomeloServer(Activity act) {
        mAct = act;
    }

    public static JsPomeloServer getInstance(Activity activity) {
        if (mInstance == null) {
            synchronized (JsPomeloServer.class) {
                if (mInstance == null) {
                    mInstance = new JsPomeloServer(activity);
                }
            }
        }
        return mInstance;
    }

    /**
     * 初始化Server
     * @param port 服务器端口
     */
    @JavascriptInterface
    public void init(String port) {
        // The port arrives as text: Integer.parseInt throws NumberFormatException on non-digits,
        // and InetSocketAddress rejects values outside 0 to 65535. Each call builds and starts a
        // new server and overwrites mServer.
        InetSocketAddress inetSocketAddress = new InetSocketAddress(Integer.parseInt(port));
        mServer = new ServerSocket(inetSocketAddress);
        mServer.start();
    }
}

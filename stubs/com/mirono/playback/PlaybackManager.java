/*
 * Stand-in for the Mirono SDK's PlaybackManager (vendor library, not served), which runs the
 * native local playback proxy. Here the proxy is a small HTTP server on 127.0.0.1 at the proxy
 * port of mirono.properties: it answers /play?url='...' with what the URL it names answers.
 */
package com.mirono.playback;

import android.content.Context;

import com.mirono.sdk.SdkConfig;
import com.mirono.tvutils.Logger;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

public class PlaybackManager {
    private static final PlaybackManager instance = new PlaybackManager();
    private PlaybackHandler handler;
    private HttpServer server;

    public static PlaybackManager getInstance() {
        return instance;
    }

    public synchronized void setup(PlaybackHandler handler, Context context) {
        this.handler = handler;
    }

    public synchronized void start() {
        if (handler == null || server != null) {
            return;
        }
        try {
            int port = Integer.parseInt(SdkConfig.getInstance().getProxyPort());
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/play", this::relay);
            server.start();
        } catch (IOException | NumberFormatException e) {
            Logger.log("PlaybackManager: proxy not started: " + e);
            server = null;
        }
    }

    public synchronized void resume() {
        start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public synchronized boolean isPlaying() {
        return server != null;
    }

    private void relay(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String url = query == null || !query.startsWith("url=") ? "" : query.substring(4).replaceAll("^'|'$", "");
        try (OutputStream out = exchange.getResponseBody()) {
            HttpURLConnection conn;
            int status;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                String range = exchange.getRequestHeaders().getFirst("Range");
                if (range != null) {
                    conn.setRequestProperty("Range", range);
                }
                status = conn.getResponseCode();
            } catch (IOException | ClassCastException e) {
                Logger.log("PlaybackManager: cannot relay " + url + ": " + e);
                exchange.sendResponseHeaders(502, -1);
                return;
            }
            if (conn.getContentType() != null) {
                exchange.getResponseHeaders().set("Content-Type", conn.getContentType());
            }
            long length = conn.getContentLengthLong();
            exchange.sendResponseHeaders(status, length == 0 ? -1 : Math.max(length, 0));
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                try (InputStream body = in) {
                    body.transferTo(out);
                }
            }
        }
    }
}

/*
 * Receives gamepad input over WebSocket: initWebsocketClient starts a server on port 8899 of the
 * first non-loopback IPv4 address. On each new connection it sends a JSON success reply, then on
 * the UI thread clears logKey, shows a toast and sets the link state to 200 through
 * ClientLinkSuccess. Each text message is parsed as JSON carrying keyCode and action and is
 * rebroadcast to the game as "keyCode-action". The constructor only stores the context; nothing
 * listens until initWebsocketClient is called.
 */
package com.torrono.analytics;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.cocos2dx.lua.AppActivity;

public class LTWebSocketServer {
	public static final int PORT = 8899;
	public static String logKey = "";
	private Context context;

	/**
	 * 虚拟手柄连接成功
	 */
	public void ClientLinkSuccess() {
		ReportPolicy.getInstance().LinkState = 200;
	}

	public LTWebSocketServer(Context context) {
		this.context = context;
	}

    /**
     * Null until initWebsocketClient runs; nothing else in this class reads it.
     */
    WebSocketServer webSocketServer=null;

	public void initWebsocketClient() {

		webSocketServer = new WebSocketServer(new InetSocketAddress(Matrix.getWirelseeIp(), PORT)) {
            @Override
            public void onStart() {
            }

            @Override
            public void onOpen(WebSocket webSocket, ClientHandshake serverHandshake) {
                Log.d("onOpen", ">>>>");
                try {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("state", 200);
                    map.put("desc", "success");
                    org.json.JSONObject jobject = new org.json.JSONObject(map);
                    String reply = new String(jobject.toString());
                    // The reply goes out as bytes, so the client receives it as a binary frame
                    // rather than a text frame.
                    webSocket.send(reply.getBytes());
                    LTGameAgent.context.runOnUiThread(new Runnable() {
                        public void run() {
                            LTWebSocketServer.logKey = "";
                            Toast.makeText(LTGameAgent.context, "虚拟手柄已连接成功!", Toast.LENGTH_SHORT).show();
                            ClientLinkSuccess();
                        }
                    });


                } catch (Throwable consumed) {
                    // Any throwable, checked ones included, leaves onOpen unchanged, and the
                    // UI-thread step is then never posted.
                    throw rethrow(consumed);
                }
            }

            @Override
            public void onClose(WebSocket webSocket, int i, String s, boolean b) {
                Log.d("onClose", ">>>>");
            }

            @Override
            public void onMessage(WebSocket webSocket, String message) {
                Log.d("onMessage", "->>>>--");
                sendKeyboard(message);
            }

            @Override
            public void onError(WebSocket webSocket, Exception e) {
                Log.d("onError", String.valueOf(e.getMessage()));
            }

            // Rethrows any throwable without declaring it
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                // The cast to T is erased at runtime, so the original throwable is thrown as it
                // is; the RuntimeException return type exists only so that callers can write throw
                // rethrow(...).
                throw (T) thrown;
            }
		};


		// The Java-WebSocket server runs on its own thread, so this call returns without waiting
		// for the port to be bound.
		webSocketServer.start();

		
	}
	
	/**
	 * Example: {"keyCode":19,"action":"down"} is broadcast with the extra "json" = "19-down".
	 * Non-JSON text or a missing key raises JSONException, which is printed, and nothing is
	 * broadcast.
	 */
	public void sendKeyboard(String data) {
		try {
            org.json.JSONObject json = new org.json.JSONObject(data);

            int keyCode = json.getInt("keyCode");
            String action = json.getString("action");
            Intent i = new Intent(AppActivity.i);
            i.putExtra("json", String.format("%d-%s", keyCode, action));
            context.sendBroadcast(i);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }

    }
	


}

/*
 * Android Service that, when created, starts a WebSocket server on port 8899 of the first
 * non-loopback IPv4 address and logs connection events. Incoming text messages are passed to
 * sendKeyboard, whose body is empty, so they are only logged. onStartCommand returns START_STICKY,
 * and onDestroy stops the server and then asks for the service to be started again. Binding is not
 * supported, because onBind returns null.
 */
package com.torrono.analytics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.net.InetSocketAddress;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class LTWebSocketService extends Service {
	public static final String Action="action.torrono.ott.game.keycode";
	private static final int PORT = 8899;
	private WebSocketServer webSocketServer;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	  public  void onCreate() {
		super.onCreate();
		Log.d("onCreate","----IP---: "+Matrix.getWirelseeIp());

		// The server listens from its own thread; onCreate returns while it keeps running.
		webSocketServer = new WebSocketServer(new InetSocketAddress(Matrix.getWirelseeIp(),PORT)) {
			@Override
			public void onStart() {
			}

			@Override
			public void onOpen(WebSocket webSocket, ClientHandshake serverHandshake) {
				Log.d("onOpen", ">>>>");
			}

			@Override
			public void onClose(WebSocket webSocket, int i, String s, boolean b) {
				Log.d("onClose", ">>>>");
			}

			@Override
			public void onMessage(WebSocket webSocket, String message) {
				Log.d("onMessage", "---IP>>>>--");
				sendKeyboard(message);
			}

			@Override
			public void onError(WebSocket webSocket, Exception e) {
				Log.d("onError", String.valueOf(e.getMessage()));
			}
		};
		webSocketServer.start();
		Log.d("onSuccess", ""+webSocketServer.getAddress());

	}

	/**
	 * Empty body: messages handed here have no effect.
	 */
	public void sendKeyboard(String data) {
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("onStartCommand", ">>>>");
		return START_STICKY;
	}
   
	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
		Log.d("onDestroy", ">>>>");
		try {
			// Any exception from stopping is logged, so the restart request below is still made.
			webSocketServer.stop();
		} catch (Exception e) {
			Log.d("onDestroy", "" + e.getMessage());
		}
		// Asks for a fresh instance, whose onCreate builds and starts a new server on the same
		// port.
		this.startService(new Intent(this, LTWebSocketService.class));
		super.onDestroy();
	}
}

/*
 * Tests the two ways remote keys reach the game. A phone's text key lines on the TCP server become
 * key broadcasts, and a virtual-key broadcast marks the key down and then up in the renderer.
 */
package com.torrono.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.torrono.lrcsparkour.broadcast.MinaServer;

import org.cocos2dx.lib.Cocos2dxRenderer;
import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

/** Remote keys: the phone's key lines on the TCP server (RemoteControlService's MinaServer), and the virtual-key broadcast. */
@RunWith(RobolectricTestRunner.class)
public class RemoteKeysTest {

    static Intent key(Application app, String json) {
        // a copy: the server's threads add to the list
        return new ArrayList<>(shadowOf(app).getBroadcastIntents()).stream()
                .filter(i -> AppActivity.i.equals(i.getAction()) && json.equals(i.getStringExtra("json"))).findFirst().orElse(null);
    }

    @Test
    public void phoneKeyLinesBecomeGameKeyBroadcasts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Port 0 gets a free port from the system; the socket is closed again so the server can
        // bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            MinaServer.PORT = free.getLocalPort();
        }
        new MinaServer(app).start();
        try (Socket phone = new Socket("127.0.0.1", MinaServer.PORT)) {
            OutputStream out = phone.getOutputStream();
            // Key lines end with a newline.
            out.write("97-down\n".getBytes());
            out.flush();
            long end = System.currentTimeMillis() + 10000;
            // Waits for both the key broadcast and the "200" connection broadcast, since neither
            // has a fixed order relative to the other.
            while (key(app, "97-down") == null || key(app, "200") == null) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        }
        // a connected phone is told to the game as "200"; the phone's code 97 is the game's Back
        assertEquals(4, key(app, "97-down").getIntExtra("keyCode", 0));
        // The acceptor is static, so it is disposed to free the port.
        MinaServer.acceptor.dispose();
    }

    @Test
    public void virtualKeyBroadcastPressesTheGameKey() {
        Application app = RuntimeEnvironment.getApplication();
        // as the game screen joins the SDK (MXLYActivity.onCreate)
        LTGameAgent.context = Robolectric.buildActivity(Activity.class).setup().get();
        app.sendBroadcast(new Intent(VirtualKeyReceiver.Action).putExtra("VirtualKey", "{\"keyCode\":19,\"action\":\"down\"}"));
        // Runs the main looper so the receiver handles the broadcast before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Cocos2dxRenderer.KEYS_DOWN.contains(19));
        app.sendBroadcast(new Intent(VirtualKeyReceiver.Action).putExtra("VirtualKey", "{\"keyCode\":19,\"action\":\"up\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        // After the up event no key is held.
        assertTrue(Cocos2dxRenderer.KEYS_DOWN.isEmpty());
    }
}

package com.torrono.ott.lib.im.pomelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.torrono.lib.app.compat.JsPomelo;
import com.torrono.lib.app.compat.JsPomeloServer;
import com.e.a.e.PomeloClient;
import com.torrono.ott.lib.im.pomelo.server.bean.UserBean;

import org.java_websocket.drafts.Draft_6455;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.Socket;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * The page starts the TV's own Pomelo server ("androidpomeloServer") and
 * talks to it through "androidpomelo": handshake, a request answered by id, and a push by route.
 */
@RunWith(RobolectricTestRunner.class)
public class PomeloServerTest {
    private final Map<Integer, String> answers = new HashMap<>();

    private String await(int cbid) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!answers.containsKey(cbid) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer for cbid " + cbid + ", got " + answers, answers.containsKey(cbid));
        return answers.get(cbid);
    }

    /** Starts the TV's own Pomelo server for activity on a free port, as the page does, and waits until it listens. */
    private int startServer(Activity activity) throws Exception {
        int port;
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            port = free.getLocalPort();
        }
        JsPomeloServer.getInstance(activity).init(String.valueOf(port));
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                break;
            } catch (java.io.IOException notYet) {
                // the server binds on its own thread
            }
        }
        return port;
    }

    @Test
    public void loginIsAnsweredAndPushedToTheRoom() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int port = startServer(activity);

        JsPomelo pomelo = JsPomelo.getInstance(activity, (cbid, msg) -> answers.put(cbid, msg));
        pomelo.init("{\"host\":\"127.0.0.1\",\"port\":" + port + "}", 1, 2);
        assertEquals("null", await(1));
        assertTrue(pomelo.isConnected());

        pomelo.on("onUserJoinRoom", 3);
        // No avatar or nickname: the server keeps its defaults for them.
        pomelo.request("chat.chatHandler.request", "{\"cmd\":\"login\",\"data\":{\"uid\":\"u7\"}}", 4);

        JSONObject reply = new JSONObject(await(4));
        assertEquals(200, reply.getInt("code"));
        assertEquals("u7", reply.getString("uid"));
        JSONObject push = new JSONObject(await(3));
        assertEquals("u7", push.getString("userid"));
        JSONObject user = push.getJSONObject("room").getJSONObject("users").getJSONObject("0");
        assertEquals("游客", user.getString("nickname"));
        assertEquals(new UserBean().avatar, user.getString("avatar"));

        pomelo.disConnect();
        assertFalse(pomelo.isConnected());
    }

    /** A phone's client that has logged in to the TV's server as u7; its cbids for the handshake and login start at base. */
    private PomeloClient loggedInPhone(int port, int base) throws Exception {
        PomeloClient phone = new PomeloClient(new URI("ws://127.0.0.1:" + port), new Draft_6455(), new Handler(Looper.getMainLooper()));
        phone.setHandshakeListener((client, message) -> answers.put(base, "null"));
        phone.setCloseListener((code, reason, remote) -> { });
        phone.setErrorListener(error -> { });
        phone.connect();
        await(base);
        phone.emit("chat.chatHandler.request", "{\"cmd\":\"login\",\"data\":{\"uid\":\"u7\"}}", data -> answers.put(base + 1, "null"));
        await(base + 1);
        return phone;
    }

    @Test
    public void aUserLoggingInAgainOnANewSocketTalksFromIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int port = startServer(activity);
        PomeloClient first = loggedInPhone(port, 10);
        // u7 comes back on a new socket, say after a network drop, while the old one is still open.
        PomeloClient again = loggedInPhone(port, 20);
        again.addListener("onUserSendMessage", event -> answers.put(22, event.getMessage().toString()));
        again.emit("chat.chatHandler.request", "{\"cmd\":\"sendMessage\",\"data\":{\"target\":\"\",\"content\":\"hi\"}}", data -> { });
        JSONObject said = new JSONObject(await(22));
        assertEquals("u7", said.getString("from"));
        assertEquals("hi", said.getString("content"));
        again.disconnect();
        first.disconnect();
    }
}

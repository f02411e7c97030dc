package com.torrono.ott.lama;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Comparator;
import java.util.List;

import standin.StandInServer;

/**
 * What the pay tests share: the page's "android" object, its answers and the billing requests. The pay
 * interactors are process-wide singletons that keep the first screen they were given, so a test that
 * opens a pay screen has its class (and JVM) to itself.
 */
public abstract class PayPage extends LamaScreen {
    static final List<String> LOADED = LamaScreen.RecordingWebView.LOADED;

    /** The LT path's argument: JSON with isLTPayment, as the page passes it. */
    static String lt(String fields) {
        return "{\"isLTPayment\":true," + fields + "}";
    }

    /** Waits for the page's Epg.onHttpOrderResponse(command, code, ...) since the load index from; returns that load. */
    static String answer(int from, String commandAndCode) throws InterruptedException {
        String prefix = "Epg.onHttpOrderResponse(" + commandAndCode + ", '";
        await(() -> LOADED.subList(from, LOADED.size()).stream().anyMatch(u -> u.contains(prefix)));
        return LOADED.subList(from, LOADED.size()).stream().filter(u -> u.contains(prefix)).findFirst().get();
    }

    /** Waits for a billing request to path whose body holds bodyPart; returns the last such. */
    static StandInServer.Request request(String path, String bodyPart) throws InterruptedException {
        await(() -> server.requests().stream().anyMatch(r -> r.url.endsWith(path) && r.body.contains(bodyPart)));
        return server.requests().stream().filter(r -> r.url.endsWith(path) && r.body.contains(bodyPart)).reduce((a, b) -> b).get();
    }

    /** The id of the stand-in's last order for user, once there is one. */
    static String orderOf(String user) throws InterruptedException {
        await(() -> server.orders.values().stream().anyMatch(o -> o.get("userId").getAsString().equals(user)));
        return server.orders.values().stream().filter(o -> o.get("userId").getAsString().equals(user)).map(o -> o.get("orderId").getAsString())
                .max(Comparator.comparingInt(id -> Integer.parseInt(id.substring("order-".length())))).get();
    }

    /** The screen the app started last, built from its Intent as Android would. */
    static <T extends Activity> T started(Class<T> screen) {
        idle(0);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}

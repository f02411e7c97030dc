package com.torrono.ott.lama;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** What the LAMAActivity tests share: one stand-in server a class, the launch, the main looper and the page's loads. */
public abstract class LamaScreen {
    /** Keeps every URL loaded into a WebView; ShadowWebView keeps only the last one. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        static final List<String> LOADED = new CopyOnWriteArrayList<>();

        static final Map<String, Map<String, String>> HEADERS = new ConcurrentHashMap<>();

        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            LOADED.add(url);
            if (headers != null) {
                HEADERS.put(url, headers);
            }
            super.loadUrl(url, headers);
        }
    }

    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer().start();
        server.setAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void realAnimations() {
        // Robolectric's own runner of view animations would spin the looper on the endless loading animation
        ShadowView.setUseRealViewAnimations(true);
    }

    /** Whether a URL loaded since the index from starts with prefix. */
    static boolean loadedSince(int from, String prefix) {
        return RecordingWebView.LOADED.subList(from, RecordingWebView.LOADED.size()).stream().anyMatch(u -> u.startsWith(prefix));
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle(0);
        }
    }

    static LAMAActivity launch(Intent intent) {
        return Robolectric.buildActivity(LAMAActivity.class, intent).setup().get();
    }

    static ShadowWebView web(LAMAActivity activity) {
        return shadowOf((WebView) activity.mWebView.getView());
    }
}

package com.torrono.lib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;
import android.webkit.WebView;

import com.torrono.ott.lib.universal.common.config.BaseConfig;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.StandInTest;

/** What the screen tests share: one stand-in server a class, the launch, the main looper and the page's loads. */
public abstract class Screens extends StandInTest {
    /** Keeps every URL loaded into a WebView, javascript: ones included; ShadowWebView keeps only the last. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        public static final List<String> LOADED = new CopyOnWriteArrayList<>();
        /** The headers each URL was loaded with, where it had any. */
        public static final Map<String, Map<String, String>> HEADERS = new ConcurrentHashMap<>();

        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            LOADED.add(url);
            if (headers != null) {
                HEADERS.put(url, headers);
            }
            super.loadUrl(url, headers);
        }
    }

    /** Keeps the connection the app opens to a USB device, where the device's data comes in. */
    @Implements(UsbManager.class)
    public static class OpenedUsbManager extends ShadowUsbManager {
        public static UsbDeviceConnection opened;

        @Implementation
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            return opened = super.openDevice(device);
        }
    }

    /** Attaches a permitted USB HID device (vendor 0x1234, product 0x5678) whose interrupt-in endpoint sends reports of reportSize bytes. */
    public static void attachHid(int reportSize) {
        UsbInterface hid = new UsbInterface(0, 0, "hid", UsbConstants.USB_CLASS_HID, 0, 0);
        hid.setEndpoints(new Parcelable[]{new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_INT, reportSize, 10)});
        UsbConfiguration configuration = new UsbConfiguration(1, "c", 0, 50);
        configuration.setInterfaces(new Parcelable[]{hid});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "maker", "scale", "1.0",
                new UsbConfiguration[]{configuration}, "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
    }

    /** The portal page a sibling app hands its screen as the key_web_url extra. */
    protected static final String PAGE = "http://cdn.example/lmwc-res/login.html?1=1";

    @Before
    public void realAnimations() {
        // Robolectric's own runner of view animations would spin the looper on the endless loading animations
        ShadowView.setUseRealViewAnimations(true);
    }

    protected static <T extends EntrypointActivity> T launch(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent().putExtra("key_web_url", PAGE)).setup().get();
    }

    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle(0);
        }
    }

    protected static ShadowWebView web(EntrypointActivity screen) {
        return shadowOf((WebView) screen.mWebView.getView());
    }

    /** Whether a URL that starts with prefix was loaded into a WebView since the index from. */
    protected static boolean loadedSince(int from, String prefix) {
        return RecordingWebView.LOADED.subList(from, RecordingWebView.LOADED.size()).stream().anyMatch(u -> u.startsWith(prefix));
    }

    protected static int loads() {
        return RecordingWebView.LOADED.size();
    }

    /** With the whitelist on, the screen's WebView client loads a link to a listed host and refuses one elsewhere or one that holds a forbidden word. */
    protected static void linksFollowTheWhitelist(EntrypointActivity screen) {
        BaseConfig.IS_WHITELIST_ENABLED = true;
        try {
            WebView view = (WebView) screen.mWebView.getView();
            int from = loads();
            for (String url : new String[]{"http://outside.example/next.html", "http://www.torrono.com/object/next.html", "http://www.torrono.com/next.html"}) {
                web(screen).getWebViewClient().shouldOverrideUrlLoading(view, url);
            }
            assertEquals(Arrays.asList("http://www.torrono.com/next.html"), RecordingWebView.LOADED.subList(from, loads()));
        } finally {
            BaseConfig.IS_WHITELIST_ENABLED = false;
        }
    }
}

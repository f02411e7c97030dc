package com.torrono.ott.lama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.VideoView;

import com.torrono.ott.lib.universal.common.config.BaseConfig;
import com.torrono.ott.lib.universal.common.view.UpdateDialog;
import com.torrono.ott.lib.universal.common.view.VersionDialog;
import com.torrono.ott.lib.universal.web.interactor.WebKeyEventUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/** The app starts on LAMAActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = LamaScreen.RecordingWebView.class)
public class LAMAActivityTest extends LamaScreen {
    /**
     * Tests below change these server settings and the API token, so each test starts with no
     * newer version, the "advise" strategy, the start video switched on, and no token.
     */
    @Before
    public void reset() {
        server.latestVersionCode = 0;
        server.updateStrategy = "advise";
        server.startVideoSwitch = "Y";
        BaseConfig.apiToken = "";
    }

    /**
     * Preferences file where start-up resources are cached between launches.
     */
    static SharedPreferences startCache() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("welcome_bg_cache", Context.MODE_PRIVATE);
    }

    /** Ends the welcome: Back removes the start video, the image goes after 3 s. */
    static void finishStartUp(LAMAActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // 3100 ms is just past the 3000 ms image time.
        idle(3100);
    }

    @Test
    public void launchLoadsThePortalWithItsBridges() {
        // Counting loads before the build confines the check to loads made by this launch.
        int launched = RecordingWebView.LOADED.size();
        ActivityController<LAMAActivity> controller = Robolectric.buildActivity(LAMAActivity.class, new Intent()).setup();
        LAMAActivity activity = controller.get();
        ShadowWebView web = web(activity);
        // The portal must load login.html with 1=1, a word-character user_id and source=ott.
        assertTrue(RecordingWebView.LOADED.subList(launched, RecordingWebView.LOADED.size()).stream()
                .anyMatch(u -> u.matches("http://cdn\\.example/lmwc-res/login\\.html\\?1=1&user_id=\\w+&source=ott")));
        for (String name : new String[]{"mp", "android", "soundPool", "AccountApi", "jsonDownload", "StartVideoApi"}) {
            assertNotNull(name, web.getJavascriptInterface(name));
        }
        assertNotNull(activity.mRlWelcome);
        // Once the welcome time has passed, the activity drops its welcome layout.
        idle(3100);
        assertNull(activity.mRlWelcome);
        int from = RecordingWebView.LOADED.size();
        // Pausing the activity must tell the page through Epg.onPause().
        controller.pause();
        assertTrue(loadedSince(from, "javascript:Epg.onPause();"));

        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Test", "1");
        // For a page given by extras, user_id is appended after the existing query (a=1), and the
        // header map is sent with that load.
        Intent page = new Intent().putExtra("key_web_url", "http://cdn.example/lmwc-res/other.html?a=1")
                .putExtra("key_web_header", headers);
        from = RecordingWebView.LOADED.size();
        LAMAActivity second = launch(page);
        String loaded = RecordingWebView.LOADED.subList(from, RecordingWebView.LOADED.size()).stream()
                .filter(u -> u.startsWith("http://cdn.example/lmwc-res/other.html?a=1&user_id=")).findFirst().get();
        // HEADERS is keyed by the loaded URL, so the appended URL found above looks up the headers
        // sent with it.
        assertEquals("1", RecordingWebView.HEADERS.get(loaded).get("X-Test"));
        // the page of a later screen gets the Java side's answers, here the box info that the service gives
        assertTrue(web(second).getLastLoadedUrl().contains("Epg.onBoxInfo(404)"));
    }

    @Test
    public void noNetworkOffersRetryAndExit() {
        ShadowConnectivityManager net = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        // With no active network at launch, a dialog is shown and no portal URL is set.
        net.setDefaultNetworkActive(false);
        LAMAActivity activity = launch(new Intent());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("网络异常", shadowOf(dialog).getTitle().toString());
        assertNull(activity.mEpgUrl);

        net.setDefaultNetworkActive(true);
        // Retry, pressed once the network is back, sets the portal URL after the looper runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertNotNull(activity.mEpgUrl);

        net.setDefaultNetworkActive(false);
        LAMAActivity second = launch(new Intent());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(second.isFinishing());
        // Leaves the network active again for later code.
        net.setDefaultNetworkActive(true);
    }

    @Test
    public void aPortalWithABadCertificateEndsOnTheErrorPageWhileABadImageLeavesIt() {
        LAMAActivity activity = launch(new Intent());
        WebView view = (WebView) activity.mWebView.getView();
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A certificate valid from and to the epoch is already expired.
        SslCertificate expired = new SslCertificate("cdn.example", "cdn.example", new Date(0), new Date(0));
        List<String> answers = new ArrayList<>();
        // Records each answer, so the test can check that no error is allowed to proceed.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        String portal = "https://cdn.example/lmwc-res/login.html";
        activity.mWebView.loadUrl(portal);
        // An SSL error for an image keeps the portal as the last loaded page.
        client.onReceivedSslError(view, handler, new SslError(SslError.SSL_EXPIRED, expired, "https://cdn.example/lmwc-res/a.png"));
        assertEquals(portal, web(activity).getLastLoadedUrl());
        // The same error for the portal URL itself switches to the bundled error page.
        client.onReceivedSslError(view, handler, new SslError(SslError.SSL_EXPIRED, expired, portal));
        assertEquals("file:///android_asset/html/net_error_lama.html", web(activity).getLastLoadedUrl());
        assertEquals(Arrays.asList("cancel", "cancel"), answers);
    }

    @Test
    public void backEndsTheStartVideo() {
        LAMAActivity activity = launch(new Intent());
        VideoView video = findVideo(activity);
        assertNotNull(video);
        // The start video is played from a raw resource URI.
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/raw/2131099650"));
        assertFalse(activity.isStartVideoFinish());

        int from = RecordingWebView.LOADED.size();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(0);
        assertNull(findVideo(activity));
        // The StartVideoApi bridge is the activity itself, so it can be cast and asked whether the
        // video finished.
        assertTrue(((LAMAActivity) web(activity).getJavascriptInterface("StartVideoApi")).isStartVideoFinish());
        assertTrue(RecordingWebView.LOADED.subList(from, RecordingWebView.LOADED.size()).stream()
                .anyMatch(u -> u.contains("'EVENT_START_VIDEO_FINISH'")));
    }

    @Test
    public void aStartVideoPreparedAfterItsTimeStillPlays() {
        LAMAActivity activity = launch(new Intent());
        VideoView video = findVideo(activity);
        // The looper is advanced before the video reports prepared, and a late prepare must still
        // start playback.
        idle(2600);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        idle(0);
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    /**
     * Searches only the direct children of mFlMain and returns null when no VideoView is there,
     * for example after the video was removed.
     */
    private static VideoView findVideo(LAMAActivity activity) {
        for (int i = 0; i < activity.mFlMain.getChildCount(); i++) {
            if (activity.mFlMain.getChildAt(i) instanceof VideoView) {
                return (VideoView) activity.mFlMain.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void startUpResourcesAreKeptForTheNextLaunch() throws Exception {
        // -1 dates from the server must be stored as they are, as the videoStartDate check shows.
        server.videoStart = -1;
        server.videoEnd = -1;
        LAMAActivity first = launch(new Intent());
        // Waits until videoEndDate appears in the cache before reading the other keys.
        await(() -> startCache().contains("videoEndDate"));
        SharedPreferences cache = startCache();
        assertEquals(server.lastToken, BaseConfig.apiToken);
        // The cached image URL is the resource prefix plus the server's relative imageUrl.
        assertEquals("http://cdn.example/lmwc-res/" + server.imageUrl, cache.getString("startImageUrl", ""));
        // Both times are cut to whole seconds, so millisecond differences do not fail the check.
        assertEquals(server.imageStart / 1000, cache.getLong("startDate", 0) / 1000);
        assertEquals(-1, cache.getLong("videoStartDate", 0));
        assertEquals("Y", cache.getString("startVideoSwitch", ""));
        first.finish();

        LAMAActivity next = launch(new Intent());
        // The next launch must show the cached image as a bitmap background of the welcome layout.
        await(() -> next.mRlWelcome != null && next.mRlWelcome.getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void newerVersionOffersTheUpdateAndInstallsIt() throws Exception {
        // A version code of 999 with name 9.9.9 makes the check offer an update.
        server.latestVersionCode = 999;
        server.latestVersionName = "9.9.9";
        server.description = "Faster;Fixes";
        LAMAActivity activity = launch(new Intent());
        // The version dialog is awaited only after the welcome is ended.
        finishStartUp(activity);
        await(() -> ShadowDialog.getLatestDialog() instanceof VersionDialog);
        VersionDialog dialog = (VersionDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(VersionDialog.ID_BUTTON_CANCEL));
        assertTrue(texts(dialog.findViewById(VersionDialog.ID_LINEAR_LAYOUT_LIST)).contains("Faster"));

        // Update closes the version dialog, opens the download dialog, and then starts an
        // installer activity for an apk file.
        dialog.findViewById(VersionDialog.ID_BUTTON_UPDATE).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Application app = RuntimeEnvironment.getApplication();
        await(() -> {
            // peek leaves the intent in place, so getNextStartedActivity below still returns it.
            Intent started = shadowOf(app).peekNextStartedActivity();
            return started != null && "application/vnd.android.package-archive".equals(started.getType());
        });
        // The downloaded file is named after the version name, ending in -9.9.9.apk.
        assertTrue(shadowOf(app).getNextStartedActivity().getData().getPath().endsWith("-9.9.9.apk"));
    }

    @Test
    public void cancelClosesForcedHasNoCancelAndNoUpdateShowsNothing() throws Exception {
        server.latestVersionCode = 999;
        server.latestVersionName = "9.9.9";
        finishStartUp(launch(new Intent()));
        await(() -> ShadowDialog.getLatestDialog() instanceof VersionDialog);
        Dialog offered = ShadowDialog.getLatestDialog();
        offered.findViewById(VersionDialog.ID_BUTTON_CANCEL).performClick();
        assertFalse(offered.isShowing());
        // Clearing the shadow dialogs makes the next await see only the dialog of the next launch.
        ShadowDialog.reset();

        server.updateStrategy = "force";
        finishStartUp(launch(new Intent()));
        await(() -> ShadowDialog.getLatestDialog() instanceof VersionDialog);
        // With the "force" strategy the version dialog has no cancel button.
        assertNull(ShadowDialog.getLatestDialog().findViewById(VersionDialog.ID_BUTTON_CANCEL));
        ShadowDialog.reset();

        // With no newer version, the test waits for the upgrade request and gives its answer 200
        // ms of real time, then runs the looper; no dialog may appear.
        server.latestVersionCode = 0;
        int before = server.requests().size();
        finishStartUp(launch(new Intent()));
        await(() -> server.requests().subList(before, server.requests().size()).stream()
                .anyMatch(r -> r.url.contains("check-apk-upgrade")));
        Thread.sleep(200);
        idle(0);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Collects text depth first, with a newline after each child. A view that is neither a
     * TextView nor a ViewGroup gives an empty string.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                all.append(texts(group.getChildAt(i))).append('\n');
            }
        }
        return all.toString();
    }

    @Test
    public void keysReachThePageOnlyAfterStartUp() throws Exception {
        LAMAActivity activity = launch(new Intent());
        // The key listener is private, so it is read by reflection.
        java.lang.reflect.Field listener = LAMAActivity.class.getDeclaredField("mWebKeyListener");
        listener.setAccessible(true);
        View.OnKeyListener keys = (View.OnKeyListener) listener.get(activity);
        View webView = activity.mWebView.getView();
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
        // During start-up the activity consumes the key, and the page's listener does not handle
        // it.
        assertTrue(activity.dispatchKeyEvent(up));
        assertFalse(keys.onKey(webView, KeyEvent.KEYCODE_DPAD_UP, up));

        finishStartUp(activity);
        int from = RecordingWebView.LOADED.size();
        // After start-up the listener handles D-pad up, and the next page load is the up-key call.
        assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_DPAD_UP, up));
        assertEquals(WebKeyEventUtil.JS_METHOD_UP, RecordingWebView.LOADED.get(from));
        // The volume key is not handled by the listener.
        assertFalse(keys.onKey(webView, KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }
}

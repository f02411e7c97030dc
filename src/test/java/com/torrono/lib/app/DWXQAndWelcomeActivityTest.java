package com.torrono.lib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torrono.lib.app.dwxq.DWXQActivity;
import com.torrono.ott.ggly.activity.WelcomeActivity;
import com.torrono.ott.lib.universal.common.download.JsonDownload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/** DWXQActivity and ggly's WelcomeActivity (two copies of one screen): their own bridges on top of the shared ones; the page's JSON comes back through Epg; the welcome goes after 3 s; the portal loads once, and once more on Retry after a start without network; with the whitelist on, links load only to listed hosts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = Screens.RecordingWebView.class)
public class DWXQAndWelcomeActivityTest extends Screens {

    @Test
    public void dwxqPageGetsJsonAsAQuotedString() throws Exception {
        // The JSON {"a":"it's"} arrives here inside a double-quoted JavaScript string, so its
        // inner double quotes are backslash-escaped and the apostrophe stays as it is.
        pageGetsJsonAfterTheWelcome(DWXQActivity.class, "javascript:Epg.jsonGetDownloadResponse(\"{\\\"a\\\":\\\"it's\\\"}\");");
    }

    @Test
    public void gglyWelcomePageGetsJsonInAnEscapedString() throws Exception {
        // Here the same JSON is wrapped in single quotes instead, so its double quotes pass
        // unchanged and only the apostrophe in it's gets a backslash.
        pageGetsJsonAfterTheWelcome(WelcomeActivity.class, "javascript:Epg.jsonGetDownloadResponse('{\"a\":\"it\\'s\"}');");
    }

    private static void pageGetsJsonAfterTheWelcome(Class<? extends EntrypointActivity> screenClass, String answer) throws Exception {
        server.put(StandInServer.RES + "data/list.json", "{\"a\":\"it's\"}".getBytes(StandardCharsets.UTF_8), "application/json");
        // Counting from the current size leaves out URLs recorded by earlier launches in the
        // shared static list.
        int from = loads();
        EntrypointActivity screen = launch(screenClass);
        await(() -> loadedSince(from, PAGE + "&user_id="));
        ShadowWebView web = web(screen);
        assertNotNull(web.getJavascriptInterface("BGPlayerApi"));
        assertNotNull(web.getJavascriptInterface("StartVideoApi"));
        int asked = loads();
        ((JsonDownload) web.getJavascriptInterface("jsonDownload")).getDownloadJson("http://" + StandInServer.RES + "data/list.json");
        await(() -> loadedSince(asked, answer));
        await(() -> screen.mRlWelcome == null);
        // Counting only URLs after from that start with the portal plus &user_id= shows that the
        // welcome's removal did not bring a second portal load.
        assertEquals("portal loads", 1, RecordingWebView.LOADED.subList(from, loads()).stream().filter(u -> u.startsWith(PAGE + "&user_id=")).count());
    }

    @Test
    public void withTheWhitelistOnOnlyListedLinksLoad() {
        linksFollowTheWhitelist(launch(DWXQActivity.class));
        linksFollowTheWhitelist(launch(WelcomeActivity.class));
    }

    @Test
    public void dwxqRetryAfterNoNetworkLoadsThePortalOnce() throws Exception {
        retryAfterNoNetworkLoadsThePortalOnce(DWXQActivity.class);
    }

    @Test
    public void gglyWelcomeRetryAfterNoNetworkLoadsThePortalOnce() throws Exception {
        retryAfterNoNetworkLoadsThePortalOnce(WelcomeActivity.class);
    }

    private static void retryAfterNoNetworkLoadsThePortalOnce(Class<? extends EntrypointActivity> screenClass) throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        shadowOf(mobile).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        int from = loads();
        launch(screenClass);
        // Taken right after launch, this is the dialog raised for the missing network; its
        // positive button is the Retry pressed below.
        AlertDialog noNetwork = ShadowAlertDialog.getLatestAlertDialog();
        // the screen's own start chain has no network check: its load fails on a box and the page shows the network error
        await(() -> loadedSince(from, PAGE + "&user_id="));
        // Reconnecting before the click lets the retry find a network.
        shadowOf(mobile).setConnectionStatus(NetworkInfo.State.CONNECTED);
        int retried = loads();
        noNetwork.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> loadedSince(retried, PAGE + "&user_id="));
        // The real sleep and a main-looper run give a late duplicate load time to show up before
        // the count.
        Thread.sleep(500);
        idle(0);
        assertEquals("portal loads on Retry", 1, RecordingWebView.LOADED.subList(retried, loads()).stream().filter(u -> u.startsWith(PAGE + "&user_id=")).count());
    }
}

/*
 * Tests the game shell around LaunchActivity. Clicking a tile starts DownloadActivity, which
 * fetches a game zip from the test server, unpacks it under the files directory and starts
 * AppActivity with JSON params. A truncated zip must close the download screen with a toast, and
 * LocalDownloadActivity closes at once when there is no local zip. Other tests check that each
 * tile passes its own package name, and that the QR button shows a pairing code in a dialog and on
 * screen, saved as QRCode.png. The last test checks that the H5 test page turns a link into key 33
 * sent back to the page.
 */
package com.torrono.lrcsparkour;

import static com.torrono.analytics.LTGameAgentTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;

import com.torrono.analytics.ResUtil;
import com.torrono.lib.app.R;
import com.torrono.lrcsparkour.download.DownloadActivity;
import com.torrono.lrcsparkour.download.LocalDownloadActivity;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInTest;

/** The game shell: its launcher screen, the game download and the H5 test page. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest extends StandInTest {

    /** A game zip with one script, as the game server serves it. */
    private static byte[] molifangjingZip() throws IOException {
        // Builds the zip in memory, so the served bytes hold exactly one entry, src/main.lua, with
        // a short script.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("src/main.lua"));
            out.write("print('molifangjing')".getBytes());
        }
        return zip.toByteArray();
    }

    @Test
    public void aTileDownloadsUnzipsAndStartsTheGame() throws Exception {
        // gameServerUrl of LaunchActivity.parameters
        server.put("203.0.113.20/Cache/platform/com.torrono.molifangjing.zip", molifangjingZip(), "application/zip");

        // setup() runs the lifecycle up to resumed, so the tile views exist and can be clicked.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Clicking the tile does not open the game directly; it starts DownloadActivity, and the
        // test reads that intent back from the shadow.
        launch.findViewById(R.id.RtlOverlay_DialogWindowTitle_AppCompat).performClick();
        Intent download = shadowOf(launch).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());

        // The captured intent is passed to a new DownloadActivity, so it gets the same extras the
        // tile set.
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, download).setup().get();
        // Download and unzip finish later, so the test polls until the next activity start has
        // been recorded.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), game.getComponent().getClassName());
        // lt_params is a JSON string, and the package name inside it must match the zip that was
        // served.
        assertTrue(game.getStringExtra("lt_params").contains("\"packageName\":\"com.torrono.molifangjing\""));
        // The zip's entry path is recreated under a folder named after the package.
        assertTrue(new File(activity.getFilesDir(), "com.torrono.molifangjing/src/main.lua").exists());
    }

    @Test
    public void eachTileDownloadsItsOwnGame() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        launch.findViewById(R.id.AppBaseTheme).performClick();
        // Each tile puts its own packageName extra on the intent and also stores it in the static
        // AppActivity.h.
        assertEquals("com.torrono.CorpsWarfare", shadowOf(launch).getNextStartedActivity().getStringExtra("packageName"));
        assertEquals("com.torrono.CorpsWarfare", AppActivity.h);
    }

    @Test
    public void aGameZipThatWontUnpackClosesTheScreen() throws Exception {
        // cut off within the entry's data
        server.put("203.0.113.20/Cache/platform/com.torrono.molifangjing.zip", Arrays.copyOf(molifangjingZip(), 50), "application/zip");
        // No tile click comes before this launch, so the static field is set by hand.
        AppActivity.h = "com.torrono.molifangjing";
        Intent download = new Intent().putExtra("packageName", "com.torrono.molifangjing");
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, download).setup().get();
        // Polls until the failed unpack has made the activity finish itself.
        await(activity::isFinishing);
        // The failure is reported through the latest toast, compared character for character with
        // the escaped literal.
        assertEquals("\u89e3\u538b\u5931\u8d25\uff0c\u7a0d\u540e\u91cd\u8bd5\uff01", ShadowToast.getTextOfLatestToast());
        // no local zip at all
        assertTrue(Robolectric.buildActivity(LocalDownloadActivity.class).setup().get().isFinishing());
    }

    @Test
    public void theQrButtonShowsThePairingCode() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        launch.findViewById(ResUtil.getId(launch, "btn_qr")).performClick();
        // The pairing code is shown only after some delay, so the test waits for the dialog to be
        // created.
        await(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Bitmap code = ((BitmapDrawable) ((ImageView) dialog.findViewById(ResUtil.getId(launch, "QRCodeImageView"))).getDrawable()).getBitmap();
        // The dialog's code bitmap is 650 px wide, while the on-screen copy checked next is 450
        // px.
        assertEquals(650, code.getWidth());
        ImageView onScreen = launch.findViewById(R.id.RtlOverlay_Widget_AppCompat_PopupMenuItem_InternalGroup);
        await(() -> onScreen.getDrawable() != null);
        assertEquals(450, ((BitmapDrawable) onScreen.getDrawable()).getBitmap().getWidth());
        // The generated code is also written to QRCode.png in the files directory.
        assertTrue(new File(launch.getFilesDir(), "QRCode.png").exists());
    }

    @Test
    public void aLinkOnTheTestPageSendsKey33ToThePage() {
        H5JsActivity activity = Robolectric.buildActivity(H5JsActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.Base_Widget_AppCompat_DrawerArrowToggle);
        // The shadow records the registered JavaScript interfaces, the WebViewClient and the last
        // loaded URL, and the asserts below read all three.
        ShadowWebView shadow = shadowOf(web);
        assertNotNull(shadow.getJavascriptInterface("onclicklistener"));
        // Returning true means the app handles the link instead of the WebView following it. The
        // #next link is then turned into key code 33 with a 'down' action.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/H5_JS.html#next"));
        assertEquals("javascript:window.onclicklistener.function(onKeyEvent(33,'down'));", shadow.getLastLoadedUrl());
    }
}

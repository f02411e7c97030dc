package com.torrono.lib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;

import com.chinamobile.middleware.authjs.aidl.IAuthService;
import com.torrono.analytics.LTGameAgent;
import com.torrono.analytics.ResUtil;
import com.torrono.lib.app.mxly.MXLYActivity;
import com.torrono.lib.app.mxly.MxlyBroadcastReceiver;
import com.torrono.lib.app.mxly.interactor.MXLYWebInteractor;
import com.torrono.ott.lib.universal.common.game.FileHelper;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer;

/** MXLYActivity: the mini-game hall, its order/start-params receiver and its `android` bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = Screens.RecordingWebView.class)
public class MXLYActivityTest extends Screens {

    /** Launches the hall and waits until the portal (with its bridges) is up. */
    private static MXLYActivity open() throws InterruptedException {
        int from = loads();
        MXLYActivity screen = launch(MXLYActivity.class);
        await(() -> loadedSince(from, PAGE + "&user_id="));
        return screen;
    }

    /** Whether the page has been handed a call of the given JS. */
    private static boolean told(String js) {
        return RecordingWebView.LOADED.stream().anyMatch(u -> u.contains(js));
    }

    private static MXLYWebInteractor bridge(MXLYActivity screen) {
        return (MXLYWebInteractor) web(screen).getJavascriptInterface("android");
    }

    @Test
    public void portalLoadsAndGamepadConnectionIsShown() throws Exception {
        MXLYActivity screen = open();
        // The RemoteKey broadcast with json "200" is expected to raise the gamepad toast checked
        // below.
        screen.sendBroadcast(new Intent("com.torrono.mxly.RemoteKey").putExtra("json", "200"));
        idle(0);
        assertEquals("虚拟\u2f3f手柄已连接成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void receiverHandsOverGameParamsOnceAndOpensTheOrderPage() throws Exception {
        MXLYActivity screen = open();
        // Params stored through the bridge are what the receiver later hands over.
        bridge(screen).addGameParams("{\"level\":3}");
        Intent ask = new Intent("action.com.torrono.ott.mxly.startparams");
        // The manifest must resolve the startparams action to MxlyBroadcastReceiver.
        assertEquals(MxlyBroadcastReceiver.class.getName(),
                screen.getPackageManager().queryBroadcastReceivers(ask, 0).get(0).activityInfo.name);
        // Android makes a new receiver for each broadcast, as here
        new MxlyBroadcastReceiver().onReceive(screen, ask);
        new MxlyBroadcastReceiver().onReceive(screen, ask);
        java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Of the two broadcasts sent, the first carries the stored params and the second an empty
        // string, so the params are handed over once and then emptied.
        assertEquals("{\"level\":3}", sent.get(sent.size() - 2).getStringExtra("lt_params"));
        assertEquals("", sent.get(sent.size() - 1).getStringExtra("lt_params"));

        int from = loads();
        new MxlyBroadcastReceiver().onReceive(screen, new Intent("action.com.torrono.ott.mxly.order"));
        // The order action loads the order page at once, so no await is needed.
        assertTrue(loadedSince(from, "http://cdn.example/lmwc-res/order.html"));
    }

    /** A zip archive holding one file. */
    private static ByteArrayOutputStream zipOf(String name, String content) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return zip;
    }

    @Test
    public void gameIsDownloadedThenStartedInTheEngine() throws Exception {
        ByteArrayOutputStream zip = zipOf("main.lua", "print(1)");
        server.put("cdn.example/games/racer.zip", zip.toByteArray(), "application/zip");
        MXLYActivity screen = open();
        // 1000 blocks total, free and available, about 4 MB in the shadow's 4 KB blocks, is enough
        // room for this small archive.
        ShadowStatFs.registerStats(screen.getFilesDir(), 1000, 1000, 1000);
        MXLYWebInteractor android = bridge(screen);
        // Before download the game is not installed; startDownload answers 0 when it starts and -1
        // for a game that is already there.
        assertFalse(android.isInstall("racer", 3));
        assertEquals(0, android.startDownload("http://cdn.example/games/racer.zip", 3));
        // The page is told of progress 100 with the archive's byte size, and of status ('', 0)
        // once the game is in place.
        await(() -> told("Epg.onDownloadStatusChanged('', 0)"));
        assertTrue(told("Epg.onDownloadProgressChanged(100, " + zip.size() + ")"));
        assertTrue(android.isInstall("racer", 3));
        assertEquals(-1, android.startDownload("http://cdn.example/games/racer.zip", 3));
        // the page's web-cache clearing leaves the installed game in place
        android.clearWebViewCache();
        assertTrue(new java.io.File(screen.getFilesDir(), "racer/main.lua").exists());

        // startApp opens the Cocos2d-x AppActivity and passes the fourth argument through as the
        // lt_params extra.
        android.startApp("racer", "", "", "{\"level\":3}");
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("{\"level\":3}", started.getStringExtra("lt_params"));
    }

    @Test
    public void gameWithFoldersUnzipsOnABoxWithGigabytesFree() throws Exception {
        // no entry of its own for the folder, as many zip tools write it
        ByteArrayOutputStream zip = zipOf("src/main.lua", "print(2)");
        server.put("cdn.example/games/castle.zip", zip.toByteArray(), "application/zip");
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // 8 GB, of which 3 GB free, in 4 KB blocks
        ShadowStatFs.registerStats(dir, 2097152, 786432, 786432);
        List<Integer> results = new CopyOnWriteArrayList<>();
        // FileHelper is called directly, without the activity, into the app's files directory;
        // results go to a CopyOnWriteArrayList because await reads it while the callback adds to
        // it.
        FileHelper.downloadFile("castle", "http://cdn.example/games/castle.zip", dir.getPath(), new FileHelper.IDownloadCallback() {
            @Override public void onDownloadResult(String downloadId, int result, String filePath) { results.add(result); }
            @Override public void onDownloadProgress(String downloadId, int progressPercent, int fileLength) { }
        });
        await(() -> !results.isEmpty());
        assertEquals(FileHelper.RESULT_DOWNLOAD_SUCCESS, (int) results.get(0));
        // The target folder is made before unzipping; the nested src folder comes from the entry's
        // path alone.
        new File(dir, "castle").mkdir();
        FileHelper.unZipFile(new File(dir, "castle.zip").getPath(), new File(dir, "castle").getPath());
        assertEquals("print(2)", new String(Files.readAllBytes(new File(dir, "castle/src/main.lua").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void gamepadQrCodeComesFromTheGamesApiServer() throws Exception {
        String api = "http://" + StandInServer.GAME;
        MXLYActivity screen = open();
        gamePage(screen);
        // The arguments (2, 2) reappear later as player=2&size=2 in the QR code URL's data, while
        // the dialog's image is 650 pixels wide.
        bridge(screen).QRCodeDialog(2, 2);
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView code = dialog.findViewById(ResUtil.getId(screen, "QRCodeImageView"));
        assertEquals(650, ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth());

        String url = bridge(screen).getQRCodeURL(300, 300);
        // The URL is built on the API server named by gamePage; the 300, 300 passed here do not
        // change the player and size in its data.
        assertTrue(url.startsWith(api + "qrcode?data="));
        assertTrue(Uri.parse(url).getQueryParameter("data").contains("&player=2&size=2&send=10&touch=150"));
    }

    /** The page moves on to a game page that names the games' API server. */
    private static void gamePage(MXLYActivity screen) {
        web(screen).getWebViewClient().shouldOverrideUrlLoading((WebView) screen.mWebView.getView(), PAGE + "&apiService=http://" + StandInServer.GAME);
    }

    @Test
    public void gameDataSavedFromJavaIsReadBackByLua() throws Exception {
        gamePage(open());
        List<String> saved = new CopyOnWriteArrayList<>();
        // The save answer comes back through the callback, here as {"code":0}.
        LTGameAgent.saveOrUpdateGameData(saved::add, "castle", "{\"stars\":3}");
        await(() -> !saved.isEmpty());
        assertEquals("{\"code\":0}", saved.get(0));
        // The answer for 43 is recorded in ANSWERS and 43 is added to RELEASED; the saved JSON
        // comes back escaped inside the data field.
        LTGameAgent.getGameData(43, "castle");
        await(() -> Cocos2dxLuaJavaBridge.RELEASED.contains(43));
        assertEquals("{\"code\":0,\"cmd\":\"castle\",\"data\":\"{\\\"stars\\\":3}\"}", Cocos2dxLuaJavaBridge.ANSWERS.get(43));
    }

    @Test
    public void analyticsEventsReachTheLogServer() throws Exception {
        gamePage(open());
        LTGameAgent.onEvent("btn_start", "Start");
        // The await checks the last saveSdkLog request's body for the btn_start event, allowing up
        // to ten seconds for it to be sent.
        LTGameAgent.setSessionContinueMillis(1000);
        await(() -> server.last("game/saveSdkLog") != null && server.last("game/saveSdkLog").body.contains("\"eventId\":\"btn_start\""));
    }

    @Test
    public void chinaMobileSignInFetchesTheUserInfo() throws Exception {
        IAuthService.Stub box = new IAuthService.Stub() {
            @Override public String getToken() { return "tok9"; }
            @Override public void login(String userid, String token) { }
            @Override public void logout() { }
            @Override public android.os.IBinder asBinder() { return this; }
        };
        // Binding to the auth service's intent in the China Mobile package now yields the stub,
        // whose getToken returns tok9.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IAuthService.class.getName()).setPackage("com.chinamobile.middleware.authjs"),
                new ComponentName("com.chinamobile.middleware.authjs", "AuthService"), box);
        // the HDC user-info server: answers XML built from the token in the url
        server.route("127.0.0.1:" + server.port() + "/HDC/userinfo/*", r -> {
            // The token is the URL's last path segment, so tok9 becomes
            // <userInfo>u-tok9</userInfo>.
            String token = r.url.substring(r.url.lastIndexOf('/') + 1);
            String xml = "<user><userInfo>u-" + token + "</userInfo><apppId>app7</apppId><phoneNum>138</phoneNum></user>";
            return new StandInServer.Reply(200, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
        });
        MXLYActivity screen = open();
        bridge(screen).getUserToken();
        await(() -> told("Epg.onUserToken(0,'tok9')"));
        // The base URL ends in a slash and the route reads the last segment, so u-tok9 in the
        // reply shows the token was appended; the XML comes back to the page as escaped JSON in
        // Epg.onUserInfo.
        bridge(screen).getUserInfo("app7", "key", "{}", "http://127.0.0.1:" + server.port() + "/HDC/userinfo/");
        await(() -> told("Epg.onUserInfo(0,'{\\\"userInfo\\\":\\\"u-tok9\\\",\\\"apppId\\\":\\\"app7\\\",\\\"phoneNum\\\":\\\"138\\\""));
    }
}

/*
 * Runs WebActivityHelper.checkApkUpdateNew against a loopback server whose update answer each test
 * shapes through fields: version code and name, strategy, update code and app code. Each check
 * reads the callback's success flag, JSON and message. The tests cover the token fetch before a
 * check, the comparison with the installed 3.0.1, and the messages for other codes and broken
 * replies, plus getWebEPGUrl and getWebHeaderFromIntent. reset restores an offered update and a
 * held token before each test, since the server and BaseConfig.apiToken are shared across tests.
 */
package com.torrono.ott.lib.universal.common.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.torrono.ott.lib.universal.common.config.BaseConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import standin.StandInTest;

/** The update check's answer codes and the EPG address built from the start Intent. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityHelperTest extends StandInTest {

    @BeforeClass
    public static void routes() throws Exception {
        // An HTML body on this route lets a test see how an answer that cannot be parsed is
        // reported.
        server.put(StandInServer.API + "gsg/app/garbled", "<html>busy</html>".getBytes(StandardCharsets.UTF_8), "text/html");
    }

    @Before
    public void reset() {
        // The defaults describe an update that is offered: code 999 and 9.9.9 are above the
        // installed 301 and 3.0.1, with advise and code 10002.
        server.latestVersionCode = 999;
        server.latestVersionName = "9.9.9";
        server.updateStrategy = "advise";
        server.updateCode = 10002;
        server.appCode = null;
        // A non-empty token makes a check skip the token fetch, unless a test clears it.
        BaseConfig.apiToken = "set";
    }

    /** One check as the app runs it for the installed 3.0.1 (301); returns {isSuccess, json, msg}. */
    private static Object[] check(String url) throws InterruptedException {
        // Capacity 1: a second callback for the same check would make add throw.
        BlockingQueue<Object[]> results = new ArrayBlockingQueue<>(1);
        WebActivityHelper.checkApkUpdateNew(url, BaseConfig.APP_CODE, "3.0.1", 301, BaseConfig.UPDATE_TYPE,
                (ok, json, msg) -> results.add(new Object[]{ok, json, msg}));
        // Waits at most 15 s; a null here fails with "no callback".
        Object[] result = results.poll(15, TimeUnit.SECONDS);
        assertTrue("no callback", result != null);
        return result;
    }

    private static long tokenRequests() {
        // Counts the calls to the token endpoint among all the requests the server has logged.
        return server.requests().stream().filter(r -> r.url.endsWith("/isg/token")).count();
    }

    @Test
    public void tokenIsFetchedWhileNoneIsHeldAndAFailedFetchDoesNotStopTheCheck() throws Exception {
        // With no token and version code 0, the check must fetch a token first and then report no
        // update.
        BaseConfig.apiToken = "";
        server.latestVersionCode = 0;
        assertEquals("无更新", check(BaseConfig.APK_UPDATE_SERVER_NEW)[2]);
        assertEquals(server.lastToken, BaseConfig.apiToken);
        assertEquals(1, tokenRequests());

        // The token from the first fetch is still held, so this check makes no second fetch.
        check(BaseConfig.APK_UPDATE_SERVER_NEW);
        assertEquals(1, tokenRequests());

        // The token endpoint now answers code 1. The check still ends with no update, and the
        // token stays empty.
        server.route(StandInServer.API + "isg/token", r -> new StandInServer.Reply(200, "application/json",
                "{\"code\":1,\"data\":\"refused\"}".getBytes(StandardCharsets.UTF_8)));
        BaseConfig.apiToken = "";
        assertEquals("无更新", check(BaseConfig.APK_UPDATE_SERVER_NEW)[2]);
        assertEquals("", BaseConfig.apiToken);
    }

    @Test
    public void bothNewVersionCodesOfferTheUpdateAndOnlyOneKeyForceHidesTheDialog() throws Exception {
        Object[] advised = check(BaseConfig.APK_UPDATE_SERVER_NEW);
        assertEquals(true, advised[0]);
        JSONObject json = (JSONObject) advised[1];
        assertEquals("9.9.9", json.optString("newApkVersion"));
        assertTrue(json.optString("apkUrl").endsWith("-9.9.9.apk"));
        assertFalse(json.optBoolean("isForced", true));
        assertTrue(json.optBoolean("needShowDialog", false));

        server.updateCode = 10003;
        server.updateStrategy = "onekeyforce";
        json = (JSONObject) check(BaseConfig.APK_UPDATE_SERVER_NEW)[1];
        assertTrue(json.optBoolean("isForced", false));
        assertFalse(json.optBoolean("needShowDialog", true));
    }

    @Test
    public void anOfferNotAboveTheInstalledVersionIsRefused() throws Exception {
        // Equal names count as not above, so the check fails even though code 999 is above 301.
        server.latestVersionName = "3.0.1";
        Object[] result = check(BaseConfig.APK_UPDATE_SERVER_NEW);
        assertEquals(false, result[0]);
        assertNull(result[1]);
        assertEquals("发生错误，版本号不对", result[2]);
    }

    @Test
    public void aHigherVersionWithFewerDigitsIsOffered() throws Exception {
        // A name with fewer parts but a larger first number than 3.0.1 is still offered.
        server.latestVersionName = "4.0";
        assertEquals(true, check(BaseConfig.APK_UPDATE_SERVER_NEW)[0]);
    }

    @Test
    public void otherCodesAndBadAnswersOfferNoUpdate() throws Exception {
        // An app code other than the one the check asks for gets its own message.
        server.appCode = "another-app";
        assertEquals("应用不存在", check(BaseConfig.APK_UPDATE_SERVER_NEW)[2]);
        server.appCode = null;
        server.updateCode = 10004;
        assertEquals("更新类型不存在", check(BaseConfig.APK_UPDATE_SERVER_NEW)[2]);
        // An update code the helper does not know gives an empty message.
        server.updateCode = 10099;
        assertEquals("", check(BaseConfig.APK_UPDATE_SERVER_NEW)[2]);

        // A route the server lacks gives the empty-result message.
        assertEquals("获取Apk版本更新信息返回结果为空", check("http://" + StandInServer.API + "gsg/app/gone")[2]);
        Object[] garbled = check("http://" + StandInServer.API + "gsg/app/garbled");
        assertEquals(false, garbled[0]);
        assertEquals("发生程序异常", garbled[2]);

        Object[] bad = new Object[1];
        // The empty version name is rejected before any request. bad is read right after the call,
        // so this callback runs before the call returns.
        WebActivityHelper.checkApkUpdateNew(BaseConfig.APK_UPDATE_SERVER_NEW, BaseConfig.APP_CODE, "", 301,
                BaseConfig.UPDATE_TYPE, (ok, json, msg) -> bad[0] = msg);
        assertEquals("参数不正确", bad[0]);
    }

    @Test
    public void epgUrlCarriesTheCallerDataEncodedAndNeedsAUserAndHeadersMustBeAMap() {
        // The query values stay percent-encoded as received and are added after user_id in their
        // original order.
        Intent call = new Intent(Intent.ACTION_VIEW, Uri.parse("lama://open?source=jhy&key=a%20b&code=p%2F1%263"))
                .putExtra("key_web_url", "");
        assertEquals(BaseConfig.EPG_HOME_SERVER + "&user_id=u1&source=jhy&key=a%20b&code=p%2F1%263",
                WebActivityHelper.getWebEPGUrl(call, "u1"));
        // An empty user gives null.
        assertNull(WebActivityHelper.getWebEPGUrl(call, ""));

        // A header given as a plain string rather than a map gives null.
        assertNull(WebActivityHelper.getWebHeaderFromIntent(new Intent().putExtra("key_web_header", "X-Test: 1"), "key_web_header"));
    }
}

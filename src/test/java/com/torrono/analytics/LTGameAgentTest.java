/*
 * Tests the analytics SDK after LaunchActivity starts it, checking what reaches the server's log,
 * user, order and QR code endpoints. Each test waits with await, which polls while idling the main
 * looper, and reads the SDK's local event table through events.
 */
package com.torrono.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrono.lrcsparkour.LaunchActivity;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

import standin.StandInTest;

/** The game SDK as the game shell joins it (LaunchActivity calls LTGameAgent.init with its platform parameters). */
@RunWith(RobolectricTestRunner.class)
public class LTGameAgentTest extends StandInTest {
    /**
     * Polls every 20 ms, idling the main looper between checks so posted work runs; fails with
     * "timed out" if the condition is still false after 10 seconds.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static int events() {
        // Counts the rows in the SDK's local event table; the third argument lists eventId as the
        // only column read.
        return ReportPolicy.getInstance().helper.query("SELECT * FROM event ;", null, new String[]{"eventId"}).size();
    }

    @Test
    public void gameLogsGoToTheLogServerWhichClearsThem() throws Exception {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        await(() -> server.last("log/saveStartGameLog") != null);
        assertTrue(server.last("log/saveStartGameLog").body.contains("\"gameCode\":\"molifangjing\""));

        LTGameAgent.onEvent("btn_start", "Start");
        // The event is first stored locally; it is checked in the log server's request only after
        // the upload.
        assertEquals(1, events());
        LTGameAgent.setSessionContinueMillis(1000);
        // Waits for both the upload and an empty table, so the test checks that sent events are
        // removed locally.
        await(() -> server.last("game/saveSdkLog") != null && events() == 0);
        JsonObject report = JsonParser.parseString(server.last("game/saveSdkLog").body).getAsJsonObject();
        JsonObject event = report.getAsJsonArray("eventList").get(0).getAsJsonObject();
        assertEquals("btn_start", event.get("eventId").getAsString());
        assertEquals("Start", event.get("eventName").getAsString());
        assertEquals("0123456789ABCDEF", report.getAsJsonObject("device").get("userId").getAsString());
    }

    @Test
    public void aLuaFunctionGetsTheUserInfoAndIsReleased() throws Exception {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // 41 is the Lua function id; the answer is looked up under the same id once the function
        // is released.
        LTGameAgent.getUserInfo(41);
        await(() -> Cocos2dxLuaJavaBridge.RELEASED.contains(41));
        assertEquals("{\"code\":0,\"data\":{\"userId\":\"0123456789ABCDEF\"}}", Cocos2dxLuaJavaBridge.ANSWERS.get(41));
    }

    @Test
    public void propOrderTheServerLeavesUnpaidFails() throws Exception {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        LTGameAgent.savePropOrder("prop-7");
        // The dialog shows as soon as the order is placed, before the server answers.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        await(() -> LTGameAgent.getPayResultCode() == LTGameAgent.PaymentState.PAY_FAILED);
        assertTrue(server.last("prop/savePropOrder").body.contains("\"propCode\":\"prop-7\""));
        // Once the payment has failed, the dialog must have been dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anAssistantQrCodeTheServerLacksWritesNoFile() {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // The returned path must not exist when the server has no QR code to give.
        assertFalse(new File(LTGameAgent.getQRCodeAndroid()).exists());
    }
}

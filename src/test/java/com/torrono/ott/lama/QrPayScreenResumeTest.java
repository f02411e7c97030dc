/*
 * Opens a QR order from the page, builds PayActivity from the Intent the app started, and waits
 * for its first status poll. The screen is then paused and resumed. Afterwards the page must not
 * get a 102, 110017 reply, the screen must not finish, the polls for the same order must go on,
 * and no new order may be made for the user.
 */
package com.torrono.ott.lama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torrono.lib.app.compat.WebInteractor;
import com.torrono.ott.lib.pay.lutong.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The QR pay screen (PayActivity) paused and resumed, as by the screen going off and on, while its order is open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = LamaScreen.RecordingWebView.class)
public class QrPayScreenResumeTest extends PayPage {

    /**
     * Status requests for one order, told apart by the order id in the body.
     */
    private static long polls(String orderId) {
        return server.requests().stream().filter(r -> r.url.endsWith("united/order/get") && r.body.contains(orderId)).count();
    }

    @Test
    public void pauseAndResumeKeepTheOrderOpenAndPolled() throws Exception {
        WebInteractor android = android(launch(new Intent()));
        android.startLutongOrder("u-resume", lt("\"orderConfigId\":\"vip-month\""), 1);
        idle(0);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<PayActivity> pay = Robolectric.buildActivity(PayActivity.class, intent).setup();
        String id = orderOf("u-resume");
        // idle runs inside the wait so that polls queued on the clock actually fire.
        await(() -> { idle(100); return polls(id) >= 1; });

        int from = loads();
        pay.pause().resume();
        idle(0);
        assertFalse(LOADED.subList(from, loads()).stream().anyMatch(u -> u.contains("Epg.onHttpOrderResponse(102, 110017")));
        assertFalse(pay.get().isFinishing());
        long before = polls(id);
        await(() -> { idle(100); return polls(id) > before; });
        // The newest order for the user is still the first one, so resuming did not order again.
        assertEquals(id, orderOf("u-resume"));
    }
}

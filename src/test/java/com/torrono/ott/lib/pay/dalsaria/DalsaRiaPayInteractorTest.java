/*
 * Follows one dalsaria order from the page's add-order reply to its unpaid end. The interactor
 * starts DBPayActivity, which starts the vendor SDK screen for a result. Backing out of that
 * screen hands its result to DBPayActivity, which finishes. The page is then told command 102,
 * code 110017 and the order id, and the user stays unordered.
 */
package com.torrono.ott.lib.pay.dalsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalsaria.dangbeipaysdknew.DalsaRiaPayActivity;
import com.torrono.ott.lib.pay.interfaces.IPay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The dalsaria channel's pay interactor (WebInteractor.mPay): an order the vendor pay screen leaves unpaid. */
@RunWith(RobolectricTestRunner.class)
public class DalsaRiaPayInteractorTest {

    @Test
    public void orderGoesThroughTheVendorPayScreenAndComesBackUnpaid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> page = new ArrayList<>();
        // as a dalsaria build's WebInteractor$$Proxy.injectPay would make it; the interactor is a
        // process-wide singleton, so the callback is set again for this test
        IPay pay = DalsaRiaPayInteractor.getInstance(activity, "DB_xgimi", "lmwc", null);
        // Each callback is flattened to command,code,orderId, so the whole sequence compares as
        // one list.
        pay.setCallback((command, code, orderId, data) -> page.add(command + "," + code + "," + orderId));

        // android.startLutongOrder(json): the add-order reply from the page
        pay.startLutongOrder("{\"code\":0,\"orderId\":\"db-1\",\"productName\":\"VIP\",\"price\":1500,\"duration\":30,\"orderConfigId\":\"c9\"}");
        // The price 1500 reaches the screen as "15.0", so the amount is divided by 100 and written
        // as a decimal.
        Intent toDb = shadowOf(activity).getNextStartedActivity();
        assertEquals("15.0", toDb.getStringExtra("Pprice"));
        DBPayActivity db = Robolectric.buildActivity(DBPayActivity.class, toDb).setup().get();
        // Robolectric only records started activities, so the SDK screen is built here from the
        // captured intent.
        ShadowActivity.IntentForResult toSdk = shadowOf(db).getNextStartedActivityForResult();
        ActivityController<DalsaRiaPayActivity> sdk = Robolectric.buildActivity(DalsaRiaPayActivity.class, toSdk.intent).setup();
        sdk.get().onBackPressed();
        // The SDK screen's result code and intent are passed back by hand, as the system would
        // pass them to the caller.
        shadowOf(db).receiveResult(toSdk.intent, shadowOf(sdk.get()).getResultCode(), shadowOf(sdk.get()).getResultIntent());
        // Runs anything posted to the main looper, so the page callback has arrived before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("102,110017,db-1"), page);
        assertTrue(db.isFinishing());
        assertFalse(pay.isLutongOrdered("u1"));
    }
}

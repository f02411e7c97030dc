package com.torrono.ott.lib.pay.shafa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.torrono.ott.lib.pay.interfaces.IPay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The default channel's pay interactor (WebInteractor.mPay); an order the pay SDK leaves unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ShaFaPayInteractorTest {

    @Test
    public void unpaidOrderIsReportedAsCancelledAndTheUserStaysUnordered() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> page = new ArrayList<>();
        // as WebInteractor$$Proxy.injectPay makes it for the default channel; the interactor is a
        // process-wide singleton, so the callback is set again for this test
        IPay pay = ShaFaPayInteractor.getInstance(activity, "shafa", "lmwc", null);
        pay.setCallback((command, code, orderId, data) -> page.add(command + "," + code + "," + orderId));

        // android.startLutongOrder(json) without isLTPayment: the add-order reply from the page
        pay.startLutongOrder("{\"code\":0,\"orderId\":\"o-7\",\"productName\":\"VIP\",\"price\":1500,\"userId\":\"u1\"}");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("102,110017,o-7"), page);
        assertFalse(pay.isLutongOrdered("u1"));
    }
}

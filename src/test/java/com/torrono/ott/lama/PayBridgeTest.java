/*
 * Calls the pay methods of the page's "android" object on a freshly launched LAMAActivity. Each
 * test checks the reply the page loads as Epg.onHttpOrderResponse(command, code, ...) and the
 * request bodies the server recorded. answer(from, ...) waits only on loads after index from, so
 * each call first takes a fresh index. The commands shown are: check 101, order 102, cancel 103,
 * unexpired list 104, history and order lists 105, and status 106. They include an empty user id,
 * which is answered without any request to the server.
 */
package com.torrono.ott.lama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.torrono.lib.app.compat.WebInteractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/** The page's pay calls on "android" that open no screen: each reaches the billing stand-in and comes back under its own command. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = LamaScreen.RecordingWebView.class)
public class PayBridgeTest extends PayPage {

    @Test
    public void entitlementCheckAnswersWithTheServersCode() throws Exception {
        WebInteractor android = android(launch(new Intent()));
        int from = loads();
        // A bare user id rather than JSON: the server answers code 1 with a message naming the
        // user, and the call adds productId lmwc to the request itself.
        android.startLutongCheckPermisson("u-check");
        assertTrue(answer(from, "101, 1").contains("not ordered: u-check"));
        assertTrue(server.last("united/order/auth").body.contains("\"productId\":\"lmwc\""));

        int next = loads();
        // Counts the requests made so far, so the check below shows the empty id sent none.
        long asked = server.requests().stream().filter(r -> r.url.contains(StandInServer.PAY)).count();
        android.startLutongCheckPermisson("");
        answer(next, "101, 110005");
        assertEquals(asked, server.requests().stream().filter(r -> r.url.contains(StandInServer.PAY)).count());
    }

    @Test
    public void listsStatusAndCancelAnswerUnderTheirOwnCommands() throws Exception {
        WebInteractor android = android(launch(new Intent()));
        JsonObject paid = new JsonObject(); // only a test pays
        paid.addProperty("orderId", "o-list");
        paid.addProperty("userId", "u-list");
        paid.addProperty("productId", "lmwc");
        paid.addProperty("status", "paid");
        // Puts a paid order on the server, so the lists and the status query have something to
        // return.
        server.orders.put("o-list", paid);
        String user = lt("\"userId\":\"u-list\",\"productId\":\"lmwc\"");

        int from = loads();
        android.getOrderUnexpiredList(user);
        assertTrue(answer(from, "104, 0").contains("o-list"));
        from = loads();
        android.getOrderHistoryList(user, 1, 10);
        assertTrue(answer(from, "105, 0").contains("o-list"));
        from = loads();
        // getOrderList answers under the same command, 105, as getOrderHistoryList.
        android.getOrderList(user, 1, 10);
        answer(from, "105, 0");
        from = loads();
        android.queryOrderStatus(lt("\"orderId\":\"o-list\""));
        // The order comes back as a JSON string inside the reply, so its quotes appear escaped.
        assertTrue(answer(from, "106, 0").contains("\\\"status\\\":\\\"paid\\\""));
        from = loads();
        android.cancelOrder(user);
        assertTrue(answer(from, "103, 1").contains("no renewal for u-list"));
    }

    @Test
    public void cancelCarriesTheProductThePageNames() throws Exception {
        WebInteractor android = android(launch(new Intent()));
        int from = loads();
        // The product named by the page, not the default lmwc, must reach the cancel-renew
        // request.
        android.cancelOrder(lt("\"userId\":\"u-cancel\",\"productId\":\"lmwc-kids\""));
        answer(from, "103, 1");
        assertTrue(server.last("united/order/cancel-renew").body.contains("\"productId\":\"lmwc-kids\""));
    }

    @Test
    public void earlyErrorsAnswerUnderTheCallsOwnCommand() throws Exception {
        WebInteractor android = android(launch(new Intent()));
        // Without productId the lists and cancel answer 110006, and a status query without orderId
        // answers 110008, each under its own command.
        String noProduct = lt("\"userId\":\"u-early\"");
        int from = loads();
        android.getOrderUnexpiredList(noProduct);
        answer(from, "104, 110006");
        from = loads();
        android.getOrderHistoryList(noProduct, 1, 10);
        answer(from, "105, 110006");
        from = loads();
        android.cancelOrder(noProduct);
        answer(from, "103, 110006");
        from = loads();
        android.queryOrderStatus(lt("\"userId\":\"u-early\""));
        answer(from, "106, 110008");
    }

    @Test
    public void defaultChannelOrderAndCheckReachTheServer() throws Exception {
        WebInteractor android = android(launch(new Intent()));
        int from = loads();
        // JSON without isLTPayment still reaches united/order/auth with the user it names.
        android.startLutongCheckPermisson("{\"userId\":\"u-shafa\",\"productId\":\"lmwc\"}");
        answer(from, "101, 1");
        assertTrue(server.last("united/order/auth").body.contains("u-shafa"));

        int next = loads();
        android.startLutongOrder("u-shafa", "{\"orderConfigId\":\"vip-month\"}", 1);
        // The order reply carries, in quotes, the id of the server's newest order for that user,
        // which orderOf waits for.
        assertTrue(answer(next, "102, 110017").contains("'" + orderOf("u-shafa") + "'"));
    }
}

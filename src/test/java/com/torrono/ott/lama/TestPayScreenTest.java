/*
 * Checks the test pay screen end to end. An order with payFlag 1, started through the page's
 * bridge, opens PayTestActivity. Its success button posts a test order and then that order's
 * success, the page is answered with command 102 and result 1, and the screen's log list keeps the
 * steps in order. A second order then checks that the failure button posts the failure and answers
 * the page with -1.
 */
package com.torrono.ott.lama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torrono.lib.app.compat.WebInteractor;
import com.torrono.ott.lib.pay.interfaces.R;
import com.torrono.ott.lib.pay.lutong.PayTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The test pay screen (PayTestActivity) that LTPay starts for an order with payFlag 1. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = LamaScreen.RecordingWebView.class)
public class TestPayScreenTest extends PayPage {

    @Test
    public void buttonsPostTheTestOrderAndItsResultAndLogEachStep() throws Exception {
        WebInteractor android = android(launch(new Intent()));
        String order = lt("\"payFlag\":1,\"orderConfigId\":\"vip-month\"");
        android.startLutongOrder("u-test", order, 1);
        PayTestActivity screen = started(PayTestActivity.class);
        // Read before the click, so the answer check below is given the point from which this
        // order's page calls start.
        int from = loads();
        screen.findViewById(R.id.btn_pay_success_callback_epg).performClick();
        assertTrue(request("united/order/add", "u-test").body.contains("\"test\":\"true\""));
        String id = orderOf("u-test");
        request("paytest/success", id);
        answer(from, "102, 1");
        idle(0);
        ListAdapter log = ((ListView) screen.findViewById(R.id.log_lv)).getAdapter();
        List<Object> steps = new ArrayList<>();
        for (int i = 0; i < log.getCount(); i++) {
            // Lines with the callback prefix are left out, so only the screen's own steps are
            // compared, in their order.
            if (!log.getItem(i).toString().startsWith("收到后台回调")) steps.add(log.getItem(i)); // each reply as it arrives
        }
        assertEquals(List.of("获取订单中...", "后台返回的订单号为：" + id, "向后台申请将订单状态修改为成功状态", "操作失败,是否回调EPG:true"), steps);

        // A second order for the same user opens a new screen, and next is read again so the -1
        // answer is matched only after this order.
        android.startLutongOrder("u-test", order, 1);
        int next = loads();
        started(PayTestActivity.class).findViewById(R.id.btn_pay_fail_callback_epg).performClick();
        // Matched by the order-id prefix, since this second order's id is never read here.
        request("paytest/failure", "order-");
        answer(next, "102, -1");
    }
}

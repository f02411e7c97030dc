/*
 * Follows a QR order on the LT path from startLutongOrder into the PayActivity dialog. The QR
 * bitmap is taken from the dialog's only ImageView and decoded with ZXing, so the check is on what
 * a phone would read. Status polls to united/order/get are counted per order id. The first order
 * goes to the Alipay option and back, then Back cancels it and the page gets 102, 110017. The
 * second order is marked paid on the server, so the page gets 102, 0 and both the ordered check
 * and a new permission check report it.
 */
package com.torrono.ott.lama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.torrono.lib.app.compat.WebInteractor;
import com.torrono.ott.lib.pay.lutong.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The page's QR order on the LT path: the pay screen (PayActivity) that LTPay starts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = LamaScreen.RecordingWebView.class)
public class QrPayScreenTest extends PayPage {

    /** The dialog's QR image: the only ImageView in it. */
    private static ImageView qrView(View v) {
        // Depth first, children before the view itself; the instanceof guard ends the loop at leaf
        // views.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ImageView found = qrView(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return v instanceof ImageView ? (ImageView) v : null;
    }

    /** What a phone scanning the QR code on screen reads. */
    private static String scan(Dialog dialog) throws Exception {
        Bitmap qr = ((BitmapDrawable) qrView(dialog.getWindow().getDecorView()).getDrawable()).getBitmap();
        // ARGB pixels row by row with a stride of the width, the layout RGBLuminanceSource
        // expects.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
    }

    private static long polls(String orderId) {
        return server.requests().stream().filter(r -> r.url.endsWith("united/order/get") && r.body.contains(orderId)).count();
    }

    /** Moves the dialog to the Alipay option, which orders anew, and once that QR code is on screen back to WeChat's. */
    private static void alipayAndBack(Dialog dialog) throws InterruptedException {
        ImageView qr = qrView(dialog.getWindow().getDecorView());
        // Waits for the first code so the next wait has a drawable to compare against.
        await(() -> qr.getDrawable() != null);
        Drawable weixin = qr.getDrawable();
        dialog.findViewById(10002).requestFocus(); // the Alipay option
        // A different drawable object shows that the Alipay code has replaced WeChat's.
        await(() -> qr.getDrawable() != weixin);
        dialog.findViewById(10001).requestFocus(); // back to WeChat, whose QR code and order are on screen again
    }

    @Test
    public void qrOrderPollsWhileUnpaidOrdersAgainOnSwitchBackCancelsAndAPaidOrderEndsOrdered() throws Exception {
        WebInteractor android = android(launch(new Intent()));
        android.startLutongOrder("u-qr", lt("\"orderConfigId\":\"vip-month\""), 1);
        started(PayActivity.class);
        String id = orderOf("u-qr");
        Dialog dialog = ShadowDialog.getLatestDialog();
        await(() -> qrView(dialog.getWindow().getDecorView()).getDrawable() != null);
        // The code holds the server's pay URL for this order with type=weixin.
        assertEquals("http://" + StandInServer.PAY + "pay/" + id + "?type=weixin", scan(dialog));
        // Each 1500 ms of idle brings one more status poll: one after the first step, two after
        // the second.
        idle(1500);
        await(() -> polls(id) == 1);
        idle(1500);
        await(() -> polls(id) == 2);

        alipayAndBack(dialog);
        // Switching to Alipay added a new order for the same user with zhifubao in its body.
        assertTrue(request("united/order/add", "zhifubao").body.contains("\"userId\":\"u-qr\""));
        int from = loads();
        // Both the down and the up events are sent, as a real key press would.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(answer(from, "102, 110017").contains("'" + id + "'"));
        // A cancelled order leaves the user not ordered.
        assertFalse(android.isLutongOrdered(lt("\"userId\":\"u-qr\"")));

        android.startLutongOrder("u-paid", lt("\"orderConfigId\":\"vip-month\""), 1);
        started(PayActivity.class);
        String paid = orderOf("u-paid");
        alipayAndBack(ShadowDialog.getLatestDialog());
        await(() -> { idle(100); return polls(paid) >= 2; }); // asked on switching back, then polled
        int paying = loads();
        server.orders.get(paid).addProperty("status", "paid"); // only a test pays
        // Idles in 100 ms steps until the next poll has seen the paid status and the page has
        // loaded something new.
        await(() -> { idle(100); return loads() > paying; });
        assertTrue(answer(paying, "102, 0").contains("'" + paid + "'"));
        assertTrue(android.isLutongOrdered(lt("\"userId\":\"u-paid\"")));
        int next = loads();
        android.startLutongCheckPermisson("u-paid");
        // The permission check now answers 0 and names the paid order.
        assertTrue(answer(next, "101, 0").contains(paid));
    }
}

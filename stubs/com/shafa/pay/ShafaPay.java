/*
 * Stand-in for the Shafa TV-store pay SDK (no registry serves it): not part of the app.
 * It takes the order and reports it back on the main thread as not paid, since no payer exists here.
 */
package com.shafa.pay;

import android.app.Activity;

public class ShafaPay {
    public static final int RESULT_PAID = 0;
    public static final int RESULT_UNPAID = 1;

    public interface PayListener {
        void onPayResult(String orderId, int result);
    }

    public static void pay(Activity activity, final String orderId, String productName, int price, final PayListener listener) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                listener.onPayResult(orderId, RESULT_UNPAID);
            }
        });
    }
}

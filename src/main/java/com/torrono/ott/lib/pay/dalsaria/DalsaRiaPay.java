/*
 * Holds one shared payment instance that turns a server order response into a launch of
 * DBPayActivity. processOrderNumber parses the response and checks order id, price and duration,
 * then either calls order or reports a failure with type 100002. The constructor stores the
 * callback that DBPayActivity later reads through the class name, so that callback is shared
 * static state. Every failure path clears mIsOrdering so another order can begin.
 */
package com.torrono.ott.lib.pay.dalsaria;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.torrono.ott.lib.pay.interfaces.AbstractPay;
import com.torrono.ott.lib.pay.interfaces.IPayCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class DalsaRiaPay extends AbstractPay {

    private static DalsaRiaPay mInstance = null;

    /**
     * Holds the response price divided by 100; because the field is a float, the division keeps
     * the fractional part.
     */
    private float mProductPrice;
    private int mProductDuration;
    private String mProductName;

    private String mProductPID;
    private String mDesc;

    private DalsaRiaPay(Activity act, String productId, String channelId, IPayCallback payCallback) {
        mPayCallback = payCallback;
        mProductId = productId;
        mChannelId = channelId;
        mAct = act;
    }

    /**
     * The arguments are used only when the first instance is created; later calls return that
     * instance unchanged until release clears it.
     */
    public static DalsaRiaPay getInstance(Activity act, String productId, String channelId,
            IPayCallback payCallback) {
        if (mInstance == null) {
            synchronized (DalsaRiaPay.class) {
                if (mInstance == null) {
                    mInstance = new DalsaRiaPay(act, productId, channelId, payCallback);
                }
            }
        }
        return mInstance;
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void release() {
        super.release();
        mInstance = null;
    }

    @Override
    protected void processOrderNumber(String responseContent) {
        // 获取订单号失败时，异常不往外抛出，直接回调给接入方
        if (!TextUtils.isEmpty(responseContent)) {
            Log.i("DalsaRiaPay", "responseContent-->" + responseContent);
            try {
                JSONObject o = new JSONObject(responseContent);
                // Fields are filled only when code is 0; for example a price of 1999 becomes
                // 19.99, which order sends to the activity as the string 19.99.
                if (o.optInt("code") == 0) {
                    mProductName = o.optString("productName");
                    mProductPrice = o.optInt("price");
                    mProductPrice = mProductPrice / 100;
                    mProductDuration = o.optInt("duration");
                    mOrderId = o.optString("orderId");
                    mProductPID = o.optString("orderConfigId");

                    mDesc = o.optString("productName");
                }

                // Checks run in a fixed order: an empty order id (which also clears the product
                // fields), then a price at or below 0, then a duration at or below 0; only a
                // response that passes all three starts the payment.
                if (TextUtils.isEmpty(mOrderId)) {
                    mIsOrdering = false;
                    mProductName = null;
                    mOrderId = null;
                    mProductPrice = 0;
                    mProductDuration = 0;
                    mProductPID = null;
                    callbackOrderResult(100002,
                            110008, "orderId为空：" + responseContent);
                } else if (mProductPrice <= 0) {
                    mIsOrdering = false;
                    callbackOrderResult(100002,
                            110011, "订单金额小于0");
                } else if (mProductDuration <= 0) {
                    mIsOrdering = false;
                    callbackOrderResult(100002,
                            110012, "订单持续时间小于0");
                } else {
                    order();
                }
            } catch (JSONException e) {
                // 解析订单号数据解析异常
                mIsOrdering = false;
                callbackException(100002,
                        110013, e);
            }
        } else {
            // 返回数据内容异常
            mIsOrdering = false;
            callbackOrderResult(100002,
                    110009, "响应内容为空");
        }
    }

    /**
     * Started with startActivity rather than for a result, so the outcome arrives through
     * DBPayActivity's static callback. Pchannel is fixed, and the description reuses the product
     * name.
     */
    private void order() {
        if (mAct != null) {
            Intent intent = new Intent();
            // 注意 DalsaRiaPayActivity 替换包名
            intent.setClass(mAct, DBPayActivity.class);

            intent.putExtra("PID", mProductPID);
            intent.putExtra("Pname", mProductName);
            intent.putExtra("Pprice", mProductPrice + "");
            intent.putExtra("Pchannel", "DB_znds_pay");
            intent.putExtra("Pdesc", mDesc); //订单详情，可以暂时用商品的名字替代
            intent.putExtra("order", mOrderId);
            intent.putExtra("extra", ""); //多传过来的信息，接入方可以用来做一些业务标识

            mAct.startActivity(intent);
        } else {
            mIsOrdering = false;
            callbackOrderResult(102,
                    110005, "Activity为空");
        }
    }
}

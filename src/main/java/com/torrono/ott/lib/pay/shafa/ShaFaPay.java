/*
 * ShafaPay SDK payment kept as a lazily built singleton. The first getInstance call fixes the
 * Activity, ids and callback, and later calls return that instance and ignore their arguments.
 * release clears it, so the next call builds a fresh one. processOrderNumber turns the backend's
 * order-number response into a ShafaPay.pay call and reports each outcome through
 * callbackOrderResult.
 */
package com.torrono.ott.lib.pay.shafa;

import android.app.Activity;
import android.text.TextUtils;

import com.shafa.pay.ShafaPay;
import com.torrono.ott.lib.pay.interfaces.AbstractPay;
import com.torrono.ott.lib.pay.interfaces.IPayCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 沙发渠道支付: 鉴权、查询、列表走统一订购后台, 下单后交给沙发支付SDK付款
 */
public class ShaFaPay extends AbstractPay {

    private static ShaFaPay mInstance = null;

    private ShaFaPay(Activity act, String channelId, String productId, IPayCallback payCallback) {
        mAct = act;
        mChannelId = channelId;
        mProductId = productId;
        mPayCallback = payCallback;
    }

    public static ShaFaPay getInstance(Activity act, String channelId, String productId, IPayCallback payCallback) {
        if (mInstance == null) {
            // Double-checked locking: the outer test skips the lock once an instance exists, and
            // the inner test stops two threads that both saw null from each building one.
            synchronized (ShaFaPay.class) {
                if (mInstance == null) {
                    mInstance = new ShaFaPay(act, channelId, productId, payCallback);
                }
            }
        }
        return mInstance;
    }

    @Override
    public void release() {
        super.release();
        mInstance = null;
    }

    @Override
    protected void processOrderNumber(String responseContent) {
        // Every exit that ends the attempt clears mIsOrdering; on the pay path it stays set until
        // onPayResult arrives.
        if (TextUtils.isEmpty(responseContent)) {
            mIsOrdering = false;
            callbackOrderResult(100002, 110009, "响应内容为空");
            return;
        }
        try {
            JSONObject o = new JSONObject(responseContent);
            int code = o.optInt("code");
            // A non-zero backend code is reported as it is, with the raw response as the message.
            if (code != 0) {
                mIsOrdering = false;
                callbackOrderResult(100002, code, responseContent);
            } else if (TextUtils.isEmpty(o.optString("orderId"))) {
                mIsOrdering = false;
                callbackOrderResult(100002, 110008, "orderId为空：" + responseContent);
            } else if (mAct == null) {
                mIsOrdering = false;
                callbackOrderResult(102, 110005, "Activity为空");
            } else {
                // optString gives an empty string for a missing productName, and optInt falls back
                // to 0 for a missing price.
                mOrderId = o.optString("orderId");
                // 价格单位为分
                ShafaPay.pay(mAct, mOrderId, o.optString("productName"), o.optInt("price", 0), new ShafaPay.PayListener() {
                    @Override
                    public void onPayResult(String orderId, int result) {
                        mIsOrdering = false;
                        // Any result other than RESULT_PAID, not only a cancel, is reported under
                        // command 102 with code 110017.
                        if (result == ShafaPay.RESULT_PAID) {
                            callbackOrderResult(102, 0, "success");
                        } else {
                            callbackOrderResult(102, 110017, "cancel");
                        }
                    }
                });
            }
        } catch (JSONException e) {
            mIsOrdering = false;
            callbackException(100002, 110013, e);
        }
    }
}

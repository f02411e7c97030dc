/*
 * Exposes payment operations to JavaScript running in a WebView, with each method delegating to
 * the DalsaRiaPay singleton kept in mPay. The constructor maps certain channel ids to dalsaria and
 * creates that singleton, so mPay is set before any bridge call. Most calls are posted to the UI
 * thread of mAct, because JavaScript interface methods are invoked off the main thread. The
 * one-argument startLutongOrder, startSimpleQueryOrderStatus with an order id, and isLutongOrdered
 * instead run on the calling thread. Most calls do nothing while mAct or mPay is null.
 */
package com.torrono.ott.lib.pay.dalsaria;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.torrono.ott.lib.pay.interfaces.AbstractPayInteractor;
import com.torrono.ott.lib.pay.interfaces.IPayCallback;

/**
 * 当贝支付渠道交互类
 */
public class DalsaRiaPayInteractor extends AbstractPayInteractor {

    /**
     * Like the DalsaRiaPay instance, this lasts for the process: getInstance ignores its arguments
     * once it is set, and nothing here clears it.
     */
    private static DalsaRiaPayInteractor mInstance = null;

    private DalsaRiaPayInteractor(Activity act, String channelId, String productId, IPayCallback payCallback) {
        mAct = act;
        // The four listed ids all become dalsaria, and any other id, null included, is kept as
        // given. Only the constructor applies this mapping; the two-argument initLutongOrderUtils
        // passes its id through unchanged.
        if ("DB_xgimi".equals(channelId) || "DB_jmgo".equals(channelId)
                || "DB_pptv".equals(channelId) || "DB_baidu".equals(channelId)) {
            mChannelId = "dalsaria";
        } else {
            mChannelId = channelId;
        }
        mProductId = productId;
        mPayCallback = payCallback;
        initLutongOrderUtils();
    }

    public static DalsaRiaPayInteractor getInstance(Activity act, String channelId, String productId,
            IPayCallback payCallback) {
        if (mInstance == null) {
            synchronized (DalsaRiaPayInteractor.class) {
                if (mInstance == null) {
                    mInstance = new DalsaRiaPayInteractor(act, channelId, productId, payCallback);
                }
            }
        }
        return mInstance;
    }

    @Override
    @JavascriptInterface
    public void initLutongOrderUtils() {
        mPay = null;
        // If a DalsaRiaPay already exists, its original ids and callback stay in use; reset runs
        // in either case.
        mPay = DalsaRiaPay.getInstance(mAct, mProductId, mChannelId, mPayCallback);
        mPay.reset();
    }

    @Override
    @JavascriptInterface
    public void initLutongOrderUtils(String channelId, String productId) {
        mPay = null;
        // The same singleton rule applies: new channel and product ids take effect only after the
        // release posted by releaseLutongOrder has run.
        mPay = DalsaRiaPay.getInstance(mAct, productId, channelId, mPayCallback);
        mPay.reset();
    }

    @Override
    @JavascriptInterface
    public void releaseLutongOrder() {
        if (mAct != null) {
            mAct.runOnUiThread(new Runnable() {
                public void run() {
                    if (mPay != null) {
                        // Releasing clears the DalsaRiaPay singleton, but mPay keeps pointing at
                        // the released object until an init method replaces it.
                        mPay.release();
                    }
                }
            });
        }
    }

    @Override
    @JavascriptInterface
    public void startSimpleQueryOrderStatus() {
    }

    @Override
    @JavascriptInterface
    public void startLutongCheckPermisson(final String userId) {
        if (mAct != null) {
            mAct.runOnUiThread(new Runnable() {
                public void run() {
                    if (mPay != null) {
                        mPay.checkPermisson(userId);
                    }
                }
            });
        }
    }

    @Override
    @JavascriptInterface
    public void startLutongOrder(final String userId, final String orderParams, final int orderCount) {
        // Here mPay is checked before posting, whereas the other posted calls check it inside the
        // run.
        if (mAct != null && mPay != null) {
            mAct.runOnUiThread(new Runnable() {
                public void run() {
                    mPay.orderProduct(mAct, userId, orderParams, orderCount);
                }
            });
        }
    }

    @Override
    @JavascriptInterface
    public void startLutongOrder(String orderParams) {
        if (mAct != null && mPay != null) {
            // Runs on the caller's thread instead of being posted to the UI thread.
            mPay.orderProduct(mAct, orderParams);
        }
    }

    @Override
    @JavascriptInterface
    public void getOrderUnexpiredList(final String userId) {
        if (mAct != null) {
            mAct.runOnUiThread(new Runnable() {
                public void run() {
                    if (mPay != null) {
                        mPay.getOrderUnexpiredList(mAct, userId);
                    }
                }
            });
        }
    }

    @Override
    @JavascriptInterface
    public void getOrderHistoryList(final String userId, final int current,
            final int pageSize) {
        if (mAct != null) {
            mAct.runOnUiThread(new Runnable() {
                public void run() {
                    if (mPay != null) {
                        mPay.getOrderHistoryList(mAct, userId, current, pageSize);
                    }
                }
            });
        }
    }

    @Override
    @JavascriptInterface
    public void getOrderList(final String userId, final int current, final int pageSize) {
        if (mAct != null) {
            mAct.runOnUiThread(new Runnable() {
                public void run() {
                    if (mPay != null) {
                        // Delegates to the same history query as getOrderHistoryList, with the
                        // same arguments.
                        mPay.getOrderHistoryList(mAct, userId, current, pageSize);
                    }
                }
            });
        }
    }

    @Override
    @JavascriptInterface
    public void queryOrderStatus(final String orderId) {
        if (mAct != null) {
            mAct.runOnUiThread(new Runnable() {
                public void run() {
                    if (mPay != null) {
                        mPay.queryOrderStatus(orderId);
                    }
                }
            });
        }
    }

    @Override
    @JavascriptInterface
    public void cancelOrder(final String userId) {
        if (mAct != null) {
            mAct.runOnUiThread(new Runnable() {
                public void run() {
                    if (mPay != null) {
                        mPay.cancelOrder(mAct, userId);
                    }
                }
            });
        }
    }

    @Override
    @JavascriptInterface
    public void startSimpleQueryOrderStatus(String orderId) {
        if (mAct != null && mPay != null) {
            mPay.queryOrderStatus(orderId);
        }
    }

    @Override
    @JavascriptInterface
    public boolean isLutongOrdered(String userId) {
        // Returns false when no payment instance exists; otherwise the answer comes straight from
        // mPay.
        boolean ordered = false;
        if (mPay != null) {
            ordered = mPay.isOrdered(userId);
        }
        return ordered;
    }
}

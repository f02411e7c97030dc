/*
 * Runs a QR-code payment flow inside an activity. It reads the order details from the intent
 * extras and posts an order request under command 100002. It draws the returned QR code in a
 * dialog, then polls the order status under command 100003 through a Handler until the order is
 * paid or failed, the user cancels, or the poll limit runs out. HTTP replies come back through
 * onHttpResponse, which sends them to processOrderNumber or processGetOrderStatus by request code.
 * mIsOrdering gates polling and cancel reports, and per-pay-option caches let the user switch
 * options without ordering again.
 */
package com.torrono.ott.lib.pay.lutong;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.torrono.ott.lib.log.LTLog;
import com.torrono.ott.lib.pay.interfaces.AbstractPay;
import com.torrono.ott.lib.pay.interfaces.BasePayActivity;
import com.torrono.ott.lib.pay.interfaces.constant.OrderConstants;
import com.torrono.ott.lib.pay.interfaces.http.HttpController;
import com.torrono.ott.lib.pay.interfaces.http.HttpMessage;
import com.torrono.ott.lib.pay.interfaces.http.HttpProtocol;
import com.torrono.ott.lib.pay.interfaces.http.IOnResponseListener;
import com.torrono.ott.lib.pay.interfaces.util.HttpMessageUtil;
import com.torrono.ott.lib.pay.interfaces.util.OrderCommonUtil;
import com.torrono.ott.lib.pay.lutong.util.QrCodeDialog;
import com.torrono.ott.lib.pay.lutong.util.QrcodeUtil;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment screen for one order; every result goes through callbackOrderResult, which also finishes
 * the activity.
 */
public class PayActivity extends BasePayActivity implements IOnResponseListener {

    private String mUserId, mChannelID,  mProductOrderId, mProductID, mPayStatus, mOrderType;
    private String mOrderParams, mQrCode;
    private QrCodeDialog mQrDialog;

    /**
     * Counts scheduled status polls; sendQrCodeRefreshRequest uses it to lengthen the poll delay.
     */
    private int mOrdingRefreshCount;
    /**
     * True while an order request or status polling is live; cleared on any terminal result so
     * cancel listeners and poll ticks stop acting.
     */
    private boolean mIsOrdering;
    private boolean mDataInited;
    /**
     * Quantity sent as orderCount; values of zero or less become 1 before use.
     */
    private int mOrderCount;

    private static final String TAG = PayActivity.class.getSimpleName();

    /**
     * Reports a cancel only while ordering, after stopping the pending poll and the order request;
     * clearing the flag keeps the dismiss listener, which Android also fires after cancel, from
     * reporting a second time.
     */
    private DialogInterface.OnCancelListener mQrCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            if (mQrCodeHandler != null && mIsOrdering) {
                mQrCodeHandler.removeMessages(102);
                HttpController.getInstance().close(100002);
                callbackOrderResult(102, 110017, "user cancel order operation");
            }
            mIsOrdering = false;
        }
    };

    /**
     * Same guard as the cancel listener, for dismissals that did not go through cancel.
     */
    private DialogInterface.OnDismissListener mQrDismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (mQrCodeHandler != null && mIsOrdering) {
                mQrCodeHandler.removeMessages(102);
                HttpController.getInstance().close(100002);
                callbackOrderResult(102, 110017, "user cancel order operation");
            }
            mIsOrdering = false;
        }
    };

    /**
     * Focus moving onto another pay-option view switches the payment method; regaining focus on
     * the current option does nothing.
     */
    private View.OnFocusChangeListener mQrFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v != null && mQrDialog != null && hasFocus) {
                int id = v.getId();
                if (id == mQrDialog.getCurPayOptions()) {
                    return;
                }
                // Both in-flight requests and the pending poll are dropped so a reply for the old
                // option cannot update the new one.
                HttpController.getInstance().close(100002);
                HttpController.getInstance().close(100003);
                mQrCodeHandler.removeMessages(102);
                cleanQrBitmap();
                mQrDialog.changePayOptions(id);
                // A new order is requested unless both a bitmap and an order ID are cached for
                // this option; otherwise the cached order is shown and polling resumes for it.
                if (mQrDialog.getQrCodeBitmap(id) == null || mOrderIdCache == null || mOrderIdCache.get(id) == null) {
                    getOrderNum(mUserId, mOrderParams, mOrderCount);
                } else {
                    mProductOrderId = mOrderIdCache.get(id);
                    mQrDialog.setQrCodeBitmap(mQrDialog.getQrCodeBitmap(id));
                    queryOrderStatus(mOrderIdCache.get(id));
                }
            }
        }
    };

    /**
     * Order IDs keyed by pay-option view ID, filled in order() alongside the dialog's bitmap
     * cache.
     */
    private HashMap<Integer, String> mOrderIdCache = new HashMap<Integer, String>();
    /**
     * Message 102 is the poll tick; the mIsOrdering check makes a tick that arrives after ordering
     * stopped do nothing.
     */
    private Handler mQrCodeHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mIsOrdering) {
                queryOrderStatus(mProductOrderId);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is added, so this precedes
        // super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        android.util.Log.e(TAG, "onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first resume only, so returning to this activity keeps the order flow
        // started from the intent extras.
        if (!mDataInited) {
            mDataInited = true;
            initData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        android.util.Log.e(TAG, "onDestroy");
        // Dismissing here fires mQrDismissListener, which reports a cancel if an order is still
        // live.
        if (mQrDialog != null) {
            mQrDialog.dismiss();
        }
    }

    /**
     * Unused entry point here; ordering starts from initData.
     */
    @Override
    protected void order() {
    }

    @Override
    protected void initData() {
        Bundle extra = getIntent().getExtras();
        if (extra == null) {
            finish();
            return;
        }
        mOrderType = extra.getString("key_order_type");
        mOrderParams = extra.getString("key_order_params");
        if ("epg".equalsIgnoreCase(mOrderType)) {
            mProductID = extra.getString("key_product_id");
            mChannelID = extra.getString("key_channel_id");
            String orderParam = extra
                    .getString("key_order_params");
            try {
                // A parse failure leaves mUserId unset, which order() then rejects as a missing
                // user ID.
                mUserId = new JSONObject(orderParam).optString("userId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The dialog must exist before processOrderNumber, because order() reports 110016 when
            // mQrDialog is null.
            showQrDialog();
            processOrderNumber(mOrderParams);
            return;
        } else {
            mUserId = extra.getString("key_user_id");
            mChannelID = extra.getString("key_channel_id");
            mProductID = extra.getString("key_product_id");
            mOrderCount = extra.getInt("key_order_count");
            orderProduct(mUserId, mOrderParams, mOrderCount);
        }
    }

    /**
     * Checks the user ID and params first, then cancels any earlier poll and order request before
     * opening a fresh dialog and requesting an order number.
     */
    public void orderProduct(String userId, String orderParams, int orderCount) {
        if (TextUtils.isEmpty(userId)) {
            callbackOrderResult(100002, 110005, "user id is null !");
        } else if (TextUtils.isEmpty(orderParams)) {
            callbackOrderResult(100002, 110004, "order params is null !");
        } else {
            if (orderCount <= 0) {
                orderCount = 1;
            }
            if (mQrCodeHandler != null) {
                mQrCodeHandler.removeMessages(102);
                HttpController.getInstance().close(100002);
            }
            mUserId = userId;
            mOrderParams = orderParams;
            mOrderCount = orderCount;
            showQrDialog();
            getOrderNum(userId, orderParams, orderCount);
        }
    }

    /**
     * Builds the order request body and posts it; the reply arrives in onHttpResponse with code
     * 100002. For example, params "abc" that are neither JSON nor an order type give
     * {"orderConfigId":"abc","userId":...,"productId":...,"channelId":...,"orderCount":1,"contentId":"","payChannelType":...}.
     */
    protected void getOrderNum(String userId, String orderParams, int orderCount) {
        if (TextUtils.isEmpty(userId)) {
            callbackOrderResult(100002, 110005, "user id is null !");
        } else if (TextUtils.isEmpty(mChannelID)) {
            callbackOrderResult(100002, 110007, "channel id is null !");
        } else {
            mIsOrdering = true;
            try {
                if (orderCount <= 0) {
                    orderCount = 1;
                }

                JSONObject orderParamsJson;
                if (OrderCommonUtil.isJson(orderParams)) {
                    orderParamsJson = new JSONObject(orderParams);
                } else if (OrderConstants.isOrderType(orderParams)) {
                    orderParamsJson = new JSONObject();
                    orderParamsJson.put("orderType", orderParams);
                } else {
                    orderParamsJson = new JSONObject();
                    orderParamsJson.put("orderConfigId", orderParams);
                }

                // A productId inside the params takes precedence over the one from the extras.
                String productId = orderParamsJson.optString("productId");
                if (TextUtils.isEmpty(productId)) {
                    productId = mProductID;
                }
                if (TextUtils.isEmpty(productId)) {
                    mIsOrdering = false;
                    callbackOrderResult(100002, 110006, "product id is null");
                    return;
                }

                orderParamsJson.put("userId", userId);
                orderParamsJson.put("productId", productId);
                orderParamsJson.put("channelId", mChannelID);
                orderParamsJson.put("orderCount", orderCount);
                orderParamsJson.put("contentId", "");
                // Pay option 10002 selects one pay channel type string; any other option or no
                // dialog selects the other.
                if (mQrDialog != null && mQrDialog.getCurPayOptions() == 10002) {
                    orderParamsJson.put("payChannelType", "zhifubao");
                } else {
                    orderParamsJson.put("payChannelType", "weixin");
                }
                LTLog.d(LTLog.TAG_PAY,"*************************");
                LTLog.d(LTLog.TAG_PAY,">>> post请求支付后台");
                LTLog.d(LTLog.TAG_PAY,">>> 请求支付后台接口地址:"+HttpProtocol.getInstance().getUrlFromCommand(100002));
                LTLog.d(LTLog.TAG_PAY,">>> 请求参数:"+orderParamsJson.toString());
                LTLog.d(LTLog.TAG_PAY,"*************************");
                HttpController.getInstance().httpPostCustom(100002, orderParamsJson.toString(), null,
                        PayActivity.this);

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while building or posting, including JSONException from put, ends
                // the order through callBackException.
                mIsOrdering = false;
                callBackException(100002, 110015, e);
            }
        }
    }

    /**
     * Shows the QR code for a newly obtained order, caches it and the order ID under the current
     * pay option, then starts polling.
     */
    private void order(String orderId) {
        // In the epg flow a missing user ID ends the order here.
        if ("epg".equalsIgnoreCase(mOrderType) && (TextUtils.isEmpty(mUserId) || !"epg".equalsIgnoreCase(mOrderType))) {
            mIsOrdering = false;
            callbackOrderResult(102, 110005, "user id is null");
            return;
        }
        mIsOrdering = true;
        // Encodes mQrCode as a 200 by 200 bitmap.
        Bitmap qrCodeBitmap = QrcodeUtil.createQRImage(mQrCode, 200, 200);

        if (mQrDialog != null) {
            setQrBitmap(qrCodeBitmap);
            mQrDialog.cacheQrCodeBitmap(mQrDialog.getCurPayOptions(), qrCodeBitmap);
            mOrderIdCache.put(mQrDialog.getCurPayOptions(), orderId);
            sendQrCodeRefreshRequest();
        } else {
            mIsOrdering = false;
            callbackOrderResult(102, 110016, "qr dialog has not showing");
        }
    }

    /* parse the resulet of adding order number */
    protected void processOrderNumber(String responseMsg) {
        if (!TextUtils.isEmpty(responseMsg)) {
            try {
                JSONObject responseJson = new JSONObject(responseMsg);
                int code = responseJson.optInt("code");
                if (code == 0) {
                    mQrCode = responseJson.optString("qrCode");
                    mProductOrderId = responseJson.optString("orderId");
                }
                if (TextUtils.isEmpty(mQrCode) || TextUtils.isEmpty(mProductOrderId)) {
                    mIsOrdering = false;
                    mQrCode = null;
                    mProductOrderId = null;
                    mPayStatus = null;
                    callbackOrderResult(100002, 110013, " response params is null");
                } else {
                    order(mProductOrderId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mIsOrdering = false;
                callBackException(100002, 110013,  e);
            }
        } else {
            mIsOrdering = false;
            callbackOrderResult(100002, 110009, " response content is null ");
        }
    }

    /**
     * Replies that arrive after the dialog is gone are ignored. "paid" reports 0 and sets
     * AbstractPay.mIsOrdered, while "failed" reports -1. Any other status or a non-zero code
     * schedules another poll.
     */
    protected void processGetOrderStatus(String responseMsg) {
        if (!isQrDialogShowing()) {
            return;
        }
        if (!TextUtils.isEmpty(responseMsg)) {
            try {
                JSONObject responseJson = new JSONObject(responseMsg);
                int code = responseJson
                        .optInt("code");
                mPayStatus = responseJson
                        .optString("status");
                if (code == 0) {
                    if (mPayStatus != null
                            && (mPayStatus
                            .equals("paid") || mPayStatus
                            .equals("failed"))) {
                        // Cleared before hideQrDialog so that method does not also report a user
                        // cancel.
                        mIsOrdering = false;
                        int retCode = 255;
                        if (mPayStatus.equals("paid")) {
                            retCode = 0;
                            AbstractPay.mIsOrdered = true;
                        } else if (mPayStatus
                                .equals("failed")) {
                            retCode = -1;
                        }
                        // The raw status response is passed as the message.
                        callbackOrderResult(102, retCode, responseMsg);
                        hideQrDialog();

                    } else {
                        sendQrCodeRefreshRequest();
                    }
                } else {
                    sendQrCodeRefreshRequest();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mIsOrdering = false;
                mPayStatus = null;
                callBackException(102, 110013, e);
                hideQrDialog();
            }
        } else {
            mIsOrdering = false;
            callbackOrderResult(102, 110009, "response content is null ");
            hideQrDialog();
        }
    }

    /**
     * Replaces any existing dialog and attaches the listeners that turn a cancel or dismiss into a
     * cancel report; always returns 0.
     */
    private int showQrDialog() {
        hideQrDialog();
        mQrDialog = new QrCodeDialog(this, true, mQrFocusChangeListener);
        mQrDialog.setOnCancelListener(mQrCancelListener);
        mQrDialog.setOnDismissListener(mQrDismissListener);
        mQrDialog.setCancelable(true);
        mQrDialog.show();
        return 0;
    }

    /**
     * Runs the view update on the UI thread, as view changes must.
     */
    private void setQrBitmap(final Bitmap bitmap) {
        PayActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (bitmap != null && mQrDialog != null) {
                    mQrDialog.setQrCodeBitmap(bitmap);
                }
            }
        });
    }

    private void cleanQrBitmap() {
        PayActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mQrDialog != null) {
                    mQrDialog.setQrCodeBitmap(null);
                }
            }
        });
    }

    private boolean isQrDialogShowing() {
        return mQrDialog != null && mQrDialog.isShowing();
    }

    /**
     * Tears the dialog down on the UI thread, reports a cancel if an order is still live, and
     * stops polling and the order request.
     */
    private void hideQrDialog() {
        PayActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mQrDialog != null) {
                    mQrDialog.clearUp();
                    mQrDialog.realse();
                    mQrDialog.hide();
                    mQrDialog.dismiss();
                    mQrDialog = null;
                }
                if (mIsOrdering) {
                    callbackOrderResult(102, 110017, "user cancel order operation");
                    mIsOrdering = false;
                }
                if (mQrCodeHandler != null) {
                    mQrCodeHandler.removeMessages(102);
                    HttpController.getInstance().close(100002);

                }
            }
        });
    }

    /**
     * Schedules the next poll tick with a growing delay. Counts 1 to 49 wait 1.5 s each, 50 to 149
     * wait 5 s, and 150 to 499 wait 20 s. From 500 on no tick is scheduled, so polling stops
     * without a result callback. Removing earlier ticks first keeps only one pending at a time.
     */
    private void sendQrCodeRefreshRequest() {
        if (mQrCodeHandler != null) {
            ++mOrdingRefreshCount;

            mQrCodeHandler.removeMessages(102);
            if (mOrdingRefreshCount < 50) {
                mQrCodeHandler.sendEmptyMessageDelayed(102, 1500);
            } else if (mOrdingRefreshCount < 150) {
                mQrCodeHandler.sendEmptyMessageDelayed(102, 1000 * 5);
            } else if (mOrdingRefreshCount < 500) {
                mQrCodeHandler.sendEmptyMessageDelayed(102, 1000 * 20);
            }
        }
    }

    /**
     * Posts the status query; the reply arrives in onHttpResponse with code 100003.
     */
    public void queryOrderStatus(String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            callbackOrderResult(100003, 110008, "order id is null");
            return;
        }

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("orderId", orderId);
            HttpController.getInstance().httpPostCustom(100003, jsonParams.toString(), null,
                    PayActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
            mIsOrdering = false;
            callBackException(100003, 110015, e);
        }
    }

    /**
     * Routes each reply by request code; codes other than 100002 and 100003 are ignored.
     */
    @Override
    public void onHttpResponse(int requestCode, HttpMessage httpMsg) {
        if (requestCode == 100002) {
            try {
                String strResult = HttpMessageUtil.getString(httpMsg);
                android.util.Log.e(TAG, "order add response content: " + strResult);
                processOrderNumber(strResult);
            } catch (IOException e) {
                e.printStackTrace();
                mIsOrdering = false;
                callBackException(requestCode, 110014, e);
            }
        } else if (requestCode == 100003) {
            try {
                String strResult = HttpMessageUtil.getString(httpMsg);
                processGetOrderStatus(strResult);
            } catch (IOException e) {
                e.printStackTrace();
                // A read error on a status poll is retried while the dialog is showing, and ends
                // the order only once it has closed.
                if (isQrDialogShowing()) {
                    sendQrCodeRefreshRequest();
                } else {
                    callBackException(requestCode, 110014, e);
                }
            }
        }
    }

    /**
     * Builds the message as a fixed prefix plus the exception message; a null exception leaves
     * just the prefix.
     */
    protected void callBackException(int requestCode, int retCode, Exception e) {
        String retMsg = "one exception is happened : ";
        if (e != null) {
            e.printStackTrace();
            retMsg += e.getMessage();
        }
        callbackOrderResult(requestCode, retCode, retMsg);
        finish();
    }

    @Override
    protected void callbackOrderResult(int requestCode, int resultCode, String msg) {
        if (LTPay.mPayCallback != null) {
            if (requestCode == 100001) {
                requestCode = 101;
            } else if (requestCode == 100002) {
                requestCode = 102;
            } else if (requestCode == 100004) {
                requestCode = 103;
            } else if (requestCode == 100003) {
                requestCode = 106;
            } else if (requestCode == 100005) {
                requestCode = 105;
            } else if (requestCode == 100006) {
                requestCode = 104;
            }
            LTLog.i(TAG, "call back order result " + requestCode + " : " + resultCode + " : "
                    + mProductOrderId + " : " + msg);
            LTPay.mPayCallback.onHttpResponse(requestCode, resultCode, mProductOrderId, msg);
        }
        // The activity finishes even when no callback is registered.
        finish();
    }

}

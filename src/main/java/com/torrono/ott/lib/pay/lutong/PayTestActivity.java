/*
 * Simulates a payment result: the user picks success, failure or cancel and whether to report
 * back, then the activity reads order data from its launching intent and drives the backend calls.
 * initData either treats the passed params as an order-number response ("epg" type) or builds a
 * JSON request for an order number. The order id then leads to a status-change request, or to an
 * immediate finish on cancel. HTTP replies return through onHttpResponse, which routes by request
 * id, and every outcome ends in callbackOrderResult, which reports to the static
 * LTPay.mPayCallback and finishes the activity. mStatus and mIsCallback are set by a click before
 * any request and are read again when replies arrive.
 */
package com.torrono.ott.lib.pay.lutong;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.torrono.ott.lib.pay.interfaces.R;
import com.torrono.ott.lib.pay.interfaces.constant.OrderConstants;
import com.torrono.ott.lib.pay.interfaces.http.HttpController;
import com.torrono.ott.lib.pay.interfaces.http.HttpMessage;
import com.torrono.ott.lib.pay.interfaces.http.IOnResponseListener;
import com.torrono.ott.lib.pay.interfaces.util.HttpMessageUtil;
import com.torrono.ott.lib.pay.interfaces.util.OrderCommonUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener and is passed as the response listener to HttpController,
 * so backend replies come back to onHttpResponse here.
 */
public class PayTestActivity extends Activity implements View.OnClickListener,
        IOnResponseListener {

    /**
     * The three outcome values that a button click stores in mStatus; order() branches on them to
     * pick the status-change request.
     */
    private static final int STATUS_PAY_SUCCESS = 1;
    private static final int STATUS_PAY_FAIL = 2;
    private static final int STATUS_PAY_USER_CANCEL = 3;

    /**
     * Log pane found in the layout; printLog does nothing when it is null.
     */
    private LogFrament mLogFragment;
    // 选择的订购结果状态
    private int mStatus;

    /**
     * Read in order() for the cancel case and in processGetOrderStatus, so it must be set by
     * onClick before the flow starts.
     */
    private boolean mIsCallback = true;// 是否回调给epg，默认回调

    private Button mBtnSuccCall;
    private Button mBtnSuccNotCall;
    private Button mBtnFailCall;
    private Button mBtnFailNotCall;
    private Button mBtnUserCancelCall;
    private Button mBtnUserCancelNotCall;

    /**
     * Set true when a request is issued and reset on several failure paths.
     */
    private boolean mIsOrdering;// 判断是否是处于订购状态
    /**
     * Passed to every callback, so it is still null if a failure happens before an order id is
     * parsed.
     */
    private String mProductOrderId;
    private String mOrderType;
    private String mOrderParams;
    private String mUserId;
    private String mChannelID;
    private String mProductID;
    private int mOrderCount;// 订购集数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytest);
        mLogFragment = (LogFrament) getFragmentManager().findFragmentById(
                R.id.log_fragment);
        mBtnSuccCall = (Button) findViewById(R.id.btn_pay_success_callback_epg);
        mBtnSuccNotCall = (Button) findViewById(R.id.btn_pay_success_notcallback_epg);
        mBtnFailCall = (Button) findViewById(R.id.btn_pay_fail_callback_epg);
        mBtnFailNotCall = (Button) findViewById(R.id.btn_pay_fail_notcallback_epg);
        mBtnUserCancelCall = (Button) findViewById(R.id.btn_user_cancel_callback_epg);
        mBtnUserCancelNotCall = (Button) findViewById(R.id.btn_user_cancel_notcallback_epg);

        mBtnSuccCall.setOnClickListener(this);
        mBtnSuccNotCall.setOnClickListener(this);
        mBtnFailCall.setOnClickListener(this);
        mBtnFailNotCall.setOnClickListener(this);
        mBtnUserCancelCall.setOnClickListener(this);
        mBtnUserCancelNotCall.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The append is posted to the UI thread, so this method can be called from any thread.
     */
    public void printLog(final String log) {
        if (mLogFragment != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLogFragment.addLog(log);
                }
            });
        }
    }

    /**
     * Each of the six buttons sets an outcome plus the callback flag; any other view id keeps the
     * previous values and still starts the flow through initData.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_pay_success_callback_epg) {
            mStatus = STATUS_PAY_SUCCESS;
            mIsCallback = true;
        } else if (v.getId() == R.id.btn_pay_success_notcallback_epg) {
            mStatus = STATUS_PAY_SUCCESS;
            mIsCallback = false;
        } else if (v.getId() == R.id.btn_pay_fail_callback_epg) {
            mStatus = STATUS_PAY_FAIL;
            mIsCallback = true;
        } else if (v.getId() == R.id.btn_pay_fail_notcallback_epg) {
            mStatus = STATUS_PAY_FAIL;
            mIsCallback = false;
        } else if (v.getId() == R.id.btn_user_cancel_callback_epg) {
            mStatus = STATUS_PAY_USER_CANCEL;
            mIsCallback = true;
        } else if (v.getId() == R.id.btn_user_cancel_notcallback_epg) {
            mStatus = STATUS_PAY_USER_CANCEL;
            mIsCallback = false;
        }

        initData();
    }

    /**
     * Missing extras finish the activity with no callback. An "epg" type, compared
     * case-insensitively, treats the params as an order-number response; any other type reads ids
     * for a fresh order request, where getInt yields 0 for a missing count.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
        } else {
            mOrderType = bundle
                    .getString("key_order_type");// 订购类型，区分普通订购还是ORDER模块订购
            mOrderParams = bundle
                    .getString("key_order_params");
            if ("epg".equalsIgnoreCase(mOrderType)) {// 普通订购
                processOrderNumber(mOrderParams);
            } else {// ORDER模块订购
                mUserId = bundle
                        .getString("key_user_id");// 用户id
                mChannelID = bundle.getString("key_channel_id");
                mProductID = bundle.getString("key_product_id"); // 产品ID
                mOrderCount = bundle.getInt("key_order_count");
                orderProduct(mUserId, mOrderParams, mOrderCount);
            }
        }
    }

    /**
     * 检查订购参数并发起订购
     * @param userId
     * @param productConfigID
     * @param orderCount
     */
    public void orderProduct(String userId, String productConfigID, int orderCount) {
        if (TextUtils.isEmpty(userId)) {
            callbackOrderResult(100002, 110005, "user id is null !");
            return;
        }
        if (TextUtils.isEmpty(productConfigID)) {
            callbackOrderResult(100002, 110004, "order params is null !");
            return;
        }
        // A count of 0 or below becomes 1, so a missing count from the bundle still orders one
        // item.
        if (orderCount <= 0) {
            orderCount = 1;
        }
        this.mUserId = userId;
        this.mOrderParams = productConfigID;
        this.mOrderCount = orderCount;

        // The product and channel ids are not parameters; they come from fields that initData
        // fills.
        getOrderNum(userId, mOrderParams, orderCount);
    }

    /**
     * 向后台申请订单号.
     * @param userId
     * @param orderParams
     * @param orderCount
     */
    protected void getOrderNum(String userId, String orderParams, int orderCount) {
        if (TextUtils.isEmpty(userId)) {
            callbackOrderResult(100002, 110005, "user id is null !");
            return;
        }
        // Both checks read fields, so calling this without running initData first reports error
        // 110006 or 110007.
        if (TextUtils.isEmpty(mProductID)) {
            callbackOrderResult(100002, 110006, "product id is null !");
            return;
        }
        if (TextUtils.isEmpty(mChannelID)) {
            callbackOrderResult(100002, 110007, "channel id is null !");
            return;
        }

        mIsOrdering = true;
        try {
            // 请求后台订购接口，申请订单号
            int count = orderCount <= 0 ? 1 : orderCount;
            JSONObject jO = null;
            // Params may be a JSON object used as the base, an order-type keyword stored as
            // orderType, or anything else stored as orderConfigId; for example, "abc" gives
            // {"orderConfigId":"abc"}. The puts below replace any same-named keys in caller JSON.
            if (OrderCommonUtil.isJson(orderParams)) {
                jO = new JSONObject(orderParams);
            } else {
                if (OrderConstants.isOrderType(orderParams)) {
                    jO = new JSONObject();
                    jO.put("orderType", orderParams);
                } else {
                    jO = new JSONObject();
                    jO.put("orderConfigId", orderParams);
                }
            }
            jO.put("userId", userId);
            jO.put("channelId", mChannelID);
            jO.put("productId", mProductID);
            jO.put("orderCount", count);
            jO.put("contentId", "");
            jO.put("test", "true");
            printLog("获取订单中...");
            // Request id 100002 comes back as the method argument of onHttpResponse, which routes
            // it to processOrderNumber.
            HttpController.getInstance().httpPostCustom(
                    100002,
                    jO.toString(), null, this);
        } catch (Exception e) {
            // JSON errors while building the request are reported as 110015; callbackOrderResult
            // maps 100002 to 102.
            mIsOrdering = false;
            callBackException(100002, 110015, e);
        }

    }

    /**
     * 向后台申请修改订单状态
     * 
     * @param orderId
     */
    private void order(String orderId) {
        if (!TextUtils.isEmpty(orderId)) {
            mIsOrdering = true;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("orderId", orderId);
                // Success posts request 100007 and failure posts 100008; both replies reach
                // processGetOrderStatus because onHttpResponse sends every id other than 100002
                // there.
                if (STATUS_PAY_SUCCESS == mStatus) {
                    printLog("向后台申请将订单状态修改为成功状态");
                    HttpController
                            .getInstance()
                            .httpPostCustom(
                                    100007,
                                    jsonObject.toString(), null, this);
                } else if (STATUS_PAY_FAIL == mStatus) {
                    printLog("向后台申请将订单状态修改为失败状态");
                    HttpController
                            .getInstance()
                            .httpPostCustom(
                                    100008,
                                    jsonObject.toString(), null, this);
                } else if (STATUS_PAY_USER_CANCEL == mStatus) {
                    // Cancel sends no request: the callback is optional, but the activity finishes
                    // either way.
                    if (mIsCallback) {
                        // 102 is not one of the mapped request ids, so it reaches the callback
                        // unchanged.
                        callbackOrderResult(102, 110017,
                                "user cancel order operation");
                    }
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                callBackException(100002, 110015, e);
            }

        } else {
            // An empty id, including the "" that optString returns for a missing orderId, ends
            // here with error 110005.
            mIsOrdering = false;
            callbackOrderResult(102, 110005, "order id is null");
        }
    }

    /**
     * 订购时获取订单号后的处理.
     * @param response
     */
    protected void processOrderNumber(String response) {
        // optInt returns 0 for a missing code, so a body such as {"orderId":"A1"} counts as
        // success and calls order("A1").
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jO = new JSONObject(response);
                int code = jO
                        .optInt("code");
                if (0 == code) {
                    mProductOrderId = jO
                            .optString("orderId");
                    Log.d("space", "后台返回的订单号为：" + mProductOrderId);
                    printLog("后台返回的订单号为：" + mProductOrderId);
                    order(mProductOrderId);
                } else {
                    // A non-zero code ends the flow with error 110025 before any status request.
                    callbackOrderResult(100002, 110025,
                            " orderId is not 0");
                }
            } catch (JSONException e) {
                mIsOrdering = false;
                callBackException(100002, 110013, e);
            }
        } else {
            mIsOrdering = false;
            callbackOrderResult(100002, 110009,
                    " response content is null ");
        }
    }

    /**
     * 处理后台修改订单状态后的返回结果
     * 
     * @param response
     */
    protected void processGetOrderStatus(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jO = new JSONObject(response);

                int code = jO
                        .optInt("code");
                // The same success or failure text goes to the log pane, logcat and a long toast.
                printLog("操作" + (code == 0 ? "成功," : "失败,") + "是否回调EPG:"
                        + mIsCallback);
                Log.d("space", "操作" + (code == 0 ? "成功," : "失败,") + "是否回调EPG:"
                        + mIsCallback);
                Toast.makeText(this,
                        "操作" + (code == 0 ? "成功," : "失败,") + "是否回调EPG:" + mIsCallback,
                        Toast.LENGTH_LONG).show();

                // When the user chose to report back, a failure outcome forces error code -1
                // whatever the backend code; otherwise the backend code is passed on. For example,
                // success with code 0 gives (102, 0, body).
                if (mIsCallback) {
                    callbackOrderResult(102,
                            mStatus == STATUS_PAY_FAIL ? -1 : code, response);
                }
                // The activity finishes after a parsed reply whether or not the callback ran.
                finish();
            } catch (JSONException e) {
                mIsOrdering = false;
                callBackException(102, 110013, e);
            }
        } else {
            mIsOrdering = false;
            callbackOrderResult(102, 110009,
                    "response content is null ");
        }
    }

    @Override
    public void onHttpResponse(int method, HttpMessage hurlMessage) {
        printLog("收到后台回调" + hurlMessage);
        // Only the order-number request uses id 100002; every other id is treated as a
        // status-change reply.
        if (100002 == method) {
            try {
                processOrderNumber(HttpMessageUtil.getString(hurlMessage));
            } catch (IOException e) {
                mIsOrdering = false;
                callBackException(method, 110014, e);
            }
        } else {
            try {
                processGetOrderStatus(HttpMessageUtil.getString(hurlMessage));
            } catch (IOException e) {
                // Read failures keep the raw request id, such as 100007 or 100008, which has no
                // mapping and reaches the callback unchanged.
                callBackException(method, 110014, e);
            }
        }

    }

    /**
     * 一些异常捕获并回调
     * 
     * @param method
     * @param errorCode
     * @param e
     */
    protected void callBackException(int method, int errorCode, Exception e) {
        // A null exception still yields the prefix-only message.
        String errorMsg = "one exception is happened : ";
        if (e != null) {
            e.printStackTrace();
            errorMsg += e.getMessage();
        }

        callbackOrderResult(method, errorCode, errorMsg);
        finish();
    }

    /**
     * 回调给订购方
     *
     * @param statusCode
     * @param errorCode
     * @param errorMsg
     */
    protected void callbackOrderResult(int statusCode, int errorCode, String errorMsg) {
        // No registered callback means nothing is reported, but the activity still finishes below.
        if (null != LTPay.mPayCallback) {
            // 将请求id转换为回调状态码
            if (100001 == statusCode) {
                statusCode = 101;
            } else if (100002 == statusCode) {
                statusCode = 102;
            } else if (100004 == statusCode) {
                statusCode = 103;
            } else if (100003 == statusCode) {
                statusCode = 106;
            } else if (100005 == statusCode) {
                statusCode = 105;
            } else if (100006 == statusCode) {
                statusCode = 104;
            }
            // The order id from the last parsed response goes with every result, including errors.
            LTPay.mPayCallback.onHttpResponse(statusCode, errorCode, mProductOrderId, errorMsg);
        }
        finish();
    }
}

/*
 * Singleton payment implementation that checks order requests, stores the order state and starts
 * PayActivity, or PayTestActivity when isTestPay says so, with a Bundle of user, channel, product
 * and order values. onHttpResponse routes responses by request type: 100001 to the permission
 * check, 100003 to order-status parsing, and 100004 to 100006 to processCustomResponse. Results
 * and errors go back through callbackOrderResult and callbackException with numeric request and
 * error codes. The order-number methods do nothing here.
 */
package com.torrono.ott.lib.pay.lutong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.torrono.ott.lib.pay.interfaces.AbstractPay;
import com.torrono.ott.lib.pay.interfaces.IPayCallback;
import com.torrono.ott.lib.pay.interfaces.http.HttpMessage;
import com.torrono.ott.lib.pay.interfaces.util.HttpMessageUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LTPay extends AbstractPay {

	private static final String TAG = LTPay.class.getSimpleName();

	public static final String KEY_USER_ID = "key_user_id";
	public static final String KEY_CHANNEL_ID = "key_channel_id";
	public static final String KEY_PRODUCT_ID = "key_product_id";
	public static final String KEY_ORDER_PRARMS = "key_order_params";
	public static final String KEY_ORDER_COUNT = "key_order_count";
	public static final String KEY_ORDER_TYPE = "key_order_type";

	private String mOrderParams;
	private int mOrderCount;

	/**
	 * release clears this field, so the next getInstance builds a new object from fresh arguments.
	 */
	private static LTPay INSTANCE = null;

	private LTPay(Activity activity, String channelId, String productId, IPayCallback payCallback) {
		mAct = activity;
		mChannelId = channelId;
		mProductId = productId;
		mPayCallback = payCallback;
	}

	/**
	 * The arguments are used only on first creation; later calls return the existing object
	 * unchanged, even when they pass a different channel, product or callback.
	 */
	public static LTPay getInstance(Activity activity, String channelId, String productId, IPayCallback payCallback) {

		if (INSTANCE == null) {
			synchronized (LTPay.class) {
				if (INSTANCE == null) {
					INSTANCE = new LTPay(activity, channelId, productId, payCallback);
				}
			}
		}

		return INSTANCE;
	}

	@Override
	public void reset() {
		super.reset();
		// Also drops the last parsed order status.
		mPayStatus = null;
	}

	@Override
	public void release() {
		super.release();
		INSTANCE = null;
	}

	@Override
	public void orderProduct(Activity activity, String userId, String orderParams, int orderCount) {
		// Checks run in order: activity, user id, then order params. The first failure is reported
		// with request 100002 and error 110003, 110005 or 110004, and nothing is stored.
		if (activity == null) {
			callbackOrderResult(100002, 110003, "上下文对象为空！");
			return;
		}
		if (TextUtils.isEmpty(userId)) {
			callbackOrderResult(100002, 110005, "用户id为空");
			return;
		}
		if (TextUtils.isEmpty(orderParams)) {
			callbackOrderResult(100002, 110004, "订单参数为空");
			return;
		}
		// A count of 0 or -3 becomes 1; a count of 5 stays 5.
		orderCount = orderCount <= 0 ? 1 : orderCount;

		mAct = activity;
		mUserId = userId;
		mOrderParams = orderParams;
		mOrderCount = orderCount;
		
		if (isTestPay(orderParams)) {
			toTestPay(activity, userId, orderParams, orderCount);
		} else {
			// The launched activity reads these values back under the KEY_ constants.
			Intent intent = new Intent(mAct, PayActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(KEY_USER_ID, mUserId);
			bundle.putString(KEY_CHANNEL_ID, mChannelId);
			bundle.putString(KEY_PRODUCT_ID, mProductId);
			bundle.putString(KEY_ORDER_PRARMS, mOrderParams);
			bundle.putInt(KEY_ORDER_COUNT, mOrderCount);
			intent.putExtras(bundle);
			mAct.startActivity(intent);
		}
	}

	
	@Override
	public void orderProduct(Activity activity, String orderInfo) {
		// This path checks the order info before the activity, and an empty order info is reported
		// with request code 102 rather than 100002.
		if (TextUtils.isEmpty(orderInfo)) {
			callbackOrderResult(102, 110004, "传入的订购信息为空 !");
			return;
		}
		if (activity == null) {
			callbackOrderResult(100002, 110003, "上下文为空");
			return;
		}
		
		mAct = activity;
		
		Intent intent = new Intent(mAct, PayActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(KEY_PRODUCT_ID, mProductId);
		bundle.putString(KEY_CHANNEL_ID, mChannelId);
		bundle.putString(KEY_ORDER_PRARMS, orderInfo);
		// Only this path sets KEY_ORDER_TYPE to "epg", and it passes no user id or count.
		bundle.putString(KEY_ORDER_TYPE, "epg");
		intent.putExtras(bundle);
		mAct.startActivity(intent);
	}

	@Override
	public void getOrderNum(String outOrderNum, String userId, int orderCount) {
	}

	@Override
	protected void processOrderNumber(String orderNum) {
	}

	@Override
	protected void processGetOrderStatus(String response) {
		JSONObject jsonObject = null;
		int errorCode = 0;

		// An empty response gives error 110009, and a parse failure gives 110013 and clears the
		// status. Otherwise the "code" field (0 when absent, through optInt) and "status" are
		// stored, and the whole response is forwarded with that code on both branches.
		if (!TextUtils.isEmpty(response)) {
			try {
				jsonObject = new JSONObject(response);
				errorCode = jsonObject.optInt("code");
				mPayStatus = jsonObject.optString("status");

				if (errorCode == 0) {
					// 请求订单正确
					mPayStatus = jsonObject.optString("status");
					callbackOrderResult(100003, errorCode, response);
				} else {
					// 非正常错误码
					callbackOrderResult(100003, errorCode, response);
				}
			} catch (JSONException e) {
				// Json转换失败
				mPayStatus = null;
				callbackException(100003, 110013, e);
			}
		} else {
			// 响应内容为空
			callbackOrderResult(100003, 110009, "响应内容为空");
		}
	}
	
	/**
	 * Does not store state of its own; a null activity reports request 102 and error 110004.
	 */
	public void toTestPay(Activity activity, String userId, String orderParams, int orderCount) {
		if (activity == null) {
			callbackOrderResult(102, 110004, "传入的activity为空 !");
			return;
		}
		Intent intent = new Intent(activity, PayTestActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(KEY_USER_ID, userId);
		bundle.putString(KEY_CHANNEL_ID, mChannelId);
		bundle.putString(KEY_PRODUCT_ID, mProductId);
		bundle.putString(KEY_ORDER_PRARMS, orderParams);
		bundle.putInt(KEY_ORDER_COUNT, orderCount);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	@Override
	public void onHttpResponse(int requesType, HttpMessage httpMessage) {
		// mIsChecking is cleared before the permission-check body is processed. An IOException
		// while reading any body becomes error 110014, and unknown request types are ignored.
		if (requesType == 100001) {
			mIsChecking = false;
			try {
				processCheckPermisson(HttpMessageUtil.getString(httpMessage));
			} catch (IOException e) {
				callbackException(requesType, 110014, e);
			}
		} else if (requesType == 100003) {
			try {
				processGetOrderStatus(HttpMessageUtil.getString(httpMessage));
			} catch (IOException e) {
				e.printStackTrace();
				callbackException(requesType, 110014, e);
			}
		} else if (requesType == 100005) {
			try {
				processCustomResponse(requesType, HttpMessageUtil.getString(httpMessage));
			} catch (IOException e) {
				callbackException(requesType, 110014, e);
			}
		} else if (requesType == 100006) {
			try {
				processCustomResponse(requesType, HttpMessageUtil.getString(httpMessage));
			} catch (IOException e) {
				callbackException(requesType, 110014, e);
			}
		} else if (requesType == 100004) {
			try {
				processCustomResponse(requesType, HttpMessageUtil.getString(httpMessage));
			} catch (IOException e) {
				callbackException(requesType, 110014, e);
			}
		} 
	}

}

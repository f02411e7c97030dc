/*
 * Base payment client that checks input, builds JSON request bodies and posts them through
 * HttpController under numeric command codes, with itself as the response listener. onHttpResponse
 * routes each response body by command code to a process method, which updates the order flags and
 * reports through callbackOrderResult. callbackOrderResult turns the internal command into a
 * callback code and hands it to the static mPayCallback. The callback, the ordered and ordering
 * flags, the fallback product id and the order id are static, so every instance shares them. Most
 * requests fail with 110007 until mChannelId is non-empty, and subclasses must implement
 * processOrderNumber.
 */
package com.torrono.ott.lib.pay.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.torrono.ott.lib.pay.interfaces.constant.OrderConstants;
import com.torrono.ott.lib.pay.interfaces.http.HttpController;
import com.torrono.ott.lib.pay.interfaces.http.HttpMessage;
import com.torrono.ott.lib.pay.interfaces.http.HttpProtocol;
import com.torrono.ott.lib.pay.interfaces.http.IOnResponseListener;
import com.torrono.ott.lib.pay.interfaces.util.HttpMessageUtil;
import com.torrono.ott.lib.pay.interfaces.util.OrderCommonUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractPay implements IPay, IOnResponseListener {

	private static final String TAG = AbstractPay.class.getSimpleName();

	/**
	 * Passed as the order id in every callback; this class reads it but never assigns it.
	 */
	protected static String mOrderId;
	/**
	 * Shared by all instances, so setCallback on any instance replaces it for every one; while
	 * null, callbackOrderResult drops every result.
	 */
	public static IPayCallback mPayCallback;
	/**
	 * Written by processCheckPermisson, read by isOrdered and cleared by reset.
	 */
	public static boolean mIsOrdered;
	public static boolean mIsOrdering;
	/**
	 * Per-instance guard that keeps two permission checks from being in flight at once.
	 */
	protected boolean mIsChecking;

	protected Activity mAct;
	protected String mUserId;
	protected String mChannelId;
	/**
	 * Holds the "status" field from the last order-status response that had code 0.
	 */
	protected String mPayStatus;
	/**
	 * Fallback product id, used when a caller passes a plain user id instead of a JSON string.
	 */
	public static String mProductId;

	@Override
	public void setCallback(IPayCallback payCallback) {
		mPayCallback = payCallback;
	}

	@Override
	public void checkPermisson(String userId) {
		// A second check while one is in flight is reported back, not queued. The flag is cleared
		// when the 100001 response arrives, on each early return below, or when JSONException is caught.
		if (mIsChecking) {
			callbackOrderResult(100001, 110001, "正在鉴权...");
			return;
		}

		if (TextUtils.isEmpty(mChannelId)) {
			callbackOrderResult(100001, 110007, "渠道id为空");
			return;
		}
		// Set only after the channel check, so a call that is rejected early never blocks later
		// checks.
		mIsChecking = true;
		try {
			JSONObject parmas = null;
			String productId = null;
			// A JSON argument is reused as the request body, so any extra keys in it are sent too;
			// a missing userId key gives "" and is then rejected with 110005.
			if (OrderCommonUtil.isJson(userId)) {
				parmas = new JSONObject(userId);
				productId = parmas.optString("productId");
				mUserId = parmas.optString("userId");
				userId = mUserId;
			} else {
				parmas = new JSONObject();
				productId = mProductId;
				mUserId = userId;
			}
			if (TextUtils.isEmpty(productId)) {
				mIsChecking = false;
				callbackOrderResult(100001, 110006, "产品id为空");
				return;
			}
			if (TextUtils.isEmpty(userId)) {
				mIsChecking = false;
				callbackOrderResult(100001, 110005, "用户id为空");
				return;
			}
			parmas.put("productId", productId);
			parmas.put("userId", userId);
			parmas.put("channelId", mChannelId);
			// The reply comes back through onHttpResponse as command 100001 and is reported to the
			// callback as 101.
			HttpController.getInstance().httpPostCustom(100001, parmas.toString(), null, this);
		} catch (JSONException e) {
			callbackException(100001, 110015, e);
			mIsChecking = false;
		}
	}

	@Override
	public void orderProduct(Activity activity, String userId, String productId, int orderCount) {
		// Each rejection here returns before mIsOrdering is set, so the flag is untouched.
		if (activity == null) {
			callbackOrderResult(100002, 110003, "上下文环境为空");
			return;
		}

		if (TextUtils.isEmpty(userId)) {
			callbackOrderResult(100002, 110005, "用户id为空");
			return;
		}

		if (TextUtils.isEmpty(productId)) {
			callbackOrderResult(100002, 110004, "订单参数为空");
			return;
		}

		mIsOrdering = true;

		mAct = activity;
		mUserId = userId;
		// A test order, meaning JSON with payFlag 1, returns here with no request and no callback.
		if (!isTestPay(productId)) {
			getOrderNum(userId, productId, orderCount);
		}
	}

	@Override
	public void orderProduct(Activity activity, String sku) {
		if (TextUtils.isEmpty(sku)) {
			callbackOrderResult(102, 110004, "传入的订购信息为空 !");
		} else {
			mAct = activity;
			if (!isTestPay(sku)) {
				processOrderNumber(sku);
			}
		}
	}

	@Override
	public void cancelOrder(Activity activity, String userId) {
		if (TextUtils.isEmpty(userId)) {
			callbackOrderResult(100004, 110005, "参数为空");
			return;
		}
		if (TextUtils.isEmpty(mChannelId)) {
			callbackOrderResult(100004, 110007, "渠道id为空");
			return;
		}
		try {
			JSONObject parmas = null;
			String productId = null;
			if (OrderCommonUtil.isJson(userId)) {
				parmas = new JSONObject(userId);
				productId = parmas.optString("productId");
				mUserId = parmas.optString("userId");
				userId = mUserId;
			} else {
				parmas = new JSONObject();
				productId = mProductId;
				mUserId = userId;
			}
			if (TextUtils.isEmpty(productId)) {
				callbackOrderResult(100004, 110006, "产品id为空");
				return;
			}
			if (TextUtils.isEmpty(userId)) {
				callbackOrderResult(100004, 110005, "用户id为空");
				return;
			}
			parmas.put("userId", userId);
			parmas.put("productId", productId);
			parmas.put("channelId", mChannelId);
			parmas.put("productId", productId);
			HttpController.getInstance().httpPostCustom(100004, parmas.toString(), null, this);
		} catch (JSONException e) {
			callbackException(100004, 110015, e);
		}
	}

	@Override
	public String getOrderTag() {
		return null;
	}

	@Override
	public void queryOrderStatus(String orderId) {
		try {
			if (OrderCommonUtil.isJson(orderId)) {
				orderId = new JSONObject(orderId).optString("orderId");
			}
		} catch (JSONException e) {
			orderId = null;
		}
		if (TextUtils.isEmpty(orderId)) {
			callbackOrderResult(100003, 110008, "订单id为空");
			return;
		}
		JSONObject params = new JSONObject();
		try {
			params.put("orderId", orderId);
			HttpController.getInstance().httpPostCustom(100003, params.toString(), null, this);
		} catch (Exception e) {
			mIsOrdering = false;
			callbackException(100003, 110015, e);
		}
	}

	@Override
	public void cancelOrder(String userId) {
		if (TextUtils.isEmpty(userId)) {
			callbackOrderResult(100004, 110005, "参数为空");
			return;
		}
		if (TextUtils.isEmpty(mChannelId)) {
			callbackOrderResult(100004, 110007, "渠道id为空");
			return;
		}
		try {
			JSONObject parmas = null;
			String productId = null;
			if (OrderCommonUtil.isJson(userId)) {
				parmas = new JSONObject(userId);
				productId = parmas.optString("productId");
				mUserId = parmas.optString("userId");
				userId = mUserId;
			} else {
				parmas = new JSONObject();
				productId = mProductId;
				mUserId = userId;
			}
			if (TextUtils.isEmpty(productId)) {
				callbackOrderResult(100004, 110006, "产品id为空");
				return;
			}
			if (TextUtils.isEmpty(userId)) {
				callbackOrderResult(100004, 110005, "用户id为空");
				return;
			}
			parmas.put("userId", userId);
			parmas.put("productId", productId);
			parmas.put("channelId", mChannelId);
			parmas.put("productId", productId);
			HttpController.getInstance().httpPostCustom(100004, parmas.toString(), null, this);
		} catch (JSONException e) {
			callbackException(100004, 110015, e);
		}
	}

	@Override
	public void getOrderUnexpiredList(Activity activity, String userId) {
		if (TextUtils.isEmpty(userId)) {
			callbackOrderResult(100006, 110005, "参数为空");
			return;
		}
		if (TextUtils.isEmpty(mChannelId)) {
			callbackOrderResult(100006, 110007, "渠道id为空");
			return;
		}
		try {
			JSONObject parmas = null;
			String productId = null;
			if (OrderCommonUtil.isJson(userId)) {
				parmas = new JSONObject(userId);
				productId = parmas.optString("productId");
				mUserId = parmas.optString("userId");
				userId = mUserId;
			} else {
				parmas = new JSONObject();
				productId = mProductId;
				mUserId = userId;
			}
			if (TextUtils.isEmpty(productId)) {
				callbackOrderResult(100006, 110006, "产品id为空");
				return;
			}
			if (TextUtils.isEmpty(userId)) {
				callbackOrderResult(100006, 110005, "用户id为空");
				return;
			}
			parmas.put("userId", userId);
			parmas.put("productId", productId);
			parmas.put("channelId", mChannelId);
			HttpController.getInstance().httpPostCustom(100006, parmas.toString(), null, this);
		} catch (JSONException e) {
			callbackException(100006, 110015, e);
		}
	}

	@Override
	public void getOrderHistoryList(Activity activity, String userId, int current, int pageSize) {
		if (TextUtils.isEmpty(userId)) {
			callbackOrderResult(100005, 110005, "参数为空");
			return;
		}
		if (TextUtils.isEmpty(mChannelId)) {
			callbackOrderResult(100005, 110007, "渠道id为空");
			return;
		}
		try {
			JSONObject parmas = null;
			String productId = null;
			if (OrderCommonUtil.isJson(userId)) {
				parmas = new JSONObject(userId);
				productId = parmas.optString("productId");
				mUserId = parmas.optString("userId");
				userId = mUserId;
			} else {
				parmas = new JSONObject();
				productId = mProductId;
				mUserId = userId;
			}
			if (TextUtils.isEmpty(productId)) {
				callbackOrderResult(100005, 110006, "产品id为空");
				return;
			}
			if (TextUtils.isEmpty(userId)) {
				callbackOrderResult(100005, 110005, "用户id为空");
				return;
			}
			parmas.put("userId", userId);
			parmas.put("productId", productId);
			parmas.put("channelId", mChannelId);
			parmas.put("current", current);
			parmas.put("pageSize", pageSize);
			HttpController.getInstance().httpPostCustom(100005, parmas.toString(), null, this);
		} catch (JSONException e) {
			callbackException(100005, 110015, e);
		}
	}

	@Override
	public boolean isOrdered(String userId) {
		try {
			if (OrderCommonUtil.isJson(userId)) {
				userId = new JSONObject(userId).optString("userId");
			}
		} catch (JSONException e) {
			return false;
		}
		return mIsOrdered && !TextUtils.isEmpty(mUserId) && mUserId.equals(userId);
	}

	@Override
	public void getOrderNum(String userId, String sku, int orderCount) {
		if (TextUtils.isEmpty(userId)) {
			mIsOrdering = false;
			callbackOrderResult(100002, 110005, "用户id为空");
			return;
		}

		if (TextUtils.isEmpty(mChannelId)) {
			mIsOrdering = false;
			callbackOrderResult(100002, 110007, "渠道id为空");
			return;
		}

		// A count of zero or less becomes 1, so 0 and -3 both send orderCount 1.
		if (orderCount <= 0) {
			orderCount = 1;
		}
		try {
			// sku可输入orderType，orderConfigId，及json串
			JSONObject parmas = null;
			if (OrderCommonUtil.isJson(sku)) {
				parmas = new JSONObject(sku);
			} else if (OrderConstants.isOrderType(sku)) {
				parmas = new JSONObject();
				parmas.put("orderType", sku);
			} else {
				parmas = new JSONObject();
				parmas.put("orderConfigId", sku);
			}
			// A productId inside a JSON sku takes precedence over the static mProductId.
			String productId = parmas.optString("productId");
			if (TextUtils.isEmpty(productId)) {
				productId = mProductId;
			}
			if (TextUtils.isEmpty(productId)) {
				mIsOrdering = false;
				callbackOrderResult(100002, 110006, "产品id为空");
				return;
			}
			parmas.put("userId", userId);
			parmas.put("productId", productId);
			parmas.put("channelId", mChannelId);
			// For these two channel ids, payChannelType is set to the channel id itself; other
			// channels send no payChannelType.
			if ("konka".equals(mChannelId)) {
				parmas.put("payChannelType", "konka");
			}
			if ("huawei".equals(mChannelId)) {
				parmas.put("payChannelType", "huawei");
			}
			parmas.put("orderCount", orderCount);
			Log.i(TAG, "*************************");
			Log.i(TAG, ">>> post请求支付后台");
			Log.i(TAG, ">>> 请求支付后台接口地址:" + HttpProtocol.getInstance().getUrlFromCommand(100002));
			Log.i(TAG, ">>> 请求参数:" + parmas.toString());
			Log.i(TAG, "*************************");
			HttpController.getInstance().httpPostCustom(100002, parmas.toString(), null, this);
		} catch (Exception e) {
			mIsOrdering = false;
			callbackException(100002, 110015, e);
		}
	}

	@Override
	public void reset() {
		mIsChecking = false;
		mIsOrdering = false;
		mIsOrdered = false;
		mUserId = null;
	}

	@Override
	public void release() {
		HttpController.getInstance().close(100001);
		HttpController.getInstance().close(100002);
		HttpController.getInstance().close(100004);
		HttpController.getInstance().close(100003);
		HttpController.getInstance().close(100005);
		HttpController.getInstance().close(100006);
	}

	/**
	 * 判断订单是否为支付测试用订单
	 */
	public boolean isTestPay(String sku) {
		boolean isTestPay = false;
		if (OrderCommonUtil.isJson(sku)) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(sku);
				int payFlag = jsonObject.optInt("payFlag");
				if (1 == payFlag) {
					isTestPay = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return isTestPay;
	}

	/**
	 * 处理获取订单编号回调的结果
	 */
	protected abstract void processOrderNumber(String result);

	@Override
	public void onHttpResponse(int cmd, HttpMessage msg) {

		// 分发命令执行对应的异步回调结果
		if (cmd == 100001) {
			// Cleared before the body is read, so a read failure still frees the guard for the
			// next check.
			mIsChecking = false;
			try {
				String result = HttpMessageUtil.getString(msg);
				processCheckPermisson(result);
			} catch (IOException e) {
				callbackException(cmd, 110014, e);
			}
		} else if (cmd == 100002) {
			try {
				String result = HttpMessageUtil.getString(msg);
				processOrderNumber(result);
			} catch (IOException e) {
				// A failed read of the order-number reply ends the ordering state; replies that
				// are read are left to processOrderNumber.
				mIsOrdering = false;
				callbackException(cmd, 110014, e);
			}
		} else if (cmd == 100003) {
			try {
				String result = HttpMessageUtil.getString(msg);
				processGetOrderStatus(result);
			} catch (IOException e) {
				e.printStackTrace();
				callbackException(cmd, 110014, e);
			}
		} else if (cmd == 100005) {
			try {
				String result = HttpMessageUtil.getString(msg);
				processCustomResponse(cmd, result);
			} catch (IOException e) {
				callbackException(cmd, 110014, e);
			}
		} else if (cmd == 100006) {
			try {
				String result = HttpMessageUtil.getString(msg);
				processCustomResponse(cmd, result);
			} catch (IOException e) {
				callbackException(cmd, 110014, e);
			}
		} else if (cmd == 100004) {
			try {
				String result = HttpMessageUtil.getString(msg);
				processCustomResponse(cmd, result);
			} catch (IOException e) {
				callbackException(cmd, 110014, e);
			}
		}
	}

	protected void processCustomResponse(int command, String result) {
		// The whole raw body is sent on as data, together with the server's code. A body without
		// "code" is reported as 0, because optInt defaults to 0.
		if (!TextUtils.isEmpty(result)) {
			int code = -1;
			try {
				JSONObject jsonObject = new JSONObject(result);
				code = jsonObject.optInt("code");
				callbackOrderResult(command, code, result);
			} catch (JSONException e) {
				callbackException(command, 110013, e);
			}
		} else {
			callbackOrderResult(command, 110009, "回调结果为空");
		}
	}

	/**
	 * 获取用户订购支付结果回调
	 */
	protected void processGetOrderStatus(String result) {
		// mIsOrdering is cleared as soon as any non-empty result arrives, whatever its code.
		// mPayStatus is updated only on code 0 and is set to null if JSONException is caught.
		if (!TextUtils.isEmpty(result)) {
			int code = -1;
			mIsOrdering = false;
			try {
				JSONObject jsonObject = new JSONObject(result);
				code = jsonObject.optInt("code");
				if (code == 0) {
					// A missing "status" gives "" rather than keeping the old value.
					mPayStatus = jsonObject.optString("status");
					callbackOrderResult(100003, code, result);
				} else {
					callbackOrderResult(100003, code, result);
				}
			} catch (JSONException e) {
				mPayStatus = null;
				callbackException(100003, 110013, e);
			}
		} else {
			callbackOrderResult(100003, 110009, "回调结果为空");
		}
	}

	/**
	 * 用户鉴权回调
	 */
	protected void processCheckPermisson(String result) {
		// mIsOrdered follows the latest check: code 0 gives true and any other code gives false.
		// If JSONException is caught or the result is empty, the previous value is kept.
		if (!TextUtils.isEmpty(result)) {
			int code = -1;
			try {
				JSONObject jsonObject = new JSONObject(result);
				// A body without a "code" field yields 0 and so marks the user as ordered.
				code = jsonObject.optInt("code");
				if (code == 0) {
					mIsOrdered = true;
				} else {
					mIsOrdered = false;
				}
				callbackOrderResult(100001, code, result);
			} catch (JSONException e) {
				callbackException(100001, 110013, e);
			}
		} else {
			callbackOrderResult(100001, 110009, "回调结果为空");
		}
	}

	@Override
	public void cancelOrder(String packageName, String className, String extras) {
		Log.d("info", "#! cancelOrder in");
		if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
			callbackOrderResult(103, -1, "退订activity包名或类名为空");
			return;
		}
		Intent intent = new Intent();
		intent.setClassName(packageName, className);
		try {
			if (!TextUtils.isEmpty(extras)) {
				// 最多五组 key/value，按顺序依次填入，遇到空 key 即停止
				JSONObject jsonObject = new JSONObject(extras);
				String key1 = jsonObject.optString("key1");
				String value1 = jsonObject.optString("value1");
				String key2 = jsonObject.optString("key2");
				String value2 = jsonObject.optString("value2");
				String key3 = jsonObject.optString("key3");
				String value3 = jsonObject.optString("value3");
				String key4 = jsonObject.optString("key4");
				String value4 = jsonObject.optString("value4");
				String key5 = jsonObject.optString("key5");
				String value5 = jsonObject.optString("value5");
				Log.i("cancel_extras", "key1:" + key1 + ",value1:" + value1 + ",key2:" + key2 + ",value2" + value2
						+ ",key3:" + key3 + ",value3" + value3 + ",key4:" + key4 + ",value4:" + value4);
				// The nesting makes the pairs positional: if key1 and key2 are set, key3 is empty
				// and key4 is set, only the first two pairs are added.
				if (!TextUtils.isEmpty(key1)) {
					intent.putExtra(key1, value1);
					if (!TextUtils.isEmpty(key2)) {
						intent.putExtra(key2, value2);
						if (!TextUtils.isEmpty(key3)) {
							intent.putExtra(key3, value3);
							if (!TextUtils.isEmpty(key4)) {
								intent.putExtra(key4, value4);
								if (!TextUtils.isEmpty(key5)) {
									intent.putExtra(key5, value5);
								}
							}
						}
					}
				}
			}
			mAct.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("info", "#! cancel error");
			callbackOrderResult(103, -1, "退订json参数解析错误");
			return;
		}
		Log.i("info", "#! cancel success");
		callbackOrderResult(103, 0, "退订页面跳转成功");
	}

	protected void callbackException(int cmd, int errorCode, Exception e) {
		// A null exception gives an empty message, but getMessage() may itself return null and
		// pass that on.
		String message = "";
		if (e != null) {
			e.printStackTrace();
			message = e.getMessage();
		}
		Log.i(TAG, "异常：" + cmd + " : " + errorCode + " : " + message);
		callbackOrderResult(cmd, errorCode, message);
	}

	/**
	 * Internal codes map as 100001→101, 100002→102, 100004→103, 100003→106, 100005→105 and
	 * 100006→104. Codes outside the table, such as the 102 and 103 sent directly by the methods
	 * above, pass through unchanged.
	 */
	protected void callbackOrderResult(int cmd, int code, String data) {
		if (mPayCallback != null) {
			// 内部请求命令转换为回调命令
			if (cmd == 100001) {
				cmd = 101;
			} else if (cmd == 100002) {
				cmd = 102;
			} else if (cmd == 100004) {
				cmd = 103;
			} else if (cmd == 100003) {
				cmd = 106;
			} else if (cmd == 100005) {
				cmd = 105;
			} else if (cmd == 100006) {
				cmd = 104;
			}
			Log.i(TAG, "订单回调结果：" + cmd + " : " + code + " : " + mOrderId + " : " + data);
			// Every result carries the static mOrderId, whichever request produced it.
			mPayCallback.onHttpResponse(cmd, code, mOrderId, data);
		}
	}

	@Override
	public String invokeCMD(String commandName, String params) {
		Log.i(TAG, "commandName->" + commandName + ",params->" + params);
		return null;
	}

	@Override
	public String getHLJiangToken() {
		return null;
	}

	@Override
	public String getHLJiangUserInfo() {
		return null;
	}

	@Override
	public void synchronizeHLJiangOrder() {
	}

	@Override
	public void closeOrderPage() {
	}

	@Override
	public String getIptvHunanUserinfo() {
		return null;
	}

	@Deprecated
	@Override
	public void initLutongOrderUtils() {
	}

	@Deprecated
	@Override
	public void initLutongOrderUtils(String channelId, String key) {
	}

	@Deprecated
	@Override
	public void startLutongCheckPermisson(String userId) {
	}

	@Override
	public void startLutongCheckPermisson(String userId, String extra) {
	}

	@Deprecated
	@Override
	public void startLutongOrder(String userId, String sku, int orderCount) {
	}

	@Override
	public void startLutongOrder(String userId, String sku, int orderCount, String extra) {
	}

	@Override
	public void startLutongOrder(String userId, String sku) {
	}

	@Deprecated
	@Override
	public void startLutongOrder(String orderJson) {

	}

	@Deprecated
	@Override
	public boolean isLutongOrdered(String userId) {
		return false;
	}

	@Deprecated
	@Override
	public void releaseLutongOrder() {
	}

	@Deprecated
	@Override
	public void startSimpleQueryOrderStatus(String userId) {
	}

	@Deprecated
	@Override
	public void startSimpleQueryOrderStatus() {
	}

	@Deprecated
	@Override
	public void getOrderList(String userId, int current, int pageSize) {
	}

	@Deprecated
	@Override
	public void getOrderHistoryList(String userId, int current, int pageSize) {
	}

	@Deprecated
	@Override
	public void getOrderUnexpiredList(String userId) {
	}
}

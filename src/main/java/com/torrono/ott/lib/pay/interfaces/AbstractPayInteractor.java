/*
 * Routes IPay calls to the concrete payment object held in mPay. Until mPay is set, the void calls
 * do nothing and queries return null or false. Page script runs @JavascriptInterface methods on a
 * WebView background thread, so several of them post the call through mAct.runOnUiThread and do
 * nothing while mAct is null. The script-facing names map onto the plain ones: startLutongOrder to
 * orderProduct, releaseLutongOrder to release, and getOrderList to getOrderHistoryList.
 */
package com.torrono.ott.lib.pay.interfaces;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * 支付交互基类: 页面的订购调用转交给具体支付实现mPay, 子类在initLutongOrderUtils中创建mPay
 */
public abstract class AbstractPayInteractor implements IPay {

	/**
	 * mAct supplies the thread hop and stands in for the Activity argument that script calls
	 * cannot pass; this class never assigns it.
	 */
	protected Activity mAct;
	protected String mChannelId;
	protected String mProductId;
	protected IPayCallback mPayCallback;
	protected IPay mPay;

	@Override
	public void setCallback(IPayCallback payCallback) {
		mPayCallback = payCallback;
		// A callback set before mPay exists is only kept in mPayCallback, and it reaches a later
		// mPay only if something else passes it on.
		if (mPay != null) {
			mPay.setCallback(payCallback);
		}
	}

	@Override
	public void checkPermisson(String userId) {
		if (mPay != null) {
			mPay.checkPermisson(userId);
		}
	}

	@Override
	public void orderProduct(Activity activity, String userId, String productId, int orderCount) {
		if (mPay != null) {
			mPay.orderProduct(activity, userId, productId, orderCount);
		}
	}

	@Override
	public void orderProduct(Activity activity, String sku) {
		if (mPay != null) {
			mPay.orderProduct(activity, sku);
		}
	}

	@Override
	public void cancelOrder(Activity activity, String userId) {
		if (mPay != null) {
			mPay.cancelOrder(activity, userId);
		}
	}

	@Override
	public String getOrderTag() {
		return mPay != null ? mPay.getOrderTag() : null;
	}

	@Override
	@JavascriptInterface
	public void queryOrderStatus(final String orderId) {
		if (mAct != null) {
			// The query is posted to the UI thread and this method returns at once; mPay is read
			// inside the runnable, so an mPay assigned in the meantime is used.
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
						// The Activity argument comes from mAct because the two-argument
						// cancelOrder receives none from script.
						mPay.cancelOrder(mAct, userId);
					}
				}
			});
		}
	}

	@Override
	public void getOrderUnexpiredList(Activity activity, String userId) {
		if (mPay != null) {
			mPay.getOrderUnexpiredList(activity, userId);
		}
	}

	@Override
	public void getOrderHistoryList(Activity activity, String userId, int current, int pageSize) {
		if (mPay != null) {
			mPay.getOrderHistoryList(activity, userId, current, pageSize);
		}
	}

	@Override
	public boolean isOrdered(String userId) {
		return mPay != null && mPay.isOrdered(userId);
	}

	@Override
	public void getOrderNum(String userId, String sku, int orderCount) {
		if (mPay != null) {
			mPay.getOrderNum(userId, sku, orderCount);
		}
	}

	@Override
	public void reset() {
		if (mPay != null) {
			mPay.reset();
		}
	}

	@Override
	public void release() {
		if (mPay != null) {
			mPay.release();
		}
	}

	@Override
	public void cancelOrder(String packageName, String className, String extras) {
		if (mPay != null) {
			mPay.cancelOrder(packageName, className, extras);
		}
	}

	@Override
	@JavascriptInterface
	public String invokeCMD(String commandName, String params) {
		return mPay != null ? mPay.invokeCMD(commandName, params) : null;
	}

	@Override
	@JavascriptInterface
	public String getHLJiangToken() {
		return mPay != null ? mPay.getHLJiangToken() : null;
	}

	@Override
	@JavascriptInterface
	public String getHLJiangUserInfo() {
		return mPay != null ? mPay.getHLJiangUserInfo() : null;
	}

	@Override
	@JavascriptInterface
	public void synchronizeHLJiangOrder() {
		if (mPay != null) {
			mPay.synchronizeHLJiangOrder();
		}
	}

	@Override
	@JavascriptInterface
	public void closeOrderPage() {
		if (mPay != null) {
			mPay.closeOrderPage();
		}
	}

	@Override
	@JavascriptInterface
	public String getIptvHunanUserinfo() {
		return mPay != null ? mPay.getIptvHunanUserinfo() : null;
	}

	@Override
	@JavascriptInterface
	public void startLutongCheckPermisson(final String userId) {
		if (mAct != null) {
			mAct.runOnUiThread(new Runnable() {
				public void run() {
					if (mPay != null) {
						// Forwarded to mPay.checkPermisson rather than to mPay's own
						// single-argument startLutongCheckPermisson.
						mPay.checkPermisson(userId);
					}
				}
			});
		}
	}

	@Override
	@JavascriptInterface
	public void startLutongCheckPermisson(String userId, String extra) {
		if (mPay != null) {
			mPay.startLutongCheckPermisson(userId, extra);
		}
	}

	@Override
	@JavascriptInterface
	public void startLutongOrder(final String userId, final String sku, final int orderCount) {
		// Here mPay is checked before the runnable is posted, not inside it.
		if (mAct != null && mPay != null) {
			mAct.runOnUiThread(new Runnable() {
				public void run() {
					// Becomes the four-argument orderProduct, with mAct as the Activity and sku as
					// the productId.
					mPay.orderProduct(mAct, userId, sku, orderCount);
				}
			});
		}
	}

	@Override
	@JavascriptInterface
	public void startLutongOrder(String userId, String sku, int orderCount, String extra) {
		if (mPay != null) {
			mPay.startLutongOrder(userId, sku, orderCount, extra);
		}
	}

	@Override
	@JavascriptInterface
	public void startLutongOrder(String userId, String sku) {
		if (mPay != null) {
			mPay.startLutongOrder(userId, sku);
		}
	}

	@Override
	@JavascriptInterface
	public void startLutongOrder(String orderJson) {
		if (mAct != null && mPay != null) {
			// The JSON string is passed as the sku of the two-argument orderProduct, on the
			// calling thread with no UI-thread hop.
			mPay.orderProduct(mAct, orderJson);
		}
	}

	@Override
	@JavascriptInterface
	public boolean isLutongOrdered(String userId) {
		return mPay != null && mPay.isOrdered(userId);
	}

	@Override
	@JavascriptInterface
	public void releaseLutongOrder() {
		if (mAct != null) {
			mAct.runOnUiThread(new Runnable() {
				public void run() {
					if (mPay != null) {
						mPay.release();
					}
				}
			});
		}
	}

	@Override
	@JavascriptInterface
	public void startSimpleQueryOrderStatus(String orderId) {
		if (mAct != null && mPay != null) {
			// Runs on the calling thread, while queryOrderStatus posts the same call to the UI
			// thread.
			mPay.queryOrderStatus(orderId);
		}
	}

	@Override
	@JavascriptInterface
	public void startSimpleQueryOrderStatus() {
	}

	@Override
	@JavascriptInterface
	public void getOrderList(final String userId, final int current, final int pageSize) {
		// Both names do the same work: the call is posted to the UI thread as
		// mPay.getOrderHistoryList with mAct.
		getOrderHistoryList(userId, current, pageSize);
	}

	@Override
	@JavascriptInterface
	public void getOrderHistoryList(final String userId, final int current, final int pageSize) {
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
}

/*
 * The payment contract. Methods that take an Activity are the native entry points; those without
 * one mirror them for page script. The void methods return nothing, and IPayCallback's command
 * codes cover permission checks, orders, cancellations, both order lists and order status.
 * getOrderTag, isOrdered and the token and user-info getters answer directly.
 */
package com.torrono.ott.lib.pay.interfaces;

import android.app.Activity;

/**
 * 支付接口: 具体支付实现(AbstractPay的子类)与页面交互类(AbstractPayInteractor的子类)共用
 */
public interface IPay {

	void setCallback(IPayCallback payCallback);

	void checkPermisson(String userId);

	void orderProduct(Activity activity, String userId, String productId, int orderCount);

	void orderProduct(Activity activity, String sku);

	void cancelOrder(Activity activity, String userId);

	String getOrderTag();

	void queryOrderStatus(String orderId);

	void cancelOrder(String userId);

	void getOrderUnexpiredList(Activity activity, String userId);

	void getOrderHistoryList(Activity activity, String userId, int current, int pageSize);

	boolean isOrdered(String userId);

	void getOrderNum(String userId, String sku, int orderCount);

	void reset();

	void release();

	void cancelOrder(String packageName, String className, String extras);

	String invokeCMD(String commandName, String params);

	String getHLJiangToken();

	String getHLJiangUserInfo();

	void synchronizeHLJiangOrder();

	void closeOrderPage();

	String getIptvHunanUserinfo();

	/**
	 * AbstractPayInteractor implements neither initLutongOrderUtils overload, so each concrete
	 * interactor has to supply both.
	 */
	void initLutongOrderUtils();

	void initLutongOrderUtils(String channelId, String productId);

	void startLutongCheckPermisson(String userId);

	void startLutongCheckPermisson(String userId, String extra);

	void startLutongOrder(String userId, String sku, int orderCount);

	void startLutongOrder(String userId, String sku, int orderCount, String extra);

	void startLutongOrder(String userId, String sku);

	void startLutongOrder(String orderJson);

	boolean isLutongOrdered(String userId);

	void releaseLutongOrder();

	void startSimpleQueryOrderStatus(String orderId);

	void startSimpleQueryOrderStatus();

	void getOrderList(String userId, int current, int pageSize);

	void getOrderHistoryList(String userId, int current, int pageSize);

	void getOrderUnexpiredList(String userId);
}

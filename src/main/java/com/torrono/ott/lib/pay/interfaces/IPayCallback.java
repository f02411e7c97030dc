package com.torrono.ott.lib.pay.interfaces;

/**
 * 订购结果回调
 */
public interface IPayCallback {
	/**
	 * command: 101 鉴权, 102 订购, 103 退订, 104 未过期列表, 105 历史列表, 106 订单状态;
	 * code: 0 成功, 其它为错误码; data: 后台原始响应或错误信息
	 */
	void onHttpResponse(int command, int code, String orderId, String data);
}

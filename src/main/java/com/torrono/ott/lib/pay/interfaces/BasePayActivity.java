/*
 * Subclasses implement reading input, placing the order and reporting its outcome as a command,
 * code and message.
 */
package com.torrono.ott.lib.pay.interfaces;

import android.app.Activity;

/**
 * 支付界面基类: 子类自行决定何时读取参数(initData)并发起订购(order), 结果经callbackOrderResult回调
 */
public abstract class BasePayActivity extends Activity {

	protected abstract void initData();

	protected abstract void order();

	protected abstract void callbackOrderResult(int command, int code, String msg);
}

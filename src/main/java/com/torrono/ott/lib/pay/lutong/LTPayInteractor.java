/*
 * Singleton bridge, exposed to JavaScript through @JavascriptInterface methods, that holds an
 * LTPay built from the stored activity, channel, product and callback. The constructor creates
 * that LTPay at once; the init methods fetch it again and reset it. LTPay is itself a singleton,
 * so the channel and product given to the two-argument init take effect only if LTPay was released
 * since it was first created.
 */
package com.torrono.ott.lib.pay.lutong;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.torrono.ott.lib.log.LTLog;
import com.torrono.ott.lib.pay.interfaces.AbstractPayInteractor;
import com.torrono.ott.lib.pay.interfaces.IPayCallback;

public class LTPayInteractor extends AbstractPayInteractor {
	
	private static final String TAG = LTPayInteractor.class.getSimpleName();
	
	private static LTPayInteractor INSTANCE = null;

	private LTPayInteractor(Activity activity, String channelId, String productId, IPayCallback payCallback) {
		mAct = activity;
		mChannelId = channelId;
		mProductId = productId;
		mPayCallback = payCallback;

		mPay = LTPay.getInstance(mAct, mChannelId, mProductId, mPayCallback);
		LTLog.d(LTLog.TAG_PAY, ">>> 创建路通支付实例");
		LTLog.d(LTLog.TAG_PAY, ">>> activity：" + activity + " channelId: " + channelId + " productId: "
				+ productId + " payCallback: " + payCallback);
	}

	public static LTPayInteractor getInstance(Activity activity, String channelId, String productId, IPayCallback payCallback) {

		if (INSTANCE == null) {
			synchronized (LTPayInteractor.class) {
				if (INSTANCE == null) {
					INSTANCE = new LTPayInteractor(activity, channelId, productId, payCallback);
				}
			}
		}

		return INSTANCE;
	}

	@JavascriptInterface
	@Override
	public void initLutongOrderUtils() {
		// A missing activity, channel, product or callback returns silently, and the pay instance
		// is not reset.
		if(mAct == null) {
			return;
		}
		if(TextUtils.isEmpty(mChannelId)) {
			return;
		}
		if(TextUtils.isEmpty(mProductId)) {
			return;
		}
		if(mPayCallback == null) {
			return;
		}
		mPay = LTPay.getInstance(mAct, mChannelId, mProductId, mPayCallback);
		mPay.reset();
	}

	/**
	 * 使用传入的渠道id和产品id初始化支付实例
	 */
	@JavascriptInterface
	@Override
	public void initLutongOrderUtils(String channelId, String productId) {
		if(mAct == null) {
			return;
		}
		if(mPayCallback == null) {
			return;
		}
		// The given ids are neither checked nor saved into mChannelId or mProductId.
		mPay = LTPay.getInstance(mAct, channelId, productId, mPayCallback);
		mPay.reset();
	}
}

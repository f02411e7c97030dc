/*
 * Pay interactor for the ShaFa channel. The private constructor copies the activity, ids and
 * callback into fields inherited from AbstractPayInteractor. Then initLutongOrderUtils fetches a
 * ShaFaPay with those values and resets it. Only getInstance creates the object.
 */
package com.torrono.ott.lib.pay.shafa;

import android.app.Activity;

import com.torrono.ott.lib.pay.interfaces.AbstractPayInteractor;
import com.torrono.ott.lib.pay.interfaces.IPayCallback;

/**
 * 沙发渠道支付交互类(默认渠道), 单例: 首次getInstance的参数生效
 */
public class ShaFaPayInteractor extends AbstractPayInteractor {

    private static ShaFaPayInteractor mInstance = null;

    private ShaFaPayInteractor(Activity act, String channelId, String productId, IPayCallback payCallback) {
        mAct = act;
        mChannelId = channelId;
        mProductId = productId;
        mPayCallback = payCallback;
        initLutongOrderUtils();
    }

    public static ShaFaPayInteractor getInstance(Activity act, String channelId, String productId,
            IPayCallback payCallback) {
        // After the first call the arguments are ignored and the first instance is returned. The
        // second null check, under the class lock, stops two threads from each constructing one.
        if (mInstance == null) {
            synchronized (ShaFaPayInteractor.class) {
                if (mInstance == null) {
                    mInstance = new ShaFaPayInteractor(act, channelId, productId, payCallback);
                }
            }
        }
        return mInstance;
    }

    @Override
    public void initLutongOrderUtils() {
        mPay = ShaFaPay.getInstance(mAct, mChannelId, mProductId, mPayCallback);
        mPay.reset();
    }

    @Override
    public void initLutongOrderUtils(String channelId, String productId) {
        // The given ids go only to this ShaFaPay call; mChannelId and mProductId keep the
        // constructor's values.
        mPay = ShaFaPay.getInstance(mAct, channelId, productId, mPayCallback);
        mPay.reset();
    }
}

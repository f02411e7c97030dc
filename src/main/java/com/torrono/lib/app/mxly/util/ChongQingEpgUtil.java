/*
 * Caches the EPG address, cookie, service group id and smartcard number that arrive in a
 * broadcast, and hands them to callers as strings through one shared instance. registerReceivers
 * must run with a non-null activity before any value can arrive. Until a broadcast is received,
 * each getter returns a fixed failure message rather than an empty value. getInstance rebinds the
 * activity on every call, so unRegisterReceivers acts on whichever activity was passed last.
 */
package com.torrono.lib.app.mxly.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

public class ChongQingEpgUtil {
    private static ChongQingEpgUtil mInstance;
    private String mEpg;
    private String mCookie;
    private String mServiceGroupId;
    private String mSmartcard;
    private Activity mAct;
    BroadcastReceiver mReceiver;

    private ChongQingEpgUtil(Activity act) {
        mAct = act;
    }

    public static ChongQingEpgUtil getInstance(Activity act) {
        if(mInstance==null){
            mInstance = new ChongQingEpgUtil(act);
        }
        // The activity is replaced on every call, even when the instance already exists, so cached
        // values survive while registration follows the latest caller.
        mInstance.mAct = act;
        return mInstance;
    }

    public String getEpg() {
        Log.i("info", "返回给Epg的epg-->"+mEpg);
        return !TextUtils.isEmpty(mEpg)?mEpg:"获取mEpg地址失败";
    }

    public String getSmartCard(){
        return !TextUtils.isEmpty(mSmartcard)?mSmartcard:"获取mSmartcard卡号失败";
    }

    public String getCookie() {
        // Only whether the cookie is set shows in the log; its value is masked.
        Log.i("info", "返回给Epg的mCookie-->"+(TextUtils.isEmpty(mCookie)?"":"******"));

        return !TextUtils.isEmpty(mCookie)?mCookie:"获取浏览器mCookie失败";
    }

    public String getserviceGroupId(){
        return !TextUtils.isEmpty(mServiceGroupId)?mServiceGroupId:"获取分组号mServiceGroupId失败";
    }

    public void unRegisterReceivers(){
        Log.i("info", "getEpg-->unregister,mAct:"+mAct);
        if(mAct != null){
            mAct.unregisterReceiver(mReceiver);
        }
    }

    public void registerReceivers(){
        Log.i("info", "getEpg-->register,mAct:"+mAct);
        if(mAct != null){
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    mCookie = intent.getExtras().getString("CookieString");
                    mEpg = intent.getExtras().getString("EPG");
                    // getLong yields 0 when the extra is absent, so this field becomes "0" rather
                    // than empty, and getserviceGroupId then returns "0" instead of its failure
                    // message.
                    mServiceGroupId = intent.getExtras().getLong("ServiceGroupId")+"";
                    mSmartcard = intent.getExtras().getString("smartcard");
                }
            };
            // Only broadcasts with this exact action reach the receiver, and each one overwrites
            // all four fields together.
            mAct.registerReceiver(mReceiver, new IntentFilter("com.ipanel.join.cq.vodauth.EPG_URL"));
        }
    }
}

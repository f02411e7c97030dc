/*
 * Answers two broadcast actions for the MXLY app. A start-parameters request gets a reply
 * broadcast carrying the stored launch parameters, and an order action opens the configured order
 * url through the listener. Other actions are ignored.
 */
package com.torrono.lib.app.mxly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torrono.ott.lib.universal.common.config.BaseConfig;
import com.torrono.ott.lib.universal.common.util.AppUtil;

public class MxlyBroadcastReceiver extends BroadcastReceiver {
    private static final String MXLY_STARTPARAMS = "action.com.torrono.ott.mxly.startparams";
    private static final String GAME_STARTPARAMS = "action.com.torrono.ott.game.startparams";
    private static final String LT_PARAMS = "lt_params";
    private static final String MXLY_ORDER = "action.com.torrono.ott.mxly.order";
    private IOrderRequestListener orderListener;

    public MxlyBroadcastReceiver() {
        // Read once per receiver instance from MXLYActivity's static field, so it is null if no
        // MXLY activity had registered at that moment.
        this.orderListener = MXLYActivity.orderListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(" MxlyBroadcastReceiver", "MxlyBroadcastReceiver:" + action);
        if (MXLY_STARTPARAMS.equals(action)) {
            //回发启动参数
            sendParamsBroadcast(context);
        } else if (MXLY_ORDER.equals(action)) {
            orderGo(context);
        }
    }

    private void sendParamsBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction(GAME_STARTPARAMS);
        // The parameters are handed out once: they go into the reply and are then reset to an
        // empty string.
        intent.putExtra(LT_PARAMS, AppUtil.getParams());
        AppUtil.addParams("");
        context.sendBroadcast(intent);
    }


    private void orderGo(Context context) {
        // With no listener, the order broadcast is dropped.
        if (orderListener != null) orderListener.orderRequest(BaseConfig.ORDER_URL);
    }

    public interface IOrderRequestListener {
        void orderRequest(String message);
    }

}

/*
 * Relays one payment between the order flow and the payment SDK. It reads the product and order
 * fields from its launch intent and starts DalsaRiaPayActivity with the same extras and request
 * code 0. It turns the returned back value into a result reported through the callback held
 * statically on DalsaRiaPay, then finishes, so each instance serves a single payment.
 */
package com.torrono.ott.lib.pay.dalsaria;

import android.content.Intent;
import android.os.Bundle;

import com.dalsaria.dangbeipaysdknew.DalsaRiaPayActivity;
import com.torrono.ott.lib.pay.interfaces.BasePayActivity;

public class DBPayActivity extends BasePayActivity {

    /**
     * Copied from the launch intent in initData and sent unchanged to the SDK activity; any of
     * them is null when its extra is absent.
     */
    private String mPid;
    private String mPname;
    private String mPprice;
    private String mPdesc;
    private String mOrderId;
    private String mExtra;
    private String mPchannel;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The order starts only when an intent exists; without one the fields stay null, nothing is
     * launched and the activity does not finish by itself.
     */
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mPid = intent.getStringExtra("PID");
            mPname = intent.getStringExtra("Pname");
            mPprice = intent.getStringExtra("Pprice");
            mPdesc = intent.getStringExtra("Pdesc");
            mOrderId = intent.getStringExtra("order");
            mExtra = intent.getStringExtra("extra");
            mPchannel = intent.getStringExtra("Pchannel");

            order();
        }
    }

    /**
     * These extra keys must match the ones DalsaRiaPay.order puts and the ones the SDK activity
     * reads; request code 0 is the value onActivityResult checks for.
     */
    protected void order() {
        Intent intent = new Intent();
        // 注意 DalsaRiaPayActivity 替换包名
        intent.setClass(DBPayActivity.this, DalsaRiaPayActivity.class);

        intent.putExtra("PID", mPid);
        intent.putExtra("Pname", mPname);
        intent.putExtra("Pprice", mPprice);
        intent.putExtra("Pdesc", mPdesc);
        intent.putExtra("Pchannel", mPchannel);
        intent.putExtra("order", mOrderId);
        intent.putExtra("extra", mExtra);

        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than RESULT_OK reports nothing and only finishes. Each mapped case
        // reports type 102; for example back 3 gives code 110008 with message wrong pid, and an
        // unlisted back value reports the same as back 2 (110018, failed).
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                int back = bundle.getInt("back");
                bundle.getString("Out_trade_no"); // 这里才是商户订单号

                if (back == 1) {
                    callbackOrderResult(102, 0, "success");
                } else if (back == 2) {
                    callbackOrderResult(102, 110018, "failed");
                } else if (back == 3) {
                    callbackOrderResult(102, 110008, "wrong pid");
                } else if (back == 0) {
                    callbackOrderResult(102, 110017, "cancel");
                } else {
                    callbackOrderResult(102, 110018, "failed");
                }
            }
        }

        finish();
    }

    @Override
    protected void callbackOrderResult(int type, int code, String msg) {
        // Types 100001 to 100006 are mapped onto 101 to 106, while a type already in that range,
        // such as the 102 sent above, passes through unchanged. With no callback set nothing is
        // reported, but the activity still finishes.
        if (DalsaRiaPay.mPayCallback != null) {
            if (type == 100001) {
                type = 101;
            } else if (type == 100002) {
                type = 102;
            } else if (type == 100004) {
                type = 103;
            } else if (type == 100003) {
                type = 106;
            } else if (type == 100005) {
                type = 105;
            } else if (type == 100006) {
                type = 104;
            }
            DalsaRiaPay.mPayCallback.onHttpResponse(type, code, mOrderId, msg);
        }
        finish();
    }
}

/*
 * Receives broadcasts carrying virtual key presses and forwards them into the game. A JSON extra
 * gives the key code and optionally an action: with an action, the key goes to Cocos2dxRenderer on
 * the UI thread; without one, a full down-up press is injected through Instrumentation on
 * ReportPolicy's executor.
 */
package com.torrono.analytics;

import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class VirtualKeyReceiver extends BroadcastReceiver {

    public static final String TAG = "VirtualKeyReceiver";
    /**
     * Only this action is handled; AUTH_ACTION is accepted but ignored.
     */
    public static final String Action = "action.torrono.ott.game.keycode";
    public static final String AUTH_ACTION = "action.com.torrono.ott.game.startparams";

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        System.out.println("<<<<---------------" + action);

        if (Action.equals(action)) {
            // The VirtualKey extra must be a JSON string such as {"keyCode":21,"action":"down"};
            // on a parse failure or missing keyCode the trace is printed and no key is sent.
            String string = intent.getExtras().getString("VirtualKey");

            try {
                JSONObject json = new JSONObject(string);
                int keyCode = json.getInt("keyCode");
                if (json.has("action")) {
                    VirtualKeyCode(keyCode, json.getString("action"));
                } else {
                    VirtualKeyCode(keyCode);
                }

                Log.i("KeyCode<<<<", String.format("%d", keyCode));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(AUTH_ACTION.equals(action)){
        	// do nothing
        }
    }

    public void VirtualKeyCode(final int keycode, final String action) {
    	// Posts to the UI thread of LTGameAgent.context, which must be an Activity; down calls
    	// Cocos2dxRenderer.a, up calls Cocos2dxRenderer.b, and any other action string is ignored.
    	LTGameAgent.context.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			if ("down".equals(action)) {
    				Cocos2dxRenderer.a(keycode);
    			} else if ("up".equals(action)) {
    				Cocos2dxRenderer.b(keycode);
    			}
    		}
    	});
    }
    public void VirtualKeyCode(final int keycode) {

    	// Runs on ReportPolicy's worker pool instead of the broadcast thread, so the blocking
    	// injection does not hold up onReceive.
    	ReportPolicy.getInstance().singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Instrumentation localInstrumentation = new Instrumentation();
                localInstrumentation.sendKeyDownUpSync(keycode);
            }
        });
    }
}

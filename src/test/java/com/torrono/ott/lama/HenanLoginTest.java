/*
 * Checks how the page's android bridge answers the Henan CATV sign-in calls, first with no login
 * service and then with a fake service bound through Robolectric. Before the service is
 * registered, the bridge answers "2" and 2. After registration, the binding arrives only once the
 * main looper runs. The bridge's answers then follow the service's loggedIn flag, which only
 * reLogin sets.
 */
package com.torrono.ott.lama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.IInterface;

import com.telritec.henancatv.sdp.IHnlogin$Stub;
import com.torrono.lib.app.compat.WebInteractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

/** The page's Henan CATV sign-in (android.getPgt/getLoginStatu/reLogin) through the operator's login service. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = LamaScreen.RecordingWebView.class)
public class HenanLoginTest extends LamaScreen {
    /** The operator's login service, in another app: its binder reaches the client only through transactions. */
    static class LoginService extends IHnlogin$Stub {
        /**
         * False until reLogin; getPgt, getStatus and isLoggedIn all read it.
         */
        boolean loggedIn;

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            // Returning null means a client cannot cast the binder back to this object and must go
            // through transactions, as a real cross-process service would.
            return null;
        }

        public IBinder asBinder() { return this; }
        /**
         * Gives an empty PGT while logged out.
         */
        public String getPgt() { return loggedIn ? "pgt-user1" : ""; }
        public String getTicket() { return ""; }
        public int getStatus() { return loggedIn ? 1 : 0; }
        public boolean isLoggedIn() { return loggedIn; }
        public int loginWithCredentials(String a, String b, String c) { return 0; }
        public int reLogin() { loggedIn = true; return 0; }
        public void updateCredentials(String a, String b, String c, String d) { }
    }

    @Test
    public void pageSignsInThroughTheLoginService() throws Exception {
        WebInteractor android = (WebInteractor) web(launch(new Intent()))
                .getJavascriptInterface("android");
        // With no login service available, the bridge answers "2" for the PGT and 2 for the
        // status.
        assertEquals("2", android.getPgt());
        assertEquals(2, android.getLoginStatu());

        // Registering the component and an intent filter for the action lets bindService resolve
        // it, and the application shadow hands back a LoginService as the bound binder.
        Intent bind = new Intent("com.telritec.henancatv.sdp.HnLogService");
        ComponentName service = new ComponentName("com.telritec.henancatv.sdp", "com.telritec.henancatv.sdp.HnLogService");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addServiceIfNotPresent(service);
        packages.addIntentFilterForService(service, new IntentFilter(bind.getAction()));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind.setComponent(service), service, new LoginService());

        // The binding has not been delivered yet, so the bridge has no PGT.
        assertNull(android.getPgt());
        // Running the looper delivers the service connection.
        idle(0);
        // While the service reports status 0 and an empty PGT, the bridge answers status 1 and "".
        assertEquals(1, android.getLoginStatu());
        assertEquals("", android.getPgt());
        // reLogin on the service sets loggedIn, so the bridge then answers status 0 and the PGT
        // "pgt-user1".
        android.reLogin();
        assertEquals(0, android.getLoginStatu());
        assertEquals("pgt-user1", android.getPgt());
    }
}

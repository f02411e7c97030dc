/*
 * Stand-in: com.chinamobile.a.a_2 is the obfuscated client of China Mobile's set-top box auth
 * middleware (vendor SDK, served by no registry). a(Context) gives the client; a(a_3) asks the
 * box's auth service (the AIDL IAuthService in this tree) for the user token on a worker thread and
 * answers {"ResultCode":1000,"Token":...}. The service's package is a guess from the AIDL's
 * package. When the service can't be bound or fails, ResultCode is -1.
 */
package com.chinamobile.a;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.chinamobile.middleware.authjs.aidl.IAuthService;

import org.json.JSONObject;

public class a_2 {
    public interface a_3 {
        void onResult(JSONObject jsonObject);
    }

    private final Context context;

    private a_2(Context context) {
        this.context = context;
    }

    public static a_2 a(Context context) {
        return new a_2(context);
    }

    public void a(final a_3 callback) {
        Intent intent = new Intent(IAuthService.class.getName()).setPackage("com.chinamobile.middleware.authjs");
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                final IAuthService service = IAuthService.Stub.asInterface(binder);
                final ServiceConnection self = this;
                new Thread(() -> {
                    String token = null;
                    try {
                        token = service == null ? null : service.getToken();
                    } catch (Exception ignored) {
                    }
                    context.unbindService(self);
                    callback.onResult(answer(token));
                }).start();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            callback.onResult(answer(null));
        }
    }

    private static JSONObject answer(String token) {
        JSONObject json = new JSONObject();
        try {
            json.put("ResultCode", token == null ? -1 : 1000);
            json.put("Token", token);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}

/*
 * Stand-in for the Mirono SDK's StorageManager2 (vendor library, not served), which keeps the
 * auth presets and runs the auth check service on the box. Neither exists here, so its calls
 * have nothing to act on.
 */
package com.mirono.playback;

import android.content.Context;

public class StorageManager2 {
    private static final StorageManager2 instance = new StorageManager2();

    public static StorageManager2 getInstance() {
        return instance;
    }

    public void init(PlayerService service, Context context, boolean useAuth) {
    }

    public void clearPreset() {
    }

    public void clearControl() {
    }

    public void startCheckService() {
    }
}

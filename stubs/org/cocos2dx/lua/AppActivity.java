/*
 * Stand-in: org.cocos2dx.lua.AppActivity is the Cocos2d-x Lua game engine's activity (obfuscated
 * members), a native host that can't be had here. Called members only; it runs no game.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AppActivity extends Activity {
    /** The broadcast action that carries remote keys to the game (the one MXLYActivity listens to). */
    public static String i = "com.torrono.mxly.RemoteKey";
    /** The package of the game being started. */
    public static String h;
    /** Keys the game has recorded. */
    public static Collection<Object> r = new ConcurrentLinkedQueue<>();

    /** A command to the Lua side ("exit"); there is no Lua side here. */
    public static void a(String command) {
    }

    /** Starts the game with its platform parameters. */
    public static void a(Context context, String ltParams, boolean local) {
        context.startActivity(new Intent(context, AppActivity.class).putExtra("lt_params", ltParams));
    }
}

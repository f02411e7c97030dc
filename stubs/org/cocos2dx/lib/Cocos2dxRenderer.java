/*
 * Stand-in: org.cocos2dx.lib.Cocos2dxRenderer (obfuscated members) of the native Cocos2d-x engine.
 * Called members only: key down (a) and key up (b) into the game; here it keeps the keys held down.
 */
package org.cocos2dx.lib;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Cocos2dxRenderer {
    public static final Set<Integer> KEYS_DOWN = ConcurrentHashMap.newKeySet();

    /** handleKeyDown(int) */
    public static void a(int keyCode) {
        KEYS_DOWN.add(keyCode);
    }

    /** handleKeyUp(int) */
    public static void b(int keyCode) {
        KEYS_DOWN.remove(keyCode);
    }
}

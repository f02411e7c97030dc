/*
 * Stand-in: org.cocos2dx.lib.Cocos2dxHelper (obfuscated members) of the native Cocos2d-x engine.
 * Called members only: its background music (a) and sound effects (b), which Matrix.exitApk ends.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    public static final Music a = new Music();
    public static final Sound b = new Sound();

    public static class Music {
        /** end() */
        public void c() {
        }
    }

    public static class Sound {
        /** end() */
        public void a() {
        }
    }
}

/*
 * Stand-in: org.cocos2dx.lib.Cocos2dxLuaJavaBridge of the native Cocos2d-x engine, through which Java
 * answers a Lua function. Called members only; there is no Lua side here, so it keeps each answer by
 * the Lua function's id and the ids that were released.
 */
package org.cocos2dx.lib;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Cocos2dxLuaJavaBridge {
    public static final Map<Integer, String> ANSWERS = new ConcurrentHashMap<>();
    public static final Set<Integer> RELEASED = ConcurrentHashMap.newKeySet();

    public static void callLuaFunctionWithString(int luaFunctionId, String value) {
        ANSWERS.put(luaFunctionId, value);
    }

    public static void releaseLuaFunction(int luaFunctionId) {
        RELEASED.add(luaFunctionId);
    }
}

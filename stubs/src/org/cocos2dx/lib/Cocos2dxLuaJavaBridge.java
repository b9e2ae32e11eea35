package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for cocos2d-x's org.cocos2dx.lib.Cocos2dxLuaJavaBridge, Java's way into the Lua game
 * scripts. There is no Lua here: each call is recorded as "function(argument)", a function handle
 * as its number and a global function by name, and can be read back with getCalls().
 */
public class Cocos2dxLuaJavaBridge {

    private static final List<String> sCalls = new ArrayList<>();

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        record(luaFunctionId + "(" + value + ")");
        return 0;
    }

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        record(luaFunctionName + "(" + value + ")");
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        record("release(" + luaFunctionId + ")");
        return 0;
    }

    /**
     * The calls so far, oldest first; clear() forgets them.
     */
    public static synchronized List<String> getCalls() {
        return new ArrayList<>(sCalls);
    }

    public static synchronized void clear() {
        sCalls.clear();
    }

    private static synchronized void record(String call) {
        sCalls.add(call);
    }
}

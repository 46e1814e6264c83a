package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the cocos2d-x Lua bridge (the engine and the game's Lua scripts are not in the
 * project): records each global-function call, with the thread it came on, so a run can show what
 * reached the engine.
 */
public class Cocos2dxLuaJavaBridge {

    /** "function(value) @thread", oldest first. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        calls.add(luaFunctionName + "(" + value + ") @" + Thread.currentThread().getName());
        return 0;
    }
}

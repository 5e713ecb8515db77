/*
 * Plain stand-in for the Cocos2d-x engine's Lua bridge; the engine is not rebuilt here. There is
 * no Lua, so a call to a Lua global function is logged.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.i("Cocos2dxLuaJavaBridge", "callLuaGlobalFunctionWithString " + luaFunctionName + " " + value);
        return 0;
    }
}

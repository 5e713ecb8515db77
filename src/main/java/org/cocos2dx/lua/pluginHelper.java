package org.cocos2dx.lua;

import android.app.Activity;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.ads.AdsPkg;

/**
 * Static hub between the platform parts and the game: the activity, the app's one AdsPkg and the
 * callbacks to the game's Lua functions.
 */
public class pluginHelper {
    private static Activity sActivity;
    private static AdsPkg sAdsPkg;

    public static void init(Activity activity) {
        sActivity = activity;
        sAdsPkg = new AdsPkg(activity);
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static AdsPkg getAdsPkg() {
        return sAdsPkg;
    }

    /**
     * Hands value to the game's Lua global function name, on the engine's thread.
     */
    public static void callbackToLua(final String name, final String value) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(name, value);
            }
        };
        if (sActivity instanceof Cocos2dxActivity) {
            ((Cocos2dxActivity) sActivity).runOnGLThread(call);
        } else {
            call.run();
        }
    }

    public static void ngsViewWatched() {
        callbackToLua("ngsViewWatched", "");
    }

    public static void rewardVideoWatched(boolean watched) {
        callbackToLua("rewardVideoWatched", String.valueOf(watched));
    }
}

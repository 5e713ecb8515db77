/*
 * Sends info and error messages to the Android log under one fixed tag, each message prefixed with
 * its level.
 */
package org.cocos2dx.lua.ads;

import android.util.Log;

public class ADlogout {
    private final static String TAG = "TerryAds";

    public static void info( String out){
        Log.i(TAG, "info: " + out);

    }

    public static void error( String out){
        Log.e(TAG, "error: " + out);
    }
}

/*
 * Keeps small usage records in the private xMeta preferences: wall-clock times of the last entry
 * and last push, and a push switch. init stamps the entry time and logs the user's language code.
 * The remove-ads flag is stored elsewhere, as the text "true" in BasePlatform's metaPlatform_sf
 * settings. Time getters return -1 for a key never written.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;

public class UserAnalysis {

    // ///////////////////////start up//////////////////////////////

    public static void init(Context con){
        eventEntry(con);
        Log.d("xMeta", "UserTypeCode=" + UserAnalysis.getUserTypeCode(con));
    }

    /**
     * Same store-package check as BasePlatform.isGooglePlayEnable but through pluginHelper's
     * activity; any exception, including a missing package, leaves the result false.
     */
    public static boolean isGooglePlayEnable() {
        boolean flag = false;
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = pluginHelper.getActivity()
                    .getPackageManager();
            packageInfo = packageManager.getPackageInfo("com.android.vending", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            flag = true;
        }
        return flag;
    }


    // //////////////////////userTypeCode//////////////////////////
    public static String getUserTypeCode(Context con) {
        // Lowercase language of the resources' current configuration, e.g. en or zh, with no
        // country part.
        Configuration config = con.getResources().getConfiguration();
        String lanCode = config.locale.getLanguage().toLowerCase();

            return lanCode;

    }

    // eventEntry//
    public static void eventEntry(Context con) {
        SharedPreferences msf = con.getSharedPreferences("xMeta", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = msf.edit();
        // Milliseconds since the epoch, so subtracting from System.currentTimeMillis() gives the
        // time since entry, e.g. 3600000 is one hour.
        editor.putLong("lastEntry", System.currentTimeMillis());
        editor.commit();
    }

    public static long getLastEntryTime(Context con){
        SharedPreferences msf = con.getSharedPreferences("xMeta", Context.MODE_PRIVATE);
        return msf.getLong("lastEntry", -1);
    }

    // eventPush
    public static void eventPush(Context con) {
        SharedPreferences msf = con.getSharedPreferences("xMeta", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = msf.edit();
        editor.putLong("lastPush", System.currentTimeMillis());
        editor.commit();
    }

    public static long getLastPushTime(Context con){
        SharedPreferences msf = con.getSharedPreferences("xMeta", Context.MODE_PRIVATE);
        return msf.getLong("lastPush", -1);
    }

    public static void setSlenPushSwitch(Context con,boolean _b) {
        SharedPreferences msf = con.getSharedPreferences("xMeta", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = msf.edit();
        editor.putBoolean("slenPush", _b);
        editor.commit();
    }

    public static boolean getSlenPushSwitch(Context con){
        SharedPreferences msf = con.getSharedPreferences("xMeta", Context.MODE_PRIVATE);
        // Defaults to true, so the switch counts as on until it is set false.
        return msf.getBoolean("slenPush", true);
    }

    public static void setRemoveAds(Context con){
        BasePlatform.writePlatConfig(con, "mp_sob", "true");
    }

    public static boolean getIsRemoveAds(Context con){
        // The comparison ignores case, so "TRUE" also counts; anything else, including the default
        // "false", gives false.
        return BasePlatform.readPlatConfig(con, "mp_sob","false").equalsIgnoreCase("true");
    }

}

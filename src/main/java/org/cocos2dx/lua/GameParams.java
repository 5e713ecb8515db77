/*
 * Resolves Android resources by name for the game: string text, string values parsed as integers,
 * and layout, string and view IDs, all through AndroidRes. A string lookup that throws yields an
 * empty string instead of propagating, so getStringValueFromXml parses "" in that case.
 */
package org.cocos2dx.lua;

import android.content.Context;

public class GameParams {

    public static String getStringFromXml(Context context, String string) {
        try {
            return context.getString(AndroidRes.getString(context, string));
        } catch (Exception e) {
            return "";
        }
    }

    public static int getStringValueFromXml(Context context, String string) {
        String str = getStringFromXml(context, string);
        return MathUtility.parseInt(str);
    }

    public static int getStringIdFromGame(Context context, String string) {
        return AndroidRes.getString(context, string);
    }

    public static int getLayoutIdFromGame(Context context, String layout) {
        return AndroidRes.getLayout(context, layout);
    }

    public static int getViewID(Context context, String view) {
        return AndroidRes.getId(context, view);
    }
}

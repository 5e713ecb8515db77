/*
 * Maps a resource name to its id in the app's own package through Resources.getIdentifier, with
 * each public method fixing the resource type as string, layout or id.
 */
package org.cocos2dx.lua;

import android.content.Context;

/**
 * Resource ids by name in the app's package; 0 where there is none.
 */
public class AndroidRes {

    public static int getString(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}

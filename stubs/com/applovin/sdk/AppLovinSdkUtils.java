/*
 * Plain stand-in for the AppLovin SDK, which is not served here: dp to pixels by the display's
 * density.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkUtils {
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}

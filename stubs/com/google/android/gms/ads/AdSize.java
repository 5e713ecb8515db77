/*
 * Plain stand-in for the Google Mobile Ads SDK, which is not served here: an ad size in dp,
 * turned into pixels by the display's density.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    private final int width, height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidthInPixels(Context context) { return toPx(context, width); }
    public int getHeightInPixels(Context context) { return toPx(context, height); }

    private static int toPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}

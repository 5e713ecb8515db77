/*
 * Plain stand-in for the Google Mobile Ads SDK, which is not served here: initialize records that
 * the SDK is ready, and each rewarded video instance is a fresh one.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    static boolean initialized;

    public static void initialize(Context context, String appId) {
        initialized = true;
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}

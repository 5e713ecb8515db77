/*
 * Plain stand-in for the AppLovin SDK, which is not served here: a preload succeeds with no
 * network, reported later on the main looper; a shown video plays to its end, grants the reward,
 * closes and is used up.
 */
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;

public class AppLovinIncentivizedInterstitial {
    private AppLovinAd ad;

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload(final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ad = new AppLovinAd();
                listener.adReceived(ad);
            }
        });
    }

    public boolean isAdReadyToDisplay() { return ad != null; }

    public void show(Context context, AppLovinAdRewardListener reward,
                     AppLovinAdVideoPlaybackListener video, AppLovinAdDisplayListener display,
                     AppLovinAdClickListener click) {
        if (ad != null) show(ad, context, reward, video, display, click);
        ad = null;
    }

    public void show(final AppLovinAd shown, Context context, final AppLovinAdRewardListener reward,
                     final AppLovinAdVideoPlaybackListener video, final AppLovinAdDisplayListener display,
                     AppLovinAdClickListener click) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                display.adDisplayed(shown);
                video.videoPlaybackBegan(shown);
                if (reward != null) reward.userRewardVerified(shown, new HashMap<>());
                // The percent viewed and fully-watched flag are fixed at 100 and true here,
                // whereas the real SDK reports how much the user actually watched.
                video.videoPlaybackEnded(shown, 100, true);
                display.adHidden(shown);
            }
        });
    }
}

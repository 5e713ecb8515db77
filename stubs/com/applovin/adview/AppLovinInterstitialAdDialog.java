/*
 * Plain stand-in for the AppLovin SDK, which is not served here: a new dialog preloads an ad with
 * no network, reported later on the main looper; a shown ad opens, closes and is used up.
 */
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;

public class AppLovinInterstitialAdDialog {
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAd ad;

    AppLovinInterstitialAdDialog() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ad = new AppLovinAd();
                if (loadListener != null) loadListener.adReceived(ad);
            }
        });
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) { loadListener = listener; }
    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }
    public void setAdClickListener(AppLovinAdClickListener listener) {}

    public boolean isAdReadyToDisplay() { return ad != null; }

    public void show() {
        if (ad != null) showAndRender(ad);
        ad = null;
    }

    public void showAndRender(final AppLovinAd shown) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                displayListener.adDisplayed(shown);
                displayListener.adHidden(shown);
            }
        });
    }
}

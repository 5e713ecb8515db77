/*
 * Plain stand-in for the AppLovin SDK, which is not served here: a banner is a plain View and a
 * load succeeds with no network, reported later on the main looper. A paused view holds the report
 * until it resumes; a destroyed view drops it.
 */
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;

public class AppLovinAdView extends View {
    private AppLovinAdLoadListener loadListener;
    private boolean loading, paused, destroyed;

    public AppLovinAdView(AppLovinAdSize size, Context context) {
        super(context);
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) { loadListener = listener; }
    public void setAdClickListener(AppLovinAdClickListener listener) {}

    public void loadNextAd() {
        loading = true;
        report();
    }

    private void report() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (loading && !paused && !destroyed) {
                loading = false;
                if (loadListener != null) loadListener.adReceived(new AppLovinAd());
            }
        });
    }

    public void renderAd(AppLovinAd ad) {}

    public void pause() { paused = true; }

    public void resume() {
        paused = false;
        if (loading) report();
    }

    public void destroy() { destroyed = true; }
}

/*
 * Plain stand-in for the AppLovin SDK, which is not served here: a banner is a plain View and a
 * load succeeds with no network, reported later on the main looper. A paused view holds the report
 * until it resumes; a destroyed view drops it. A click on the view tells the click listener
 * adClicked with the ad the view last received or rendered.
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
    private AppLovinAdClickListener clickListener;
    private AppLovinAd ad;
    private boolean loading, paused, destroyed;

    public AppLovinAdView(AppLovinAdSize size, Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) clickListener.adClicked(ad);
            }
        });
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) { loadListener = listener; }
    public void setAdClickListener(AppLovinAdClickListener listener) { clickListener = listener; }

    public void loadNextAd() {
        loading = true;
        report();
    }

    private void report() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (loading && !paused && !destroyed) {
                    loading = false;
                    ad = new AppLovinAd();
                    if (loadListener != null) loadListener.adReceived(ad);
                }
            }
        });
    }

    public void renderAd(AppLovinAd ad) { this.ad = ad; }

    public void pause() { paused = true; }

    public void resume() {
        paused = false;
        if (loading) report();
    }

    public void destroy() { destroyed = true; }
}

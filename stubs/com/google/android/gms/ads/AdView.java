/*
 * Plain stand-in for the Google Mobile Ads SDK, which is not served here: a banner is a plain View
 * and a load succeeds with no network, reported later on the main looper. A paused view holds the
 * report until it resumes; a destroyed view drops it. A click on the view tells the AdListener
 * onAdLeftApplication(), as a banner click opens the advertiser outside the app.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
    private AdSize size;
    private AdListener listener;
    private boolean loading, paused, destroyed;

    public AdView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAdLeftApplication();
            }
        });
    }

    public void setAdSize(AdSize adSize) { size = adSize; }
    public AdSize getAdSize() { return size; }
    public void setAdListener(AdListener adListener) { listener = adListener; }
    public void setAdUnitId(String adUnitId) {}

    public void loadAd(AdRequest request) {
        loading = true;
        report();
    }

    private void report() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (loading && !paused && !destroyed) {
                    loading = false;
                    if (listener != null) listener.onAdLoaded();
                }
            }
        });
    }

    public void pause() { paused = true; }

    public void resume() {
        paused = false;
        if (loading) report();
    }

    public void destroy() { destroyed = true; }
}

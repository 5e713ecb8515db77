/*
 * Plain stand-in for the Google Mobile Ads SDK, which is not served here: banner and
 * interstitial events, each a no-op by default.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}
    public void onAdFailedToLoad(int errorCode) {}
    public void onAdClosed() {}
    public void onAdLeftApplication() {}
}

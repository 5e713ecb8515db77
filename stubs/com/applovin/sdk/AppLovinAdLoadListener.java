/*
 * Plain stand-in for the AppLovin SDK, which is not served here: load results.
 */
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);
    void failedToReceiveAd(int errorCode);
}

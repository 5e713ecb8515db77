/*
 * Plain stand-in for the AppLovin SDK, which is not served here: an ad opens and closes.
 */
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);
    void adHidden(AppLovinAd ad);
}

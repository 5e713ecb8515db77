/*
 * Plain stand-in for the AppLovin SDK, which is not served here: clicks.
 */
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}

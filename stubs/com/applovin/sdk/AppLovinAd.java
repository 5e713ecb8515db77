/*
 * Plain stand-in for the AppLovin SDK, which is not served here: one loaded ad.
 */
package com.applovin.sdk;

public class AppLovinAd {
}

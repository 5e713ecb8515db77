/*
 * Plain stand-in for the AppLovin SDK, which is not served here: the standard banner is 50 dp high.
 */
package com.applovin.sdk;

public final class AppLovinAdSize {
    public static final AppLovinAdSize BANNER = new AppLovinAdSize(50);
    private final int height;

    private AppLovinAdSize(int height) {
        this.height = height;
    }

    public int getHeight() { return height; }
}

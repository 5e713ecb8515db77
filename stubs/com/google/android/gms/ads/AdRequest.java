/*
 * Plain stand-in for the Google Mobile Ads SDK, which is not served here: a request carries
 * nothing, since no network is asked.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {}

    public static class Builder {
        public Builder addTestDevice(String deviceId) { return this; }
        public AdRequest build() { return new AdRequest(); }
    }
}

/*
 * Plain stand-in for the Vungle SDK, which is not served here: load results.
 */
package com.vungle.warren;

public interface LoadAdCallback {
    void onAdLoad(String placementId);
    void onError(String placementId, Throwable throwable);
}

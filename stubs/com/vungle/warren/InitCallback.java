/*
 * Plain stand-in for the Vungle SDK, which is not served here: init results.
 */
package com.vungle.warren;

public interface InitCallback {
    void onSuccess();
    void onError(Throwable throwable);
    void onAutoCacheAdAvailable(String placementId);
}

/*
 * Plain stand-in for the Vungle SDK, which is not served here: playback events.
 */
package com.vungle.warren;

public interface PlayAdCallback {
    void onError(String placementId, Throwable throwable);
    void onAdStart(String placementId);
    void onAdEnd(String placementId, boolean completed, boolean isCTAClicked);
}

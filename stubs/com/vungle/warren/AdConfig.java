/*
 * Plain stand-in for the Vungle SDK, which is not served here: how an ad plays; nothing is drawn
 * here.
 */
package com.vungle.warren;

public class AdConfig {
    private boolean backButtonImmediatelyEnabled, autoRotate, muted;

    public void setBackButtonImmediatelyEnabled(boolean enabled) {
        backButtonImmediatelyEnabled = enabled;
    }
    public void setAutoRotate(boolean rotate) { autoRotate = rotate; }
    public void setMuted(boolean mute) { muted = mute; }
}

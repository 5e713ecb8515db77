/*
 * Callbacks an ad item uses to report interstitial load, click and close.
 */
package org.cocos2dx.lua.ads;

public interface NGSInterface {
    void NgsReceived(AdsItem item);
    void NgsFailed(AdsItem item);
    void NgsClick(AdsItem item);
    void NgsDismiss(AdsItem item);
}

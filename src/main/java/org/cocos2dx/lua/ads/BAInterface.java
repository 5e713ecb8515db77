/*
 * Callbacks an ad item uses to report banner load results and clicks.
 */
package org.cocos2dx.lua.ads;

public interface BAInterface {
    void BAReceived(AdsItem item);
    void BAFailed(AdsItem item);
    void BAClicked(AdsItem item);
}

/*
 * Callbacks for an ad item's rewarded-video events; AVDismiss also reports whether the reward was
 * earned during that showing.
 */
package org.cocos2dx.lua.ads;

public interface AVInterface {
    void	AVReceived(AdsItem item);
    void	AVFailed(AdsItem item);
    void	AVDismiss(AdsItem item, boolean bWatched);
    void	AVClick(AdsItem item);
}

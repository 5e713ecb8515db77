/*
 * Wraps the Vungle SDK for interstitial (NGS) and rewarded video (AV) placements; banners are not
 * supported. The first cache call starts SDK initialization, and on success both placements are
 * loaded; until then every ready check returns false. Load, play and auto-cache callbacks are
 * routed by comparing the reported placement id with ngsId first and avId second, and the result
 * goes to the matching callback interface. Both placements share one ad config and one pair of
 * load and play callbacks.
 */
package org.cocos2dx.lua.ads;

import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

import org.json.JSONArray;
import org.json.JSONObject;

public class VGAdsItem extends AdsItem {
    /**
     * appId is used only to initialize the SDK; ngsId and avId are placement ids.
     */
    String appId;  // ids: appId, ngsId, avId
    String ngsId;
    String avId;

    private AdConfig adConfig;
    @Override
    public boolean initAdsItem(AdsPkg pkg, JSONObject baseJSON) {
        if (super.initAdsItem(pkg, baseJSON)) {
            baSupport = false;
            ngsSupport = true;
            avSupport = true;

            JSONArray ids = baseJSON.optJSONArray("ids");
            // ids为空或者只写了appid情况不处理
            if (ids == null || (ids.length() != 2 && ids.length() != 3)) return false;
            appId = ids.optString(0, "");
            ngsId = ids.optString(1, "");
            // With two ids the second one serves as both placements, and with three the third one
            // is the video placement. For example, [app, p1] gives ngsId = avId = p1, and because
            // callbacks test ngsId first, that placement is then reported as an interstitial.
            if (ids.length() == 2) {
                avId = ids.optString(1, "");
            } else {
                avId = ids.optString(2, "");
            }

            return true;
        }
        return false;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    private void initVGSDK() {
        // Returns at once when the SDK is already initialized, so later cache calls go straight to
        // loading.
        if (Vungle.isInitialized()) return;

        initAdConfig();

        // Init is asynchronous: the cache call that starts it returns right after, and both
        // placements are loaded in onSuccess.
        Vungle.init(appId, this.mContext.getApplicationContext(), new InitCallback() {
            @Override
            public void onSuccess() {
                ADlogout.info("VG init Success");
                cacheInterstitial();
                cacheRewardVideo();
            }

            @Override
            public void onError(Throwable throwable) {
                ADlogout.info("VG init Error, msg:" + throwable.getLocalizedMessage());
                // An init failure is reported as a failure of both formats.
                ngsInterface.NgsFailed(VGAdsItem.this);
                avInterface.AVFailed(VGAdsItem.this);
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {
                ADlogout.info("VG init onAutoCacheAdAvailable, placementId :" + placementId);
                // Auto-cached placements are reported as received even though no loadAd call was
                // made for them.
                if (ngsId.equals(placementId)) {
                    ADlogout.info("VG NGS Received");
                    ngsInterface.NgsReceived(VGAdsItem.this);
                } else if (avId.equals(placementId)) {
                    ADlogout.info("VG AV Received");
                    avInterface.AVReceived(VGAdsItem.this);
                }
            }
        });

        ADlogout.info("VG Init");
    }

    private void initAdConfig() {
        adConfig = new AdConfig();

        adConfig.setBackButtonImmediatelyEnabled(true);
        adConfig.setAutoRotate(true);
        adConfig.setMuted(false);
    }

    @Override
    public boolean isNgsCached() {
        if (Vungle.isInitialized()) {
            return Vungle.canPlayAd(ngsId);
        }
        return false;
    }
    @Override
    public void cacheInterstitial() {
        initVGSDK();
        // Covers the first call, where init has only just been started, so the load waits for
        // onSuccess.
        if (!Vungle.isInitialized()) {
            return;
        }
        Vungle.loadAd(ngsId, loadAdCallback);
        ADlogout.info("VG NGS LOAD");
    }
    @Override
    public void showInterstitial() {
        if (isNgsCached()) {
            // Plays with the shared config, whose back button is enabled at once, screen rotation
            // is on and sound is not muted.
            Vungle.playAd(ngsId, adConfig, playAdListener);
        }
    }

    @Override
    public boolean isRewardVideoReady() {
        if (Vungle.isInitialized()) {
            return Vungle.canPlayAd(avId);
        }
        return false;
    }
    @Override
    public void cacheRewardVideo() {
        initVGSDK();
        if (!Vungle.isInitialized()) {
            return;
        }
        Vungle.loadAd(avId, loadAdCallback);
        ADlogout.info("VG AV LOAD");
    }
    @Override
    public void showRewardVideo() {
        if (isRewardVideoReady()) {
            Vungle.playAd(avId, adConfig, playAdListener);
        }
    }

    private final LoadAdCallback loadAdCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String placementId) {
            // Ad has been successfully cached for placement
            ADlogout.info("LoadAdCallback - onAdLoad\n"  + "\tPlacement Reference ID = " + placementId);
            // A placement matching neither id is only logged.
            if (ngsId.equals(placementId)) {
                ADlogout.info("VG NGS Received");
                ngsInterface.NgsReceived(VGAdsItem.this);
            } else if (avId.equals(placementId)) {
                ADlogout.info("VG AV Received");
                avInterface.AVReceived(VGAdsItem.this);
            }


        }

        @Override
        public void onError(String placementId, Throwable throwable) {
            ADlogout.info("LoadAdCallback - onError\n" + "\tPlacement Reference ID = " + placementId + "\n\tError = " + throwable.getLocalizedMessage());
            if (ngsId.equals(placementId)) {
                ADlogout.info("VG NGS Failed");
                ngsInterface.NgsFailed(VGAdsItem.this);
            } else if (avId.equals(placementId)) {
                ADlogout.info("VG AV Failed");
                avInterface.AVFailed(VGAdsItem.this);
            }
        }
    };

    private final PlayAdCallback playAdListener = new PlayAdCallback() {
        @Override
        public void onError(String placementId, Throwable throwable) {
            // An ad that fails to play ends unwatched, so the game is told as for a close.
            onAdEnd(placementId, false, false);
        }

        @Override
        public void onAdStart(String placementId) {

        }

        @Override
        public void onAdEnd(String placementId, boolean completed, boolean isCTAClicked) {
            // completed decides the reward for a video; an interstitial close ignores it.
            if (ngsId.equals(placementId)) {
                // NGS
                ADlogout.info("VG NGS Dismiss");
                ngsInterface.NgsDismiss(VGAdsItem.this);
            } else if (avId.equals(placementId)) {
                // AV
                if (completed) {
                    ADlogout.info("VG AV Reward");
                }
                ADlogout.info("VG AV Dismiss");
                avInterface.AVDismiss(VGAdsItem.this, completed);
            }
        }
    };

}

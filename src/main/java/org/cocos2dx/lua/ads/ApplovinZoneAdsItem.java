/*
 * Wraps AppLovin zone-based ads for three formats: a banner, an interstitial (NGS) and a rewarded
 * video (AV), each loaded by zone id through the SDK's ad service. Each format has a loading flag,
 * a loaded ad and an accept flag, and these gate new requests. Load listeners fill or clear the
 * loaded ad and report to the matching callback interface. The banner is shown in a PopupWindow
 * over the activity; once shown, a handler timer tears it down and requests a fresh one after baRe
 * seconds. Interstitial and video objects are created on the first cache call, and the show
 * methods do nothing until an ad is loaded.
 */
package org.cocos2dx.lua.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplovinZoneAdsItem extends AdsItem {
    /**
     * Shared by all instances, so the initializeSdk call in initAdsItem runs at most once per
     * process.
     */
    static boolean alreadyInit  = false;
    AppLovinSdk sdk = null;

    String baId = null; // banner
    String ngsId = null;  // ngs
    String avId = null;  // av

    /**
     * Banner refresh period in seconds, which the config can override; it is multiplied by 1000
     * for the handler delay, so the default of 30 gives 30000 ms.
     */
    int baRe = 30;
    boolean baInloading = false;
    AppLovinAd baLoadedAD = null;

    boolean ngsInloading = false;
    AppLovinAd ngsLoadedAD = null;
    AppLovinInterstitialAdDialog gameAd = null;

    boolean avInLoading = false;
    AppLovinAd avLoadedAD = null;
    AppLovinIncentivizedInterstitial avAdView = null;
    /**
     * Set by the playback-ended callback and passed to AVDismiss; cleared at each show so an
     * earlier video's result is not reported again.
     */
    boolean avReward = false;
    /**
     * The accept flags start true and are only ever turned off, by a load failure with code 204;
     * once one is false, its request method returns early for the rest of this object's life.
     */
    boolean acceptBannerRequest = true;
    boolean acceptNGSRequest = true;
    boolean acceptAVRequest = true;
    AppLovinAdView adView = null;
    /**
     * Replaced on each banner request; the refresh timer is posted on it when the banner is shown.
     */
    Handler bannerHandler = null;
    PopupWindow mPopupWindow;

    @Override
    public boolean initAdsItem(AdsPkg pkg, JSONObject baseJSON) {
        // Only when the base initialization succeeds does this class claim all three formats and
        // read its ids.
        if (super.initAdsItem(pkg, baseJSON)) {
            baSupport = true;
            ngsSupport = true;
            avSupport = true;
            JSONArray ids = baseJSON.optJSONArray("ids");
            // Read before the ids check, so it is set even when init then returns false.
            this.baRe = baseJSON.optInt("baRe", 30);
            // Exactly three ids are required, in the order banner, interstitial, video; any other
            // count makes init fail, and a missing entry becomes an empty string.
            if (ids != null && ids.length() == 3) {
                baId = ids.optString(0, "");
                ngsId = ids.optString(1, "");
                avId = ids.optString(2, "");
                if (mTag == "alZone" && !alreadyInit) {
                    alreadyInit = true;
                    AppLovinSdk.initializeSdk(mContext);
                }
                // Fetched once per item with the application context and reused by every load call
                // below.
                if (this.sdk == null) {
                    this.sdk = AppLovinSdk.getInstance( mContext.getApplicationContext() );
                }
                return true;
            }
        }
        return false;
    }

    //////////////////////////// Banner //////////////////////////////////////////
    @Override
    public void requestBanner() {
        // The request is skipped while one is loading, when an ad is already held, or after banner
        // requests have been switched off.
        if (!acceptBannerRequest || baInloading || baLoadedAD != null) return;
        // Dismisses and destroys any earlier popup and view before new ones are built, which also
        // resets the loading and loaded state.
        removeBanner();

        baInloading = true;
        baLoadedAD = null;


        // The popup wraps this view, so the view must exist before createPopupWindow runs.
        adView = new AppLovinAdView(AppLovinAdSize.BANNER, mContext);
        adView.setAdClickListener(bannerClickListener);
        createPopupWindow();
        // The load is asynchronous; bannerLoadListener stores the ad, and updateBanner renders it
        // later.
        sdk.getAdService().loadNextAdForZoneId(baId, bannerLoadListener);
        adView.setFocusable(true);
        adView.setBackgroundColor(Color.TRANSPARENT);
        // Cancels any pending refresh on the old handler so that a stale timer cannot tear down
        // the banner being requested now.
        if (bannerHandler != null) {
            bannerHandler.removeCallbacks(bannerTimer);
        }
        bannerHandler = new Handler();

        ADlogout.info(mTag + " - AppLovin Banner request");
    }


    private void createPopupWindow()
    {
        // Full screen width, with the banner height converted from dp to pixels for this device.
        mPopupWindow = new PopupWindow(adView, WindowManager.LayoutParams.MATCH_PARENT,
                AppLovinSdkUtils.dpToPx(mContext, AppLovinAdSize.BANNER.getHeight()));
        int flags = ((Activity)mContext).getWindow().getDecorView().getSystemUiVisibility();
        // Reuses the activity's system UI flags for the popup.
        mPopupWindow.getContentView().setSystemUiVisibility(flags);
        setPopUpWindowLayoutType(mPopupWindow, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
    }

    /**
     * Anchors the popup to the activity's root view: a position of exactly 0 puts it at the top,
     * and any other value (0.5 or 1, say) puts it at the bottom. Does nothing before a popup has
     * been created.
     */
    private void showPopUpWindow(final float position) {
        if (mPopupWindow == null) return;
        if (position == 0) {
            mPopupWindow.showAtLocation(
                ((Activity)this.mContext).getWindow().getDecorView().getRootView(),
                Gravity.TOP,
                0, 0);
        } else {
            mPopupWindow.showAtLocation(
                ((Activity)this.mContext).getWindow().getDecorView().getRootView(),
                Gravity.BOTTOM,
                0, 0);
        }

    }

    @Override
    public boolean isBannerLoad() {
        return baLoadedAD != null;
    }

    @Override
    public void updateBanner(final boolean isHidden, final float pecH) {
        // Nothing happens until a banner ad has been received; the work then runs on the UI thread
        // because it touches views.
        if (baLoadedAD == null) return;
        ((Activity)mContext).runOnUiThread(new Runnable() {
            public void run() {

                // Hiding a banner that is showing also destroys it and at once requests a new one,
                // so the next show has a fresh ad.
                if (isHidden && mPopupWindow != null && mPopupWindow.isShowing()) {
                    // 关闭
                    adView.setVisibility(View.GONE);
                    mPopupWindow.dismiss();
                    ADlogout.info(mTag + " - AppLovin Banner HIDE");
                    removeBanner();
                    requestBanner();
                } else if (!isHidden  && mPopupWindow != null && !mPopupWindow.isShowing()) {
                    // Checked again because the runnable may run after a click or a refresh has
                    // cleared the ad.
                    if ( baLoadedAD != null) {
                        // 打开
                        showPopUpWindow(pecH);
                        adView.setVisibility(View.VISIBLE);
                        adView.renderAd(baLoadedAD);
                        adView.requestLayout();
                        adView.requestFocus();
                        ADlogout.info(mTag + " - AppLovin Banner SHOW");
                        // After baRe seconds bannerTimer removes this banner and requests another;
                        // the new banner stays hidden until updateBanner is called again once its
                        // ad arrives.
                        bannerHandler.postDelayed(bannerTimer, baRe * 1000);
                    }
                }
            }
        });
    }

    @Override
    public void removeBanner() {
        // Each part is null-checked, so this also works when no banner was ever built.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        if (adView != null) {
            adView.destroy();
            // After destruction the view is also detached from any parent it was added to.
            ViewParent parent = adView.getParent();
            if(parent != null && parent instanceof ViewGroup){
                ((ViewGroup)parent).removeView(adView);
            }
        }
        // Resetting all banner state lets the next requestBanner pass its guard.
        baInloading = false;
        baLoadedAD = null;
        adView = null;
        mPopupWindow = null;
    }


    /////////////////// NGS ///////////////////////////////
    @Override
    public boolean isNgsCached() {
        return ngsLoadedAD != null;
    }

    @Override
    public void cacheInterstitial() {
        // Created once and reused; the listeners are attached only at creation.
        if (gameAd == null) {
            gameAd = AppLovinInterstitialAd.create(sdk, mContext);
            gameAd.setAdDisplayListener(ngsDisplayListener);
            gameAd.setAdClickListener(ngsClickListener);
        }

        // Uses the same gate as the banner: no new load while one is loading, while an ad is held,
        // or after loads are switched off.
        if (!acceptNGSRequest || ngsInloading || ngsLoadedAD != null) return;

        ngsInloading = true;
        ngsLoadedAD = null;
        ADlogout.info(mTag + " - AppLovin NGS Request");
        sdk.getAdService().loadNextAdForZoneId(ngsId, ngsListener);
    }

    @Override
    public void showInterstitial() {
        if (isNgsCached()) {
            // The cached ad is cleared only when the dialog reports it hidden, not here.
            gameAd.showAndRender(ngsLoadedAD);
        }
    }

    /////////////////////// AV ////////////////////////////
    @Override
    public boolean isRewardVideoReady() {
        return avLoadedAD != null;
    }
    @Override
    public void cacheRewardVideo() {
        // Created once and reused for every video.
        if (avAdView == null) {
            avAdView = AppLovinIncentivizedInterstitial.create(sdk);
        }
        if (!acceptAVRequest || avInLoading || avLoadedAD != null) return;

        avInLoading = true;
        avLoadedAD = null;
        sdk.getAdService().loadNextAdForZoneId(avId, avListener);
        ADlogout.info(mTag + " - Applovin AV Requested");
    }
    @Override
    public void showRewardVideo() {
        if (isRewardVideoReady()) {
            // Reset before each show; the playback listener sets it, and the dismiss callback
            // reports it.
            avReward = false;
            avAdView.show(avLoadedAD, mContext, avRewardListener, avVideoListener, avDisplayListener, avClickListener);
        }
    }
    @Override
    public void onPause() {

    }
    @Override
    public void onResume() {

    }
    /**
     * Only dismisses the banner popup; the view and the banner state are left as they are.
     */
    @Override
    public void onDestroy() {
        if (mPopupWindow != null)
            mPopupWindow.dismiss();
    }

    /**
     * Posted by updateBanner after a banner is shown; rebuilds the banner by a full remove and
     * request.
     */
    Runnable bannerTimer = new Runnable() {
        @Override
        public void run() {
            removeBanner();
            requestBanner();
        }
    };

    // ======================== listener ===================================
    AppLovinAdLoadListener bannerLoadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd ad) {
            ADlogout.info(mTag + " - AppLovin Banner Received");
            baInloading = false;
            baLoadedAD = ad;
            // Reports only that the ad arrived; showing it waits for updateBanner.
            baInterface.BAReceived( ApplovinZoneAdsItem.this );
        }
        @Override
        public void failedToReceiveAd(int code) {
            ADlogout.info(mTag + " - AppLovin Banner Received Failed" + code);
            // Code 204 switches banner requests off for good, because nothing sets
            // acceptBannerRequest back to true.
            if (code == 204) {
                acceptBannerRequest = false;
            }
            baInloading = false;
            baLoadedAD = null;
            baInterface.BAFailed( ApplovinZoneAdsItem.this );
        }
    };

    AppLovinAdClickListener bannerClickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd appLovinAd) {
            ADlogout.info(mTag + " - AppLovin Banner Click");
            // A clicked banner no longer counts as loaded, so isBannerLoad turns false and
            // requestBanner is no longer blocked by it.
            baLoadedAD = null;
            baInterface.BAClicked( ApplovinZoneAdsItem.this );
        }
    };

    AppLovinAdLoadListener ngsListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd ad) {
            ADlogout.info(mTag + " - AppLovin NGS Received");
            ngsInloading = false;
            ngsLoadedAD = ad;
            ngsInterface.NgsReceived( ApplovinZoneAdsItem.this );
        }
        @Override
        public void failedToReceiveAd(int code) {
            ADlogout.info(mTag + " - AppLovin NGS Received Failed " + code);
            // As with banners, this failure code stops all later interstitial loads.
            if (code == 204) {
                acceptNGSRequest = false;
            }
            ngsInloading = false;
            ngsLoadedAD = null;
            ngsInterface.NgsFailed( ApplovinZoneAdsItem.this );
        }
    };

    AppLovinAdClickListener ngsClickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd appLovinAd) {
            ADlogout.info(mTag + " - AppLovin NGS Click");
            ngsInterface.NgsClick( ApplovinZoneAdsItem.this );
        }
    };

    AppLovinAdDisplayListener ngsDisplayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd appLovinAd) {

        }

        @Override
        public void adHidden(AppLovinAd appLovinAd) {
            ADlogout.info(mTag + " - AppLovin NGS Dismiss");
            // Clearing the ad on close lets the next cacheInterstitial start a new load.
            ngsLoadedAD = null;
            ngsInterface.NgsDismiss( ApplovinZoneAdsItem.this );
        }
    };

    AppLovinAdLoadListener avListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd ad) {
            ADlogout.info(mTag + " - AppLovin AV Received");
            avInLoading = false;
            avLoadedAD = ad;
            avInterface.AVReceived( ApplovinZoneAdsItem.this );
        }
        @Override
        public void failedToReceiveAd(int code) {
            ADlogout.info(mTag + " - AppLovin AV Received Failed" + code);
            // As with banners, this failure code stops all later video loads.
            if (code == 204) {
                acceptAVRequest = false;
            }
            avInLoading = false;
            avLoadedAD = null;
            avInterface.AVFailed( ApplovinZoneAdsItem.this );
        }
    };

    AppLovinAdClickListener avClickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd appLovinAd) {
            ADlogout.info(mTag + " - AppLovin AV Click");
            avInterface.AVClick( ApplovinZoneAdsItem.this );
        }
    };

    AppLovinAdDisplayListener avDisplayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd appLovinAd) {

        }

        @Override
        public void adHidden(AppLovinAd appLovinAd) {
            ADlogout.info(mTag + " - AppLovin AV Dismiss");
            // Clearing the ad on close lets the next cacheRewardVideo start a new load; the reward
            // flag is sent along with the dismissal.
            avLoadedAD = null;
            avInterface.AVDismiss( ApplovinZoneAdsItem.this, avReward );
        }
    };

    AppLovinAdVideoPlaybackListener avVideoListener = new AppLovinAdVideoPlaybackListener() {
        @Override
        public void videoPlaybackBegan(AppLovinAd appLovinAd) {

        }

        @Override
        public void videoPlaybackEnded(AppLovinAd appLovinAd, double v, boolean b) {
            // The last argument is the SDK's fully-watched flag and alone decides the reward; the
            // percentage viewed in v is ignored.
            avReward = b;
        }
    };

    /**
     * Every reward callback is empty, so the reward result comes only from the playback listener.
     */
    AppLovinAdRewardListener avRewardListener = new AppLovinAdRewardListener() {
        @Override
        public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {

        }

        @Override
        public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {

        }

        @Override
        public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {

        }

        @Override
        public void validationRequestFailed(AppLovinAd appLovinAd, int i) {

        }

        @Override
        public void userDeclinedToViewAd(AppLovinAd appLovinAd) {

        }
    };

}

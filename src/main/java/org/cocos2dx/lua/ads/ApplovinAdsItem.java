/*
 * Connects the AppLovin SDK to the AdsItem contract for three kinds of ad: a banner, an
 * interstitial (NGS) and a reward video (AV). For the banner, requestBanner builds an
 * AppLovinAdView inside a PopupWindow and starts a load. The load listener stores the ad and
 * reports to baInterface, and updateBanner later shows or hides the popup on the UI thread.
 * Interstitials and reward videos are created by their cache methods, report load, click and
 * dismiss events to ngsInterface and avInterface, and are shown only once the SDK says they are
 * ready. A load failure with code 204 turns off further requests of that kind until initAdsItem
 * runs again.
 */
package org.cocos2dx.lua.ads;

import android.app.Activity;
import android.graphics.Color;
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
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;

import org.json.JSONObject;

public class ApplovinAdsItem extends AdsItem {
    AppLovinAdView adView;
    /**
     * The banner ad from the last successful load, or null. isBannerLoad reports whether it is
     * set, and updateBanner does nothing without it.
     */
    AppLovinAd baLoadedAD = null;
    PopupWindow mPopupWindow;

    AppLovinInterstitialAdDialog gameAd;

    AppLovinIncentivizedInterstitial avAdView;
    /**
     * Reset to false before each reward video is shown, then set from the playback listener's
     * fullyWatched value, so AVDismiss gets the result of the current viewing only.
     */
    boolean avReward = false;

    /**
     * Each flag gates its own request method. A load failure with error code 204 clears the
     * matching flag, and only initAdsItem sets the flags back to true.
     */
    boolean acceptBannerRequest = true;
    boolean acceptNGSRequest = true;
    boolean acceptAVRequest=true;

    @Override
    public boolean initAdsItem(AdsPkg pkg, JSONObject object) {
        // An existing banner is torn down before the base init, so a re-init does not leave the
        // old popup on screen.
        if (adView != null) {
            removeBanner();
        }
        // When the base init fails, the support and accept flags keep their previous values and
        // the SDK is not initialized.
        if (super.initAdsItem(pkg, object) == false) {
            return false;
        }
        adView = null;
        baSupport = true;
        ngsSupport = true;
        avSupport=true;
        avReward=false;
        acceptBannerRequest = acceptNGSRequest = acceptAVRequest=true;
        AppLovinSdk.initializeSdk(mContext);
        return true;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {
        if (mPopupWindow != null)
            mPopupWindow.dismiss();
    }

    @Override
    public void requestBanner() {
        // The previous banner, popup and loaded ad are discarded first, so a request skipped by
        // acceptBannerRequest still leaves no banner behind.
        removeBanner();
        if (acceptBannerRequest) {
            baLoadedAD=null;
            adView = new AppLovinAdView(AppLovinAdSize.BANNER, mContext);
            adView.setAdLoadListener(bannerLoadListener);
            adView.setAdClickListener(bannerClickListener);
            // The popup takes adView as its content but is not shown here; updateBanner shows it
            // only after an ad has been received.
            createPopupWindow();
            adView.loadNextAd();
            adView.setFocusable(true);
            adView.setBackgroundColor(Color.TRANSPARENT);
            ADlogout.info("AppLovin Banner request");
        }
    }

    private void createPopupWindow() {
        // The popup fills the parent's width, and its height is the AppLovin banner height
        // converted from dp to pixels.
        mPopupWindow = new PopupWindow(adView, WindowManager.LayoutParams.MATCH_PARENT, AppLovinSdkUtils.dpToPx(mContext, AppLovinAdSize.BANNER.getHeight()));
        // The activity decor view's system UI visibility flags are copied onto the popup's
        // content, so showing the banner keeps the same flags.
        int systemUiVisibility = ((Activity)mContext).getWindow().getDecorView().getSystemUiVisibility();
        mPopupWindow.getContentView().setSystemUiVisibility(systemUiVisibility);
        setPopUpWindowLayoutType(mPopupWindow, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
    }

    private void showPopUpWindow(float pecH) {
        if (mPopupWindow == null) return;
        // pecH is only compared with zero. A value of 0 anchors the popup to the top of the
        // activity's root view, and any other value, such as 0.5 or 1, anchors it to the bottom,
        // both with no offset.
        if (pecH==0)
            mPopupWindow.showAtLocation(((Activity)mContext).getWindow().getDecorView().getRootView(), Gravity.TOP, 0, 0);
        else
            mPopupWindow.showAtLocation(((Activity)mContext).getWindow().getDecorView().getRootView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public boolean isBannerLoad() {
        return baLoadedAD != null;
    }

    @Override
    public void updateBanner(final boolean isHidden,final float pecH) {
        if (baLoadedAD == null) return;
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hiding acts only when the popup is showing, and showing acts only when it is
                // not, so repeated calls with the same isHidden do nothing. The view is paused
                // while hidden, and the stored ad is rendered again before it is resumed and
                // shown.
                if (isHidden&&mPopupWindow != null && mPopupWindow.isShowing()) {
                    adView.setVisibility(View.GONE);
                    mPopupWindow.dismiss();
                    adView.pause();
                } else if(isHidden==false&&mPopupWindow != null && mPopupWindow.isShowing() == false) {
                        adView.renderAd(baLoadedAD);
                        adView.resume();
                        showPopUpWindow(pecH);
                        adView.setVisibility(View.VISIBLE);
                        adView.requestLayout();
                        adView.requestFocus();
                }
            }
        });
    }

    @Override
    public void removeBanner() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        if (adView != null) {
            // The view is destroyed and then detached from any ViewGroup parent, so it is not left
            // in a view hierarchy.
            adView.destroy();
            ViewParent parent = adView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(adView);
            }
        }
        // With all three references cleared, isBannerLoad returns false and updateBanner does
        // nothing until a new banner is received.
        baLoadedAD= null;
        adView = null;
        mPopupWindow = null;
    }

    @Override
    public boolean isNgsCached() {
        if (gameAd == null)
            return false;
        return gameAd.isAdReadyToDisplay();
    }

    @Override
    public void cacheInterstitial() {
        if (acceptNGSRequest) {
            // Each call creates a new dialog that replaces the previous one. Its listeners route
            // load, display and click events to ngsInterface.
            gameAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(mContext), mContext);
            gameAd.setAdLoadListener(ngsListener);
            gameAd.setAdDisplayListener(ngsDisplayListener);
            gameAd.setAdClickListener(ngsClickListener);
        }
    }

    @Override
    public void showInterstitial() {
        // When no interstitial is ready, nothing is shown and the caller gets no signal.
        if (isNgsCached())
            gameAd.show();
    }

    //reward
    @Override
    public boolean isRewardVideoReady() {
        if (avAdView == null)
            return false;
        return avAdView.isAdReadyToDisplay();
    }
    @Override
    public void cacheRewardVideo() {
        if (acceptAVRequest) {
            // Each call replaces any earlier reward video object and preloads a new one, whose
            // load result reaches avInterface through avListener.
            avAdView = AppLovinIncentivizedInterstitial.create(mContext);
            avAdView.preload(avListener);
            ADlogout.info("Applovin AV Requested");
        }
    }
    @Override
    public void showRewardVideo() {
        if (isRewardVideoReady()) {
            avReward=false;
            // No reward listener is passed. Whether a reward is earned comes only from
            // avVideoListener, whose result avDisplayListener reads on dismiss.
            avAdView.show(mContext, null, avVideoListener, avDisplayListener, avClickListener);
        }
    }

    // process for banner
    AppLovinAdLoadListener bannerLoadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd ad) {
            // The ad is kept so updateBanner can render it later; the load alone does not display
            // it.
            baLoadedAD = ad;
            baInterface.BAReceived(ApplovinAdsItem.this);
            ADlogout.info("AppLovin Banner Received");
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            if (errorCode == 204) // no fill
                acceptBannerRequest = false;
            // The stored ad is cleared on any failure code, so a failed reload also drops the last
            // good banner.
            baLoadedAD = null;
            baInterface.BAFailed(ApplovinAdsItem.this);
            ADlogout.info("AppLovin Banner Received Failed "+errorCode);
        }
    };

    AppLovinAdClickListener bannerClickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd ad) {
            baInterface.BAClicked(ApplovinAdsItem.this);
            ADlogout.info("AppLovin Banner Click");
        }
    };

    //process for fullscreen
    AppLovinAdLoadListener ngsListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd ad) {
            ngsInterface.NgsReceived(ApplovinAdsItem.this);
            ADlogout.info("AppLovin NGS Received");
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            if (errorCode == 204) // no fill
                acceptNGSRequest = false;
            ngsInterface.NgsFailed(ApplovinAdsItem.this);
            ADlogout.info("AppLovin NGS Received Failed");
        }
    };

    AppLovinAdClickListener ngsClickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd ad) {
            ngsInterface.NgsClick(ApplovinAdsItem.this);
            ADlogout.info("AppLovin NGS Click");
        }
    };

    AppLovinAdDisplayListener ngsDisplayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adHidden(AppLovinAd ad) {
            // Only dismissal is reported for interstitials; adDisplayed does nothing.
            ngsInterface.NgsDismiss(ApplovinAdsItem.this);
            ADlogout.info("AppLovin NGS Dismiss");
        }

        @Override
        public void adDisplayed(AppLovinAd ad) {

        }
    };

    //process for rewardvideo
    AppLovinAdLoadListener avListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd ad) {
            avInterface.AVReceived(ApplovinAdsItem.this);
            ADlogout.info("AppLovin AV Received");
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            if (errorCode == 204) // no fill
                acceptAVRequest = false;
            avInterface.AVFailed(ApplovinAdsItem.this);
            ADlogout.info("AppLovin AV Received Failed");
        }
    };

    AppLovinAdClickListener avClickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd ad) {
            avInterface.AVClick(ApplovinAdsItem.this);
            ADlogout.info("AppLovin AV Click");
        }
    };

    AppLovinAdDisplayListener avDisplayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adHidden(AppLovinAd ad) {
            // avReward is true here only if playback of this showing ended fully watched.
            avInterface.AVDismiss(ApplovinAdsItem.this,avReward);
            ADlogout.info("AppLovin NGS Dismiss");
        }

        @Override
        public void adDisplayed(AppLovinAd ad) {

        }
    };

    AppLovinAdVideoPlaybackListener avVideoListener = new AppLovinAdVideoPlaybackListener() {
        @Override
        public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
            // Only fullyWatched decides the reward; percentViewed is ignored, so a 99% view still
            // gives false.
            avReward=fullyWatched;
        }

        @Override
        public void videoPlaybackBegan(AppLovinAd ad) {

        }
    };
}

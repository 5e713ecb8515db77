/*
 * Wraps the Google Mobile Ads SDK as one ad source for banners, interstitials and rewarded videos,
 * configured from a JSON entry that holds three unit ids. Each format keeps an in-loading flag and
 * a loaded flag: the request and cache methods start a load only when both are false, and the SDK
 * listener callbacks set or clear the flags before forwarding the event to the owning package
 * through the ba, ngs and av interfaces. The banner AdView sits inside a PopupWindow that is
 * created at request time, then shown or hidden later by updateBanner on the UI thread. The
 * interstitial and rewarded objects are created on the first cache call and reused, and showing
 * does nothing until a load has succeeded.
 */
package org.cocos2dx.lua.ads;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdmobAdsItem extends AdsItem
{

    AdView adView;
    InterstitialAd ngsAd;
    RewardedVideoAd avAdView;

    PopupWindow mPopupWindow;

    String appId;
    String baId;
    String ngsId;
    String avId;
    /**
     * Static, so the SDK initialisation guard below is set once for every instance in the process.
     */
    static boolean alreadyInit = false;

    /**
     * Per-format state pairs: in-loading blocks a duplicate request while a load is pending, and
     * loaded marks a ready ad; when both are false, a new load may start.
     */
    boolean baInLoading = false;
    boolean baLoaded	= false;
    boolean ngsInLoading= false;
    boolean ngsLoaded	= false;
    boolean avInLoading	= false;
    boolean avLoaded	= false;
    /**
     * Set only by onRewarded during the current showing, then passed to AVDismiss.
     */
    boolean avWatched;

    /**
     * When non-empty, every ad request registers this test device id.
     */
    String	mTestDevice = "";

    @Override
    public boolean initAdsItem(AdsPkg pkg,  JSONObject infos) {
        // The base call rejects a null config or a kp other than 1 and resets the support flags,
        // so it must run before the flags are set true here.
        boolean bInit = super.initAdsItem(pkg,infos);
        if (!bInit)
            return false;

        baSupport = true;
        ngsSupport = true;
        avSupport = true;

        // ids must hold exactly three entries in the order banner, interstitial, rewarded video;
        // any other count rejects the item.
        JSONArray ids = infos.optJSONArray("ids");
        if (ids == null || ids.length() != 3)
            return false;

        baId = ids.optString(0, "");
        ngsId = ids.optString(1, "");
        avId = ids.optString(2, "");

        // The Mobile Ads SDK is initialized once, by the "am" item only
        if (mTag == "am" && !alreadyInit){
            alreadyInit = true;
            String appId = infos.optString("appId");
            if (!TextUtils.isEmpty(appId))
                MobileAds.initialize(mContext, appId);
        }

        return true;

    }

    @Override
    public void requestBanner() {
        // A pending or already loaded banner is kept; removeBanner must be called first to force a
        // new one.
        if (baInLoading || baLoaded)
            return;

        // Clears any earlier view and popup and also resets both flags, which is why baInLoading
        // is set only after this call.
        removeBanner();

        baInLoading = true;
        baLoaded = false;

        adView = new AdView(mContext);

        adView.setAdSize(AdSize.BANNER);
        adView.setAdListener(bannerListener);
        adView.setAdUnitId(baId);

        if (!TextUtils.isEmpty(mTestDevice))
            adView.loadAd( new AdRequest.Builder().addTestDevice(mTestDevice).build());
        else
            adView.loadAd( new AdRequest.Builder().build());

        // The popup wraps the new AdView right away, but it is shown only after the banner has
        // loaded and updateBanner is called with bHidden false.
        createPopupWindow();

        adView.setFocusable(true);
        adView.setBackgroundColor(Color.TRANSPARENT);

        ADlogout.info( mTag +  " - Admob Banner request");

    }

    private void createPopupWindow() {
        // The standard BANNER size spans the full screen width, and any other size uses its own
        // pixel width; the height always comes from the ad size.
        int width;
        if (adView.getAdSize().equals(AdSize.BANNER))
        {
            width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        else
        {
            width = adView.getAdSize().getWidthInPixels(mContext);
        }
        int height = adView.getAdSize().getHeightInPixels(mContext);

        mPopupWindow = new PopupWindow(adView, width, height);

        // Copies the activity decor view's system UI visibility flags onto the popup content, so
        // the popup applies the same flags as the activity.
        int flags = ((Activity)mContext).getWindow().getDecorView().getSystemUiVisibility();

        mPopupWindow.getContentView().setSystemUiVisibility(flags);

        // Makes the popup an application sub-panel window through the base class's reflection
        // helper; if that call fails, the popup keeps its default type.
        setPopUpWindowLayoutType(mPopupWindow, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);

    }

    private void showPopUpWindow(float pecH) {

        // Only zero is tested: a pecH of 0 pins the banner to the top, and any other value, such
        // as 0.5 or 1, pins it to the bottom with no offset.
        if (pecH == 0)
        {
            mPopupWindow.showAtLocation(((Activity)mContext).getWindow().getDecorView().getRootView(), Gravity.TOP, 0, 0);
        }
        else
        {
            mPopupWindow.showAtLocation(((Activity)mContext).getWindow().getDecorView().getRootView(), Gravity.BOTTOM, 0, 0);
        }
    }

    AdListener bannerListener = new AdListener(){

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            ADlogout.info( mTag +  " - Admob Banner Received Failed: " + i);
            // Clearing both flags lets the next requestBanner start a fresh load.
            baLoaded = false;
            baInLoading = false;
            baInterface.BAFailed(AdmobAdsItem.this);
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            ADlogout.info( mTag +  " - Admob Banner Click");
            // After a click the banner counts as not loaded, so updateBanner ignores it until
            // another banner loads; baInLoading is also false, so requestBanner may replace it.
            baLoaded = false;

            baInterface.BAClicked(AdmobAdsItem.this);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            ADlogout.info( mTag +  " - Admob Banner Received");
            baLoaded = true;
            baInLoading = false;
            baInterface.BAReceived(AdmobAdsItem.this);
        }

    };

    @Override
    public boolean isBannerLoad() {
        return baLoaded;
    }

    @Override
    public void updateBanner( final boolean bHidden, final float pecH) {
        // Nothing happens until onAdLoaded has set baLoaded.
        if (!baLoaded)
            return;
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each branch acts only on a real state change, so repeated hide or show calls do
                // nothing; the AdView is paused while hidden and resumed when shown.
                if (bHidden && mPopupWindow != null && mPopupWindow.isShowing()) {
                    adView.setVisibility(View.GONE);
                    mPopupWindow.dismiss();
                    adView.pause();
                    ADlogout.info(mTag + " - Admob Banner HIDE");

                } else if (!bHidden && mPopupWindow != null && !mPopupWindow.isShowing()) {
                    showPopUpWindow(pecH);
                    adView.resume();
                    adView.setVisibility(View.VISIBLE);

                    adView.requestLayout();
                    adView.requestFocus();

                    ADlogout.info(mTag + " - Admob Banner SHOW");
                }
            }
        });
    }

    @Override
    public void removeBanner() {
        if (mPopupWindow != null)
            mPopupWindow.dismiss();
        if (adView != null){
            // Detaching the listener first stops the destroyed view from calling back into this
            // item.
            adView.setAdListener(null);
            adView.destroy();
            ViewParent viewParent = adView.getParent();
            if (viewParent != null && (viewParent instanceof ViewGroup)) {
                ((ViewGroup) viewParent).removeView(adView);
            }
        }

        // Runs even when no banner existed, since every earlier step is guarded; afterwards
        // requestBanner will build a new banner.
        baInLoading = false;
        baLoaded = false;
        adView = null;
        mPopupWindow = null;

    }

    @Override
    public boolean isNgsCached() {
        if (ngsAd == null)
            return false;
        return ngsLoaded;
    }

    @Override
    public void cacheInterstitial() {
        // The InterstitialAd is built once with its listener and unit id, then reused for every
        // later load.
        if (ngsAd == null) {
            ngsAd = new InterstitialAd(mContext);
            ngsAd.setAdListener(ngsListener);
            ngsAd.setAdUnitId(ngsId);
        }

        if (ngsInLoading || ngsLoaded) {
            ADlogout.info(mTag + " - Admob NGS loading " + ngsLoaded);
            return;
        }

        ngsInLoading = true;
        ngsLoaded = false;

        if (!TextUtils.isEmpty(mTestDevice))
            ngsAd.loadAd( new AdRequest.Builder().addTestDevice(mTestDevice).build());
        else
            ngsAd.loadAd( new AdRequest.Builder().build());

        ADlogout.info( mTag +  " - Admob NGS request");

    }

    @Override
    public void showInterstitial() {
        // Without a cached ad the call is silently ignored, so callers check isNgsCached or wait
        // for NgsReceived.
        if (isNgsCached())
            ngsAd.show();
    }

    AdListener ngsListener = new AdListener(){

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            ngsInLoading = false;
            ngsLoaded = false;
            ADlogout.info( mTag +  " - Admob NGS Received Failed: " + i);
            ngsInterface.NgsFailed(AdmobAdsItem.this);
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // Closing uses up the ad; ngsLoaded is cleared so the next cacheInterstitial loads a
            // new one, while a click only reports the event.
            ngsLoaded = false;
            ADlogout.info( mTag +  " - Admob NGS Dismiss");

            ngsInterface.NgsDismiss(AdmobAdsItem.this);
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            ADlogout.info( mTag +  " - Admob NGS Click");

            ngsInterface.NgsClick(AdmobAdsItem.this);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            ngsInLoading = false;
            ngsLoaded = true;
            ADlogout.info( mTag +  " - Admob NGS Received");
            ngsInterface.NgsReceived(AdmobAdsItem.this);
        }

    };

    @Override
    public boolean isRewardVideoReady() {
        if (avAdView == null)
            return false;
        return avLoaded;
    }

    @Override
    public void cacheRewardVideo() {

        if (avAdView == null)
        {
            // The SDK supplies the rewarded video object, which is fetched once, given this
            // listener and reused; unlike the interstitial, the unit id is passed on each load.
            avAdView = MobileAds.getRewardedVideoAdInstance(mContext);
            avAdView.setRewardedVideoAdListener(avListener);
        }

        if (avInLoading || avLoaded) {
            // Logs the SDK's own loaded state next to the local flags.
            ADlogout.info(mTag + " - Admob AV Loading " + avAdView.isLoaded());
            return;
        }

        avInLoading = true;
        avLoaded = false;

        if (!TextUtils.isEmpty(mTestDevice))
            avAdView.loadAd(avId, new AdRequest.Builder().addTestDevice(mTestDevice).build());
        else
            avAdView.loadAd( avId, new AdRequest.Builder().build());
        ADlogout.info( mTag +  " - Admob AV Requested");

    }

    @Override
    public void showRewardVideo() {
        if (isRewardVideoReady())
        {
            // Reset before each showing, so only an onRewarded received during this showing marks
            // the video as watched.
            avWatched = false;
            avAdView.show();
        }
    }

    RewardedVideoAdListener avListener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdLoaded() {

            ADlogout.info( mTag +  " - Admob AV Received");
            avInLoading = false;
            avLoaded = true;
            avInterface.AVReceived(AdmobAdsItem.this);
        }

        // The open, start and completion events are ignored; the reward decision rests only on
        // onRewarded.
        @Override
        public void onRewardedVideoAdOpened() {

        }

        @Override
        public void onRewardedVideoStarted() {

        }

        @Override
        public void onRewardedVideoAdClosed() {
            ADlogout.info( mTag +  " - Admob AV Dismiss");
            // The video is used up on close: closing before onRewarded fires reports bWatched
            // false, and closing after it reports true.
            avLoaded = false;

            avInterface.AVDismiss(AdmobAdsItem.this, avWatched);
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            ADlogout.info( mTag +  " - Admob AV Reward");
            avWatched = true;
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            ADlogout.info( mTag +  " - Admob AV Click");
            avInterface.AVClick(AdmobAdsItem.this);
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {
            ADlogout.info( mTag +  " - Admob AV Received Failed: " + i);
            avInLoading = false;
            avLoaded = false;
            avInterface.AVFailed(AdmobAdsItem.this);
        }

        @Override
        public void onRewardedVideoCompleted() {

        }
    };



    /**
     * Lifecycle events only affect the banner.
     */
    @Override
    public void onPause() {
        if (adView != null)
            adView.pause();
    }

    @Override
    public void onResume() {
        if (adView != null)
            adView.resume();
    }

    @Override
    public void onDestroy() {
        // Destroys the banner without clearing the flags or fields, so the item is not reset for
        // reuse.
        if (mPopupWindow != null)
            mPopupWindow.dismiss();
        if (adView != null)
            adView.destroy();
    }
}

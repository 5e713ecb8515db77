/*
 * Abstract base for a single ad source driven by an AdsPkg. initAdsItem stores the context, the
 * config and the package as listener for all three ad formats, and rejects configs whose kp is not
 * 1; subclasses call it first, then set their support flags and read their own keys. Every format
 * and lifecycle method defaults to doing nothing and reporting nothing loaded, so a subclass
 * overrides only the formats it serves.
 */
package org.cocos2dx.lua.ads;

import android.content.Context;
import android.content.res.Resources;
import android.widget.PopupWindow;

import java.lang.reflect.Method;

import org.json.JSONObject;

public abstract class AdsItem
{
    Context mContext;
    JSONObject infos;
    String mTag;
    public int baWeight;
    public int ngsWeight;
    public int avWeight;

    public boolean baSupport;
    public boolean ngsSupport;
    public boolean avSupport;

    BAInterface baInterface;
    NGSInterface ngsInterface;
    AVInterface avInterface;

    public String getTag() { return mTag; }
    public void setTag(String tag) { mTag = tag; }

    public boolean initAdsItem(AdsPkg pkg, JSONObject infos) {
        mContext = pkg.mContext;
        this.infos = infos;
        baInterface = pkg;
        ngsInterface = pkg;
        avInterface = pkg;

        // The package becomes the listener before this null check, so callbacks are wired even
        // when init fails.
        if (infos == null)
            return false;

        int kp = this.infos.optInt("kp", 0);
        if (kp != 1)
            return false;

        baSupport = false;
        ngsSupport = false;
        avSupport = false;

        // A missing weight key yields -1.
        baWeight = this.infos.optInt("bawt", -1);
        ngsWeight = this.infos.optInt("ngswt", -1);
        avWeight = this.infos.optInt("avwt", -1);

        return true;
    }

    public void onStart(){}
    public void onResume(){}
    public void onStop(){}
    public void onPause(){}
    public void onDestroy(){}

    // Calls PopupWindow.setWindowLayoutType through reflection; failures are ignored
    public void setPopUpWindowLayoutType (PopupWindow popWindow, int type)
    {
        try {
            Method setWindowLayoutTypeMethod = PopupWindow.class.getDeclaredMethod("setWindowLayoutType", Integer.TYPE);
            setWindowLayoutTypeMethod.setAccessible(true);
            setWindowLayoutTypeMethod.invoke(popWindow, type);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Uses the system display density; for example, 300 px at density 2.0 gives 150 dp.
     */
    public static float convertPixelsToDp(float px){
        return px / Resources.getSystem().getDisplayMetrics().density;
    }
    public static float convertDpToPixel(float dp){
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Clamps a weight to the range 0..100: a missing weight of -1 becomes 0, and 150 becomes 100.
     */
    int	CorrectWeight (int i)
    {
        if (i <= 0)
            i = 0;
        if (i >= 100)
            i = 100;
        return i;
    }

    public void	requestBanner(){}
    public boolean isBannerLoad() { return false; }
    public void updateBanner (boolean bHide, float pecH){}
    public void	removeBanner(){}

    public boolean isNgsCached() { return false; }
    public void	cacheInterstitial(){}
    public void showInterstitial(){}

    public boolean isRewardVideoReady() {return false;}
    public void cacheRewardVideo(){}
    public void showRewardVideo(){}
}

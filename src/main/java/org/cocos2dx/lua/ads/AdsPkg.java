/*
 * Picks and drives ads for three formats (banners, interstitials called ngs, and reward videos
 * called av) from up to eight provider items configured by a JSON tactics string. initAdsPkg
 * decides whether ads are removed, then creates or re-initializes each provider item from its
 * tagged JSON section. StartTactics then builds one weight-ordered list per format and starts a
 * repeating refresh timer. The public Set, Is and Show methods read those lists and the shared
 * flags isAdRemove and isBaHidden, while provider items call back through the BA, Ngs and AV
 * methods to switch the displayed banner or recache after an ad closes.
 */
package org.cocos2dx.lua.ads;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.cocos2dx.lua.BasePlatform;
import org.cocos2dx.lua.pluginHelper;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the three listener interfaces, and each item receives this object in initAdsItem, so
 * it reports load, fail, click and dismiss events here.
 */
public class AdsPkg implements BAInterface, NGSInterface, AVInterface {

    Context mContext;
    /**
     * Last tactics string accepted by initAdsPkg; passing the identical string again is ignored.
     */
    String useTactics;
    boolean isBaHidden;
    boolean isAdRemove;
    /**
     * The banner item currently chosen for display, or null when none has loaded or ads were
     * removed.
     */
    AdsItem curBa;
    /**
     * Value handed to every updateBanner call alongside the hidden flag.
     */
    float baPec = 1f;
    /**
     * Rotation counters used with modulo in IsNgsCache and IsRewardVideoCache; StartTactics resets
     * both to zero.
     */
    int curNgsIndex;
    int curAvIndex;
    /**
     * Refresh period in seconds, multiplied by 1000 for the handler delay.
     */
    int refreshTime = 30;
    Handler handler;

    List<AdsItem> baList;
    List<AdsItem> ngsList;
    List<AdsItem> avList;
    /**
     * Provider items keyed by tag; it survives re-inits so existing items are re-initialized
     * rather than replaced.
     */
    HashMap<String, AdsItem> allAdsItem;

    /**
     * Static, so it is shared by every instance in the process.
     */
    private static boolean alreadyInit;
    public AdsPkg(Context context) {
        mContext = context;
    }

    /**
     * Returns true only when a new, non-empty string parsed and all eight tagged sections
     * initialized. An empty or repeated string returns false without change. Any JSON error,
     * including a missing tag key (getJSONObject throws), is caught and returns false before
     * StartTactics runs, though useTactics has already been replaced by then.
     */
    public boolean initAdsPkg(String tactics) {
        try {
            if(TextUtils.isEmpty(tactics) || (!TextUtils.isEmpty(useTactics) && tactics.equals(useTactics)))
                return false;
            useTactics = tactics;

            final JSONObject jsonObject = new JSONObject(tactics);
            // Because alreadyInit is static, banner state is reset only on the first successful
            // init in the process, not on later re-inits.
            if(!alreadyInit) {
                isBaHidden = false;
                curBa = null;
            }

            // SetADRemove writes "yes" here; any stored value other than "no" counts as removed.
            if(BasePlatform.readPlatConfig(mContext, "LC_ADREMOVED","no").equals("no")){
                isAdRemove = false;
            }else{
                isAdRemove = true;
            }


            JSONObject adSwt = jsonObject.optJSONObject("swt");
            if(adSwt != null){
                // When an swt section exists, ads stay on only if they were not already removed
                // and kp is exactly 1; a missing or different kp turns them off. Without swt, the
                // stored flag alone decides.
                if(!isAdRemove && adSwt.optInt("kp", 0) == 1)
                    isAdRemove = false;
                else
                    isAdRemove = true;

                // Ads are also forced off when any entry in clsver equals the current version
                // code, compared as strings.
                JSONArray clsArray= adSwt.optJSONArray("clsver");
                if(clsArray != null) {
                    String vs = BasePlatform.getVersionCode(mContext);
                    for (int m = 0; m < clsArray.length(); m++) {
                        if(clsArray.getString(m).equals(vs)){
                            isAdRemove = true;
                            break;
                        }
                    }
                }

                refreshTime = adSwt.optInt("re", 30);
            }


            if(allAdsItem == null)
                allAdsItem = new HashMap<>(10);

            {
                // Each block below follows the same pattern for its tag. An item already in the
                // map is re-initialized in place with its new section. A new item is kept only if
                // initAdsItem returns true, so a rejected provider never reaches any list.
                final AdmobAdsItem adsItem = new AdmobAdsItem();
                adsItem.setTag("am");
                if(allAdsItem.get(adsItem.getTag()) != null){
                    AdsItem tempItem = allAdsItem.get(adsItem.getTag());
                    tempItem.initAdsItem(this, jsonObject.getJSONObject(tempItem.getTag()));
                }else {
                    if(adsItem.initAdsItem(this, jsonObject.getJSONObject(adsItem.getTag()))) {
                        allAdsItem.put(adsItem.getTag(), adsItem);
                    }
                }
            }

            {
                final AdmobAdsItem adsItem = new AdmobAdsItem();
                adsItem.setTag("am1");
                if(allAdsItem.get(adsItem.getTag()) != null){
                    AdsItem tempItem = allAdsItem.get(adsItem.getTag());
                    tempItem.initAdsItem(this, jsonObject.getJSONObject(tempItem.getTag()));
                }else {
                    if(adsItem.initAdsItem(this, jsonObject.getJSONObject(adsItem.getTag()))) {
                        allAdsItem.put(adsItem.getTag(), adsItem);
                    }
                }
            }

            {
                final AdmobAdsItem adsItem = new AdmobAdsItem();
                adsItem.setTag("am2");
                if(allAdsItem.get(adsItem.getTag()) != null){
                    AdsItem tempItem = allAdsItem.get(adsItem.getTag());
                    tempItem.initAdsItem(this, jsonObject.getJSONObject(tempItem.getTag()));
                }else {
                    if(adsItem.initAdsItem(this, jsonObject.getJSONObject(adsItem.getTag()))) {
                        allAdsItem.put(adsItem.getTag(), adsItem);
                    }
                }
            }

            {
                final VGAdsItem adsItem = new VGAdsItem();
                adsItem.setTag("vg");
                if(allAdsItem.get(adsItem.getTag()) != null){
                    AdsItem tempItem = allAdsItem.get(adsItem.getTag());
                    tempItem.initAdsItem(this, jsonObject.getJSONObject(tempItem.getTag()));
                }else {
                    if(adsItem.initAdsItem(this, jsonObject.getJSONObject(adsItem.getTag()))) {
                        allAdsItem.put(adsItem.getTag(), adsItem);
                    }
                }
            }

            {
                final ApplovinAdsItem adsItem = new ApplovinAdsItem();
                adsItem.setTag("al");
                if(allAdsItem.get(adsItem.getTag()) != null){
                    AdsItem tempItem = allAdsItem.get(adsItem.getTag());
                    tempItem.initAdsItem(this, jsonObject.getJSONObject(tempItem.getTag()));
                }else {
                    if(adsItem.initAdsItem(this, jsonObject.getJSONObject(adsItem.getTag()))) {
                        allAdsItem.put(adsItem.getTag(), adsItem);
                    }
                }
            }

            {
                final ApplovinZoneAdsItem adsItem = new ApplovinZoneAdsItem();
                adsItem.setTag("alZone");
                if(allAdsItem.get(adsItem.getTag()) != null){
                    AdsItem tempItem = allAdsItem.get(adsItem.getTag());
                    tempItem.initAdsItem(this, jsonObject.getJSONObject(tempItem.getTag()));
                }else {
                    if(adsItem.initAdsItem(this, jsonObject.getJSONObject(adsItem.getTag()))) {
                        allAdsItem.put(adsItem.getTag(), adsItem);
                    }
                }
            }

            {
                final ApplovinZoneAdsItem adsItem = new ApplovinZoneAdsItem();
                adsItem.setTag("alZone1");
                if(allAdsItem.get(adsItem.getTag()) != null){
                    AdsItem tempItem = allAdsItem.get(adsItem.getTag());
                    tempItem.initAdsItem(this, jsonObject.getJSONObject(tempItem.getTag()));
                }else {
                    if(adsItem.initAdsItem(this, jsonObject.getJSONObject(adsItem.getTag()))) {
                        allAdsItem.put(adsItem.getTag(), adsItem);
                    }
                }
            }

            {
                final ApplovinZoneAdsItem adsItem = new ApplovinZoneAdsItem();
                adsItem.setTag("alZone2");
                if(allAdsItem.get(adsItem.getTag()) != null){
                    AdsItem tempItem = allAdsItem.get(adsItem.getTag());
                    tempItem.initAdsItem(this, jsonObject.getJSONObject(tempItem.getTag()));
                }else {
                    if(adsItem.initAdsItem(this, jsonObject.getJSONObject(adsItem.getTag()))) {
                        allAdsItem.put(adsItem.getTag(), adsItem);
                    }
                }
            }


            // Set only after every section parsed, so a failed parse leaves the first-init reset
            // pending.
            alreadyInit = true;
            StartTactics();
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reposts itself before doing any work, so refreshing continues every refreshTime seconds.
     * Once ads are removed it returns without reposting, and the timer stops until StartTactics
     * posts it again.
     */
    Runnable timerAdvanced = new Runnable() {
        @Override
        public void run() {
            if(isAdRemove)
                return;
            ADlogout.info("REFRESH ADS");
            handler.postDelayed(timerAdvanced, refreshTime * 1000);

            // Walks top-down, requesting each unloaded item, and stops at a loaded item whose
            // successor has a different weight. Example: weights [5,3,3] with the first loaded
            // stops at once. If the first is unloaded, it is requested; a loaded second item
            // continues to the equal-weight third, which is requested if unloaded.
            for (int i = 0; i < baList.size(); i++) {
                if(!baList.get(i).isBannerLoad()){
                    baList.get(i).requestBanner();
                }else{
                    if( i+1 < baList.size() && baList.get(i+1).baWeight == baList.get(i).baWeight)
                        continue;
                    else
                        break;
                }
            }
            // Same walk for interstitials, using the cache state.
            for (int i = 0; i < ngsList.size(); i++) {
                if(!ngsList.get(i).isNgsCached()){
                    ngsList.get(i).cacheInterstitial();
                }else{
                    if( i+1 < ngsList.size() && ngsList.get(i+1).ngsWeight == ngsList.get(i).ngsWeight)
                        continue;
                    else
                        break;
                }
            }
            // Same walk for reward videos, using readiness.
            for (int i = 0; i < avList.size(); i++) {
                if(!avList.get(i).isRewardVideoReady()){
                    avList.get(i).cacheRewardVideo();
                }else{
                    if( i+1 < avList.size() && avList.get(i+1).avWeight == avList.get(i).avWeight)
                        continue;
                    else
                        break;
                }
            }
        }
    };


    /**
     * Rebuilds all three lists from every stored item and restarts the timer. The lists are new
     * objects on each call.
     */
    void StartTactics() {
        if(handler != null){
            handler.removeCallbacks(timerAdvanced);
        }
        // The old handler's pending refresh was removed just above, so only one timer runs. A
        // no-argument Handler binds to the calling thread's Looper, so this must be called on a
        // thread that has one.
        handler = new Handler();
        handler.postDelayed(timerAdvanced, refreshTime * 1000);

        baList = new ArrayList<>();
        ngsList = new ArrayList<>();
        avList = new ArrayList<>();
        curNgsIndex = 0;
        curAvIndex = 0;
        Collection<AdsItem> col = allAdsItem.values();
        Iterator<AdsItem> it = col.iterator();

        // Lists are kept sorted by descending weight; items of equal weight are placed in random order
        Random r = new Random();
        while (it.hasNext()) {
            AdsItem temp = it.next();

            // Only items that support banners and have a non-negative weight enter the list.
            if(temp.baSupport && temp.baWeight >= 0) {
                int inx = 0;
                for (int i = 0; i < baList.size()+1; i++) {
                    // The new item goes before the first lower weight, or at the end, which keeps
                    // the list in descending weight order.
                    if(baList.size() == inx || baList.get(inx).baWeight < temp.baWeight) {
                        baList.add(inx, temp);
                        break;
                    }
                    else if(inx < baList.size() && baList.get(inx).baWeight == temp.baWeight) {
                        int rw = 1;
                        for (int m = inx; m < baList.size(); m ++)
                            if(baList.get(m).baWeight == temp.baWeight)
                                rw ++;

                        baList.add( inx + r.nextInt(rw), temp);
                        break;
                    }
                    inx ++;
                }
            }

            // Same ordered insertion, keyed on ngsWeight.
            if(temp.ngsSupport && temp.ngsWeight >= 0) {

                int inx = 0;
                for (int i = 0; i < ngsList.size()+1; i++) {
                    if(ngsList.size() == inx || ngsList.get(inx).ngsWeight < temp.ngsWeight){
                        ngsList.add(inx, temp);
                        break;
                    }
                    else if(inx < ngsList.size() && ngsList.get(inx).ngsWeight == temp.ngsWeight) {
                        int rw = 1;
                        for (int m = inx; m < ngsList.size(); m ++)
                            if(ngsList.get(m).ngsWeight == temp.ngsWeight)
                                rw ++;
                        ngsList.add( inx + r.nextInt(rw), temp);
                        break;
                    }
                    inx ++;
                }
            }

            // Same ordered insertion, keyed on avWeight.
            if (temp.avSupport && temp.avWeight >= 0) {
                int inx = 0;
                for (int i = 0; i < avList.size()+1; i++) {
                    if(avList.size() == inx || avList.get(inx).avWeight < temp.avWeight) {
                        avList.add(inx, temp);
                        break;
                    }
                    else if(inx < avList.size() && avList.get(inx).avWeight == temp.avWeight) {
                        int rw = 1;
                        for (int m = inx; m < avList.size(); m ++)
                            if(avList.get(m).avWeight == temp.avWeight)
                                rw ++;

                        avList.add( inx + r.nextInt(rw), temp);
                        break;
                    }
                    inx ++;
                }
            }
        }

        // The first requests go to every item in every list; later refreshes use the shorter walk
        // in timerAdvanced.
        if(!isAdRemove) {
            for (int i = 0; i < baList.size(); i++) {
                baList.get(i).requestBanner();
            }
            for (int i = 0; i < ngsList.size(); i++) {
                ngsList.get(i).cacheInterstitial();
            }
            for (int i = 0; i < avList.size(); i++) {
                avList.get(i).cacheRewardVideo();
            }
        }
    }


    /**
     * Stores the value. While a banner is visible, it hides the banner and then shows it again
     * with the new value; isBaHidden is false in this branch, so the second call passes false.
     */
    public void SetBannerPec(float pec) {
        baPec = pec;
        if(!isAdRemove && curBa != null) {
            if(!isBaHidden) {
                curBa.updateBanner(true, baPec);
                curBa.updateBanner(isBaHidden, baPec);
            }
        }
    }

    /**
     * Persists the removal so later calls to initAdsPkg read it, then drops the current banner.
     * The refresh timer stops on its next tick when it sees the flag.
     */
    public void SetADRemove() {
        if(isAdRemove)
            return;

        isAdRemove = true;
        BasePlatform.writePlatConfig(mContext, "LC_ADREMOVED","yes");

        if(curBa != null) {
            curBa.removeBanner();
            curBa = null;
        }
    }

    /**
     * The flag is recorded before the removal check. With no current banner, showing picks the
     * first loaded item in priority order; if none has loaded, curBa stays null until BAReceived
     * sets it.
     */
    public void SetBannerHidden(boolean isHid) {
        isBaHidden = isHid;
        if(isAdRemove) {
            return;
        }
        if(curBa != null) {
            curBa.updateBanner(isBaHidden, baPec);
        }else {
            if(isBaHidden || baList == null)
                return;

            for (int i = 0; i < baList.size(); i++) {
                if(baList.get(i).isBannerLoad()) {
                    curBa = baList.get(i);
                    curBa.updateBanner(isBaHidden, baPec);
                    break;
                }
            }
        }
    }


    /**
     * Collects cached items starting from the first cached one and stops after a cached item whose
     * successor has a different weight. It then rotates through the collected items with
     * curNgsIndex. Example: weights [5,5,3] with cached flags [yes,no,yes] collect items 0 and 2,
     * and curNgsIndex 3 selects 3 % 2 = 1, which is item 2.
     */
    public AdsItem IsNgsCache() {
        if(isAdRemove || ngsList == null || ngsList.size() <= 0)
            return null;

        List<AdsItem> cacheList = new ArrayList<>();
        for (int i = 0; i < ngsList.size(); i++) {
            AdsItem item = ngsList.get(i);
            if(item.isNgsCached()){
                cacheList.add(item);
                if( i+1 < ngsList.size() && ngsList.get(i+1).ngsWeight == ngsList.get(i).ngsWeight)
                    continue;
                else
                    break;
            }
        }
        return cacheList.size()>0 ? cacheList.get(curNgsIndex % cacheList.size()) : null;
    }
    /**
     * The counter advances only after an ad is shown, so repeated shows cycle through the
     * collected items.
     */
    public void ShowNgs() {
        AdsItem item = IsNgsCache();
        if(item != null){
            ADlogout.info("ShowNGS :"+item.getTag());
            item.showInterstitial();
            curNgsIndex++;
        }
    }



    /**
     * Same selection as IsNgsCache, using reward-video readiness, avWeight and curAvIndex.
     */
    public AdsItem IsRewardVideoCache() {
        if(isAdRemove || avList == null || avList.size() <= 0)
            return null;

        List<AdsItem> cacheList = new ArrayList<>();
        for (int i = 0; i < avList.size(); i++) {
            AdsItem item = avList.get(i);
            if(item.isRewardVideoReady()){
                cacheList.add(item);
                if( i+1 < avList.size() && avList.get(i+1).avWeight == avList.get(i).avWeight)
                    continue;
                else
                    break;
            }
        }
        return cacheList.size()>0 ? cacheList.get(curAvIndex % cacheList.size()) : null;
    }

    /**
     * Advances curAvIndex after showing, so the next call rotates to another collected item.
     */
    public void ShowRewardVideo() {
        AdsItem item = IsRewardVideoCache();
        if(item != null){
            item.showRewardVideo();
            curAvIndex ++;
        }
    }


    /**
     * Forwards the event to every stored item, including items that no list uses. Does nothing
     * before the first init creates the map.
     */
    public void onStart() {
        if(allAdsItem == null)
            return;
        Collection<AdsItem> col = allAdsItem.values();
        Iterator<AdsItem> it = col.iterator();
        while (it.hasNext()) {
            AdsItem temp = it.next();
            temp.onStart();
        }
    }

    public void onStop() {
        if(allAdsItem == null)
            return;
        Collection<AdsItem> col = allAdsItem.values();
        Iterator<AdsItem> it = col.iterator();
        while (it.hasNext()) {
            AdsItem temp = it.next();
            temp.onStop();
        }
    }

    public void onPause() {
        if(allAdsItem == null)
            return;
        Collection<AdsItem> col = allAdsItem.values();
        Iterator<AdsItem> it = col.iterator();
        while (it.hasNext()) {
            AdsItem temp = it.next();
            temp.onPause();
        }
    }

    public void onResume() {
        if(allAdsItem == null)
            return;
        Collection<AdsItem> col = allAdsItem.values();
        Iterator<AdsItem> it = col.iterator();
        while (it.hasNext()) {
            AdsItem temp = it.next();
            temp.onResume();
        }
    }

    public void onDestroy() {
        if(allAdsItem == null)
            return;
        Collection<AdsItem> col = allAdsItem.values();
        Iterator<AdsItem> it = col.iterator();
        while (it.hasNext()) {
            AdsItem temp = it.next();
            temp.onDestroy();
        }
    }

    /**
     * A banner finished loading. It becomes current if there is none, or replaces the current one
     * when it ranks earlier in baList, and the old one is hidden first. The current banner is then
     * shown unless hidden. Ignored once ads are removed.
     */
    @Override
    public void BAReceived(AdsItem adsItem) {
        if(!isAdRemove) {
            if (curBa == null) {
                curBa = adsItem;
            } else if (baList.indexOf(adsItem) < baList.indexOf(curBa)) {
                curBa.updateBanner(true, baPec);
                curBa = adsItem;
            }

            if (!isBaHidden) {
                curBa.updateBanner(isBaHidden, baPec);
            }
        }
    }

    /**
     * Acts only when the current, visible banner fails. It hides that banner and promotes the
     * first loaded item in priority order. If none is loaded, the failed item stays as curBa,
     * hidden.
     */
    @Override
    public void BAFailed(AdsItem adsItem) {
        if(adsItem != curBa || isBaHidden)
            return;

        curBa.updateBanner(true, baPec);
        for (int i = 0; i < baList.size(); i++) {
            if(baList.get(i).isBannerLoad()) {
                curBa = baList.get(i);
                curBa.updateBanner(isBaHidden, baPec);
                break;
            }
        }
    }

    /**
     * After a click, the banner is torn down and a fresh one is requested from the same item.
     */
    @Override
    public void BAClicked(AdsItem adsItem) {
        adsItem.removeBanner();
        adsItem.requestBanner();
    }

    @Override
    public void NgsReceived(AdsItem adsItem) {

    }

    /**
     * No retry here; the refresh timer recaches any uncached item it walks over.
     */
    @Override
    public void NgsFailed(AdsItem adsItem) {

    }

    /**
     * Reports the view through pluginHelper, then recaches the same item so it can serve the next
     * show.
     */
    @Override
    public void NgsDismiss(AdsItem adsItem) {
        pluginHelper.ngsViewWatched();
        adsItem.cacheInterstitial();
    }

    @Override
    public void NgsClick(AdsItem adsItem) {

    }

    @Override
    public void AVReceived(AdsItem adsItem) {

    }

    /**
     * As with interstitials, a failed reward video is retried only by the refresh timer.
     */
    @Override
    public void AVFailed(AdsItem adsItem) {

    }

    /**
     * Passes whether the reward was earned to pluginHelper, then recaches this item.
     */
    @Override
    public void AVDismiss(AdsItem adsItem, boolean isRewarded) {
        pluginHelper.rewardVideoWatched(isRewarded);
        adsItem.cacheRewardVideo();
    }

    @Override
    public void AVClick(AdsItem adsItem) {

    }
}

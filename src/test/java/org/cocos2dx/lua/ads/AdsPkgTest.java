/*
 * Robolectric tests that drive the ad package through a running AppActivity, taking it from
 * pluginHelper once setup has finished. Each test passes a JSON config built by cfg and w to
 * initAdsPkg, then runs the main looper so loads report. It then checks the weight-ordered lists,
 * the cache lookups, the banner popup windows and the messages sent to Lua, which are read back
 * from ShadowLog. Calling start again gives a fresh app and package partway through a test, so
 * persisted settings and lifecycle effects can be checked.
 */
package org.cocos2dx.lua.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.vungle.warren.PlayAdCallback;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.pluginHelper;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsPkgTest {
    /**
     * Switch section that turns ads on; the refresh test shows a failed load being retried after
     * re seconds, here 60.
     */
    static final String ON = "{kp:1,re:60}";
    /**
     * Every tag that cfg writes; the tests cast am* to AdmobAdsItem, vg to VGAdsItem, al to
     * ApplovinAdsItem and alZone to ApplovinZoneAdsItem.
     */
    static final String[] TAGS = {"am", "am1", "am2", "vg", "al", "alZone", "alZone1", "alZone2"};
    ActivityController<AppActivity> app;
    AdsPkg pkg;

    /**
     * setup() runs the activity through create, start and resume, so the package is read only
     * after the activity has run.
     */
    void start() {
        app = Robolectric.buildActivity(AppActivity.class).setup();
        pkg = pluginHelper.getAdsPkg();
    }

    // All eight tags, off unless given as tag/setting pairs.
    static String cfg(String swt, String... on) throws Exception {
        // The swt text is parsed as JSON, so the unquoted keys in ON are accepted.
        JSONObject o = new JSONObject().put("swt", new JSONObject(swt));
        // Every tag is written first with kp 0, so the pairs below overwrite only the tags that
        // are named; for example, cfg(ON, "am", w(5,5,5)) leaves seven tags off.
        for (String t : TAGS)
            o.put(t, new JSONObject("{kp:0}"));
        // Pairs are tag then setting; an odd count of extra arguments throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < on.length; i += 2)
            o.put(on[i], new JSONObject(on[i + 1]));
        return o.toString();
    }

    /**
     * Weights for the banner, ngs and av lists; -1 keeps the item out of that list, as the
     * ordering test shows for alZone. The three ids are the count that AdmobAdsItem accepts.
     */
    static String w(int ba, int ngs, int av) {
        return "{kp:1,bawt:" + ba + ",ngswt:" + ngs + ",avwt:" + av + ",ids:[a,b,c]}";
    }

    AdsItem item(String tag) { return pkg.allAdsItem.get(tag); }

    /**
     * Runs every task already due without moving the clock, so reports posted with no delay
     * arrive.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Advances the looper clock by s seconds and runs the tasks that come due, which is how the
     * retry timers are reached.
     */
    static void idleFor(int s) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s)); }

    /**
     * Returns the last bridge message with its prefix removed, so "callLuaGlobalFunctionWithString
     * ngsViewWatched " gives "ngsViewWatched ", or null when nothing is logged; tests clear
     * ShadowLog first so an older message can't match.
     */
    static String lua() {
        List<ShadowLog.LogItem> l = ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge");
        return l.isEmpty() ? null
                : l.get(l.size() - 1).msg.replace("callLuaGlobalFunctionWithString ", "");
    }

    /**
     * The gravity set on the popup window's root layout params tells whether the banner sits at
     * the top or the bottom.
     */
    static int gravity(android.view.View v) {
        return ((WindowManager.LayoutParams) v.getRootView().getLayoutParams()).gravity;
    }

    @Test
    public void initRequestsEveryListedFormatAndRefreshes() throws Exception {
        start();
        String s = w(5, 5, 5);
        String all = cfg(ON, "am", w(9, 9, 9), "am1", s, "am2", s, "vg", s, "al", s, "alZone", s,
                "alZone1", s, "alZone2", s);
        assertTrue(pkg.initAdsPkg(all));
        // All eight tags have banner weight 5 or 9, yet only seven join the banner list, while all
        // eight join the ngs and av lists.
        assertEquals(7, pkg.baList.size());
        assertEquals(8, pkg.ngsList.size());
        assertEquals(8, pkg.avList.size());
        idle();
        // Once the looper is idle, every item has its ngs and video cached, and a banner is loaded
        // exactly where baSupport is set.
        for (AdsItem it : pkg.ngsList)
            assertTrue(it.getTag(), it.isNgsCached() && it.isRewardVideoReady()
                    && it.isBannerLoad() == it.baSupport);
        List<AdsItem> ba = pkg.baList;
        // A second init with the same config returns false and keeps the same list object, so
        // nothing is rebuilt.
        assertFalse(pkg.initAdsPkg(all));
        assertSame(ba, pkg.baList);

        AdmobAdsItem am = (AdmobAdsItem) item("am");
        // The loop runs twice to show that a second failure is retried in the same way as the
        // first.
        for (int i = 0; i < 2; i++) {
            am.ngsListener.onAdFailedToLoad(3);
            // At 59 s the ad is still not cached and one more second brings it in, which matches
            // re:60.
            idleFor(59);
            assertFalse(am.isNgsCached());
            idleFor(1);
            assertTrue(am.isNgsCached());
        }
    }

    @Test
    public void swtAndClsverTurnAdsOff() throws Exception {
        start();
        // With no "swt", ads stay on and refresh every 30 s.
        JSONObject noSwt = new JSONObject(cfg(ON, "am", w(-1, 5, -1)));
        noSwt.remove("swt");
        assertTrue(pkg.initAdsPkg(noSwt.toString()));
        // Without a switch section, the last task scheduled on the main looper is due 30000 ms
        // from now.
        assertEquals(SystemClock.uptimeMillis() + 30000,
                shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis());
        // Only the third switch value leaves a cached ngs item: kp 0 and clsver ["1"] turn ads
        // off, while clsver ["2"] does not.
        for (String swt : new String[] {"{kp:0}", "{kp:1,clsver:[\"1\"]}", "{kp:1,clsver:[\"2\"]}"}) {
            pkg.initAdsPkg(cfg(swt, "am", w(5, 5, 5)));
            idle();
            assertEquals(swt, swt.contains("2"), pkg.IsNgsCache() != null);
        }
    }

    @Test
    public void bannerShowsBestLoadedAndFollowsChanges() throws Exception {
        start();
        // Before a successful init there is no banner to show.
        assertFalse(pkg.initAdsPkg("{swt:" + ON + "}"));
        pkg.SetBannerHidden(false);
        pkg.initAdsPkg(cfg(ON, "am", w(9, -1, -1), "al", w(3, -1, -1)));
        // The banner is hidden before the looper runs, so the loads finish without anything being
        // shown.
        pkg.SetBannerHidden(true);
        idle();
        AdmobAdsItem am = (AdmobAdsItem) item("am");
        ApplovinAdsItem al = (ApplovinAdsItem) item("al");
        assertFalse(am.mPopupWindow.isShowing());
        pkg.SetBannerHidden(false);
        // am is shown rather than al because its banner weight, 9, beats al's 3.
        assertTrue(am.mPopupWindow.isShowing());
        assertEquals(Gravity.BOTTOM, gravity(am.adView));
        float density = am.adView.getResources().getDisplayMetrics().density;
        // The height is 50 dp in pixels; at density 1.5 this is round(75) = 75.
        assertEquals(Math.round(50 * density), am.mPopupWindow.getHeight());
        // A value of 0 moves the banner from the default bottom to the top.
        pkg.SetBannerPec(0);
        assertEquals(Gravity.TOP, gravity(am.adView));
        pkg.SetBannerHidden(true);
        assertFalse(am.mPopupWindow.isShowing());
        pkg.SetBannerHidden(false);

        // A tap replaces the banner; a failure while the new one loads falls back to al,
        // until am's loads. A tap on al's replaces it too.
        PopupWindow shown = am.mPopupWindow;
        am.adView.performClick();
        assertFalse(shown.isShowing());
        assertNotSame(shown, am.mPopupWindow);
        // While am's replacement banner is still loading, no banner is shown.
        assertFalse(al.mPopupWindow.isShowing());
        am.bannerListener.onAdFailedToLoad(2);
        shown = al.mPopupWindow;
        assertTrue(shown.isShowing());
        al.adView.performClick();
        assertFalse(shown.isShowing());
        assertNotSame(shown, al.mPopupWindow);
        // Running the looper completes am's new load, and the higher-weight am replaces al.
        idle();
        assertFalse(al.mPopupWindow.isShowing());
        assertTrue(am.mPopupWindow.isShowing());
    }

    @Test
    public void interstitialCloseReachesGame() throws Exception {
        // Each tag gets a fresh app, so one tag's item is the only ngs choice that IsNgsCache can
        // return.
        for (String tag : new String[] {"am", "vg", "al", "alZone"}) {
            start();
            pkg.initAdsPkg(cfg(ON, tag, w(-1, 5, -1)));
            idle();
            AdsItem it = item(tag);
            assertSame(tag, it, pkg.IsNgsCache());
            ShadowLog.clear();
            pkg.ShowNgs();
            idle();
            // The interstitial close message carries an empty argument, hence the trailing space.
            assertEquals(tag, "ngsViewWatched ", lua());
            // After the close, the item has loaded again.
            assertTrue(tag, it.isNgsCached());
        }
    }

    @Test
    public void rewardVideoCloseTellsIfEarned() throws Exception {
        for (String tag : new String[] {"am", "vg", "al", "alZone"}) {
            start();
            pkg.initAdsPkg(cfg(ON, tag, w(-1, -1, 5)));
            idle();
            assertSame(tag, item(tag), pkg.IsRewardVideoCache());
            ShadowLog.clear();
            pkg.ShowRewardVideo();
            idle();
            // The argument true means the reward was earned.
            assertEquals(tag, "rewardVideoWatched true", lua());
        }
        // The alZone item from the last loop is still current.
        ApplovinZoneAdsItem zone = (ApplovinZoneAdsItem) item("alZone");
        pkg.ShowRewardVideo(); // closed before the end
        // Calling the listeners directly, with 40 percent viewed and not fully watched followed by
        // the hide, reports false.
        zone.avVideoListener.videoPlaybackEnded(null, 40, false);
        zone.avDisplayListener.adHidden(null);
        assertEquals("rewardVideoWatched false", lua());

        start();
        pkg.initAdsPkg(cfg(ON, "am", w(-1, -1, 5)));
        idle();
        pkg.ShowRewardVideo();
        ((AdmobAdsItem) item("am")).avListener.onRewardedVideoAdClosed();
        assertEquals("rewardVideoWatched false", lua());

        // A Vungle ad that fails to play ends as a close, unwatched.
        start();
        pkg.initAdsPkg(cfg(ON, "vg", w(-1, 5, 5)));
        idle();
        // Reflection reads the private play callback of VGAdsItem.
        Field listener = VGAdsItem.class.getDeclaredField("playAdListener");
        listener.setAccessible(true);
        PlayAdCallback play = (PlayAdCallback) listener.get(item("vg"));
        // With the ids [a,b,c] from w, an error for placement b ends as an ngs close and an error
        // for c ends as an unwatched reward-video close.
        play.onError("b", new Throwable());
        assertEquals("ngsViewWatched ", lua());
        play.onError("c", new Throwable());
        assertEquals("rewardVideoWatched false", lua());
    }

    @Test
    public void adRemoveStopsAllAndIsKept() throws Exception {
        start();
        String c = cfg(ON, "am", w(5, 5, 5));
        pkg.initAdsPkg(c);
        idle();
        AdmobAdsItem am = (AdmobAdsItem) item("am");
        PopupWindow banner = am.mPopupWindow;
        assertTrue(banner.isShowing());
        // Removing ads hides the banner at once and empties both cache lookups.
        pkg.SetADRemove();
        assertFalse(banner.isShowing());
        assertNull(pkg.IsNgsCache());
        assertNull(pkg.IsRewardVideoCache());
        am.ngsListener.onAdFailedToLoad(0);
        // After a load failure, a full 60 s retry period passes and nothing reloads.
        idleFor(60);
        assertFalse(am.isNgsCached());

        // A new app with the same config still loads nothing, so the removal outlasts the app.
        start();
        pkg.initAdsPkg(c);
        idleFor(60);
        assertFalse(item("am").isBannerLoad());
        assertFalse(item("am").isNgsCached());
    }

    @Test
    public void lifeCycleReachesItems() throws Exception {
        start();
        pkg.initAdsPkg(cfg(ON, "am", w(5, -1, -1)));
        AdmobAdsItem am = (AdmobAdsItem) item("am");
        // While the app is paused, the banner load does not report; it reports on resume.
        app.pause();
        idle();
        assertFalse(am.isBannerLoad());
        app.resume();
        idle();
        assertTrue(am.isBannerLoad());

        // A new banner is loading when the app ends; a destroyed view never reports it.
        am.adView.performClick();
        app.pause().stop().destroy();
        pkg.onResume();
        idle();
        assertFalse(am.isBannerLoad());
    }

    @Test
    public void listsOrderByWeightWithEqualRunsShuffled() throws Exception {
        start();
        // Weights of 9, 5, 5 and 1 give am1 first and al last in every list; alZone's -1 leaves it
        // out, so each list holds 4.
        pkg.initAdsPkg(cfg(ON, "am", w(5, 5, 5), "am1", w(9, 9, 9), "am2", w(5, 5, 5), "al", w(1, 1, 1),
                "alZone", w(-1, -1, -1)));
        Set<String> seen = new HashSet<>(), all = new HashSet<>();
        // Over 40 orderings, the chance that a fair shuffle never shows one of the two middle
        // orders in a list is 2^-39.
        for (int i = 0; i < 40; i++) {
            pkg.StartTactics();
            for (int k = 0; k < 3; k++) {
                List<AdsItem> l = Arrays.asList(pkg.baList, pkg.ngsList, pkg.avList).get(k);
                assertEquals(4, l.size());
                assertEquals("am1", l.get(0).getTag());
                assertEquals("al", l.get(3).getTag());
                // Keys such as "0amam2" record the list index and the order of the middle pair.
                seen.add(k + l.get(1).getTag() + l.get(2).getTag());
                all.addAll(Arrays.asList(k + "amam2", k + "am2am"));
            }
        }
        assertEquals(all, seen);
    }

    @Test
    public void ngsChoiceRotatesInBestReadyRun() throws Exception {
        start();
        pkg.initAdsPkg(cfg(ON, "am", w(-1, 5, -1), "am1", w(-1, 5, -1), "am2", w(-1, 3, -1)));
        idle();
        AdsItem first = pkg.IsNgsCache();
        pkg.ShowNgs();
        // After showing one weight-5 item, the next choice is the other weight-5 item, not the
        // lower am2.
        AdsItem second = pkg.IsNgsCache();
        assertNotSame(first, second);
        assertTrue(first.ngsWeight == 5 && second.ngsWeight == 5);
        idle();
        ((AdmobAdsItem) item("am")).ngsListener.onAdFailedToLoad(0);
        ((AdmobAdsItem) item("am1")).ngsListener.onAdFailedToLoad(0);
        // Once both weight-5 items have failed, the weight-3 am2 is chosen.
        assertSame(item("am2"), pkg.IsNgsCache());
        ((AdmobAdsItem) item("am2")).ngsListener.onAdFailedToLoad(0);
        assertNull(pkg.IsNgsCache());
    }

    @Test
    public void itemInitChecksKpAndIdCount() throws Exception {
        start();
        // am with two ids, am2 with kp 2, vg with four ids, al with no ids and alZone with two ids
        // are all refused; only am1 and alZone1 with three ids, and al... are kept as the key set
        // shows.
        pkg.initAdsPkg(cfg(ON, "am", "{kp:1,ids:[a,b]}", "am1", "{kp:1,ids:[a,b,c]}",
                "am2", "{kp:2,ids:[a,b,c]}", "vg", "{kp:1,ids:[a,b,c,d]}", "al", "{kp:1}",
                "alZone", "{kp:1,ids:[a,b]}", "alZone1", w(1, 1, 1)));
        // allAdsItem holds only the items that were accepted.
        assertEquals(new HashSet<>(Arrays.asList("am1", "al", "alZone1")), pkg.allAdsItem.keySet());
        // vg is accepted with two ids, although four were refused above.
        pkg.initAdsPkg(cfg(ON, "vg", "{kp:1,ids:[a,b]}"));
        assertTrue(pkg.allAdsItem.containsKey("vg"));
    }
}

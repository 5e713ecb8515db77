/*
 * Robolectric tests of GmsHelper and AnalyticsHelper running against a started AppActivity. setUp
 * idles the looper so the sign-in begun at start has finished. Stopping the controller signs the
 * player out, as the name and score tests show. Results are checked through account names,
 * activities started for result, and log lines under the Lua bridge, "Achievements" and "Tracker"
 * tags.
 */
package org.cocos2dx.lua.gms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GmsTest {
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        idle(); // the sign-in begun by onStart ends
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the matching messages in the order they were logged; an empty part matches every
     * message.
     */
    private static List<String> logs(String tag, String part) {
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) {
                msgs.add(item.msg);
            }
        }
        return msgs;
    }

    private static List<String> scores() {
        return logs("Cocos2dxLuaJavaBridge", " getScore ");
    }

    /**
     * Gives the exact bridge message for a score report; for example, score("b", "5") carries
     * leaderboardID b and score "5".
     */
    private static String score(String id, String score) {
        return "callLuaGlobalFunctionWithString getScore {\"leaderboardID\": \"" + id + "\", \"score\": \"" + score + "\"}";
    }

    /**
     * Takes the next activity started for result and checks request code 1, the games action and
     * the leaderboardId extra, which is null when none was sent; it throws if nothing was started.
     */
    private void assertOpened(String screen, String leaderboardId) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals("com.google.android.gms.games." + screen, started.intent.getAction());
        assertEquals(leaderboardId, started.intent.getStringExtra("leaderboardId"));
    }

    @Test
    public void gameSignInSignsThePlayerIn() {
        shadowOf(AccountManager.get(activity)).addAccount(new Account("jane@gmail.com", "com.google"));
        // Stopping signs the player out, so gameSignIn has to sign in again.
        controller.stop();
        GmsHelper.gameSignIn();
        assertEquals("", GmsHelper.getUserName());
        idle();
        assertEquals("jane", GmsHelper.getUserName());
    }

    @Test
    public void getUserNameKeepsTheFirstGoogleAccountBeforeItsLastAt() {
        assertEquals("", GmsHelper.getUserName());
        AccountManager accounts = AccountManager.get(activity);
        shadowOf(accounts).addAccount(new Account("other@example.com", "com.example"));
        shadowOf(accounts).addAccount(new Account("jo@home@gmail.com", "com.google"));
        shadowOf(accounts).addAccount(new Account("second@gmail.com", "com.google"));
        assertEquals("jo@home", GmsHelper.getUserName());
        controller.stop();
        // Once signed out, the name is empty again.
        assertEquals("", GmsHelper.getUserName());
    }

    @Test
    public void updateScoreAndArchiveAreDroppedWhileSignedOut() {
        GmsHelper.updateScore(42, "board-kept");
        GmsHelper.updateArchive("ach-in");
        controller.stop();
        // The 7 sent while signed out is dropped, so the board still reports 42 after signing back
        // in, and only ach-in is unlocked.
        GmsHelper.updateScore(7, "board-kept");
        GmsHelper.updateArchive("ach-out");
        GmsHelper.gameSignIn();
        idle();
        GmsHelper.getScore("board-kept");
        idle();
        assertEquals(Arrays.asList(score("board-kept", "42")), scores());
        assertEquals(Arrays.asList("unlocked ach-in"), logs("Achievements", ""));
    }

    @Test
    public void getScoreReachesTheGameOnlyWhileSignedIn() {
        GmsHelper.updateScore(5, "board-s");
        GmsHelper.getScore("board-s");
        idle();
        assertEquals(Arrays.asList(score("board-s", "5")), scores());
        GmsHelper.getScore("board-none");
        idle();
        // A board with no score reports "0".
        assertEquals(score("board-none", "0"), scores().get(1));
        controller.stop();
        GmsHelper.getScore("board-s");
        idle();
        // While signed out, getScore sends nothing, so the count stays at 2.
        assertEquals(2, scores().size());
    }

    @Test
    public void gotoRankOpensTheLeaderboardAskedFor() {
        GmsHelper.gotoRank(activity, "board-1");
        assertOpened("SHOW_LEADERBOARD", "board-1");
        GmsHelper.gotoRank(activity, "");
        // An empty id opens all leaderboards with no leaderboardId extra.
        assertOpened("SHOW_ALL_LEADERBOARDS", null);
        for (String id : new String[] {"board-2", ""}) {
            controller.stop();
            GmsHelper.gotoRank(activity, id);
            // While signed out, the request is held rather than started, and it opens only once
            // the looper finishes signing in.
            assertNull(shadowOf(activity).getNextStartedActivityForResult());
            idle();
            assertOpened(id.isEmpty() ? "SHOW_ALL_LEADERBOARDS" : "SHOW_LEADERBOARD", id.isEmpty() ? null : id);
            // The restart brings the activity back, signed in, for the next round.
            controller.restart();
        }
    }

    @Test
    public void gotoAchievementOpensAchievementsAndReplacesAPendingRank() {
        GmsHelper.gotoAchievement(activity);
        assertOpened("SHOW_ACHIEVEMENTS", null);
        controller.stop();
        GmsHelper.gotoRank(activity, "board-3");
        GmsHelper.gotoAchievement(activity);
        idle();
        // The pending rank request is replaced, so only the achievements screen opens.
        assertOpened("SHOW_ACHIEVEMENTS", null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void sendTrackMsgSendsAScreenViewAndAnEvent() {
        AnalyticsHelper.sendTrackMsg("Menu", "", "", "", 0);
        // The event keeps cd=Menu from the earlier screen view, because it has no screen name of
        // its own.
        AnalyticsHelper.sendTrackMsg("", "Game", "win", "level3", 12);
        // With an empty category nothing is sent, which is why only two lines are logged.
        AnalyticsHelper.sendTrackMsg("", "", "lost", "level4", 1);
        assertEquals(Arrays.asList("send {cd=Menu, t=screenview, tid=}",
                "send {cd=Menu, ea=win, ec=Game, el=level3, ev=12, t=event, tid=}"), logs("Tracker", ""));
    }
}

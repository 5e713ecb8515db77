/*
 * Checks the platform parts of the game against a full AppActivity run under Robolectric. Each
 * test starts from a newly created, started and resumed activity and drives BasePlatform,
 * UserAnalysis, GameParams and pluginHelper through it. Robolectric's shadows replace the package
 * manager, telephony, vibrator, alarms and notifications, so a test can install packages or
 * handlers, fire alarms, and read back the intents that were started and the notifications that
 * were posted.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;

import com.vellezo.free.fill.connect.puzzle.numberlink.merge.R;

import java.io.File;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    private AppActivity activity;
    private Application app;

    @Before
    public void setUp() {
        // setup() runs create, start, postCreate, resume and visible, so every step of
        // AppActivity.onCreate has run before a test begins.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Registers the store's package with a launcher activity, so code that checks for the
     * installed store sees it from here on.
     */
    private void installStore() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.android.vending";
        pm.installPackage(info);
        ComponentName main = new ComponentName("com.android.vending", "com.android.vending.Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /**
     * Makes intent resolve to the given package and class, as if an app that handles it were
     * installed.
     */
    private void addHandler(Intent intent, String pkg, String cls) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = cls;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void startsFullScreenAndRecordsTheEntry() {
        // These are the three flags of sticky immersive mode; masking with them ignores any other
        // visibility bits the window sets.
        int immersive = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        View decor = activity.getWindow().getDecorView();
        assertEquals(immersive, decor.getSystemUiVisibility() & immersive);
        // Clearing the flags mimics the system showing the bars. Losing focus must leave them
        // cleared, and regaining focus must set them again.
        decor.setSystemUiVisibility(0);
        activity.onWindowFocusChanged(false);
        assertEquals(0, decor.getSystemUiVisibility());
        activity.onWindowFocusChanged(true);
        assertEquals(immersive, decor.getSystemUiVisibility() & immersive);

        // onCreate recorded the entry time and handed the activity to pluginHelper.
        assertTrue(UserAnalysis.getLastEntryTime(activity) > 0);
        assertEquals(activity, pluginHelper.getActivity());
    }

    @Test
    public void rateOpensTheStoreListingPinnedToTheStoreWhereInstalled() {
        BasePlatform.rate(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                intent.getDataString());
        // Without the store installed, the view intent names no component, so any app that handles
        // the link may open it.
        assertNull(intent.getComponent());
        assertFalse(UserAnalysis.isGooglePlayEnable());

        installStore();
        assertTrue(UserAnalysis.isGooglePlayEnable());
        // With the store installed, the same intent is pinned to the store's package and opened in
        // a new task.
        BasePlatform.rate(activity);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", intent.getComponent().getPackageName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void sharesAndFollows() {
        // The expected text is "hi " with a trailing space. With a null image path, the share
        // becomes plain text and carries no stream.
        BasePlatform.share(activity, "hi", "file:///sdcard/share/share.png");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hi ", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/*", send.getType());
        assertEquals(Uri.parse("file:///sdcard/share/share.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        BasePlatform.share(activity, "text only", null);
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        String user = "https://twitter.com/someone";
        BasePlatform.twFollow(activity, user);
        // With no app registered for the link, twFollow starts an unpinned view intent; once a
        // handler exists, the intent is pinned to that handler's class.
        assertNull(shadowOf(activity).getNextStartedActivity().getComponent());
        addHandler(new Intent(Intent.ACTION_VIEW, Uri.parse(user)), "com.twitter.android", "com.twitter.android.Main");
        BasePlatform.twFollow(activity, user);
        Intent follow = shadowOf(activity).getNextStartedActivity();
        assertEquals(user, follow.getDataString());
        assertEquals("com.twitter.android.Main", follow.getComponent().getClassName());

        BasePlatform.fbLike(activity, "https://facebook.com/page");
        assertEquals("https://facebook.com/page", shadowOf(activity).getNextStartedActivity().getDataString());

        Intent jpeg = new Intent(Intent.ACTION_SEND);
        jpeg.setType("image/jpeg");
        addHandler(jpeg, "com.other.app", "com.other.app.Send");
        // Only a receiver from another package exists at this point, so nothing starts. After the
        // next registration, a chooser wraps a target that carries the message and a file Uri made
        // from the plain path.
        BasePlatform.fbShare(activity, "msg", "/sdcard/share/share.png");
        assertNull("no facebook receiver, no share", shadowOf(activity).getNextStartedActivity());
        addHandler(jpeg, "com.facebook.katana", "com.facebook.katana.Share");
        BasePlatform.fbShare(activity, "msg", "/sdcard/share/share.png");
        Intent target = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("msg", target.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(new File("/sdcard/share/share.png")), target.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void describesTheDeviceAndApp() throws Exception {
        // The phone-state permission and a device id are set up so that getIemiKey can read the
        // id, which the key ends with.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        String key = BasePlatform.getIemiKey(activity);
        assertTrue(key.startsWith("bitch,do not change!!!"));
        assertTrue(key.endsWith("356938035643809"));

        assertEquals("Puzzle", BasePlatform.getApplicationName(activity));
        // The mail subject joins the version name, the device model and the OS release with
        // commas.
        assertEquals("1.0," + Build.MODEL + "," + Build.VERSION.RELEASE, BasePlatform.getMailSubject(activity));
        assertEquals("1", BasePlatform.getVersionCode(activity));
        assertEquals("PUBLISHER_BASE64_PUBLIC_KEY_GOES_HERE",
                BasePlatform.readAppMetaValue(activity, "com.google.app.base64EncodedPublicKey"));

        BasePlatform.Vibrate(activity, 300);
        assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // The default locale is restored in finally, so later tests don't run under the locales
        // set here.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.CHINA);
            // CHINA and TAIWAN share the language zh, so their differing results show that the
            // check reads the country as well.
            assertTrue(BasePlatform.getIsChineseUser());
            Locale.setDefault(Locale.TAIWAN);
            assertFalse(BasePlatform.getIsChineseUser());
        } finally {
            Locale.setDefault(saved);
        }

        // A second call deletes the screenshot the first path pointed to, keeps its directory, and
        // returns the same path.
        String path = BasePlatform.getCutScreenPath();
        File shot = new File(path);
        assertEquals("share.png", shot.getName());
        assertTrue(shot.createNewFile());
        assertEquals(path, BasePlatform.getCutScreenPath());
        assertFalse("an earlier screenshot is deleted", shot.exists());
        assertTrue(shot.getParentFile().isDirectory());
    }

    @Test
    public void keepsThePlatformAndUserSettings() {
        // readPlatConfig gives the default for a key that was never written, and the written value
        // after writePlatConfig.
        assertEquals("none", BasePlatform.readPlatConfig(activity, "k", "none"));
        BasePlatform.writePlatConfig(activity, "k", "v");
        assertEquals("v", BasePlatform.readPlatConfig(activity, "k", "none"));

        // Before any push the last push time is -1; the push switch is on until it is set off, and
        // the remove-ads flag is off until it is set.
        assertEquals(-1, UserAnalysis.getLastPushTime(activity));
        UserAnalysis.eventPush(activity);
        assertTrue(UserAnalysis.getLastPushTime(activity) > 0);
        assertTrue(UserAnalysis.getSlenPushSwitch(activity));
        UserAnalysis.setSlenPushSwitch(activity, false);
        assertFalse(UserAnalysis.getSlenPushSwitch(activity));
        assertFalse(UserAnalysis.getIsRemoveAds(activity));
        UserAnalysis.setRemoveAds(activity);
        assertTrue(UserAnalysis.getIsRemoveAds(activity));
        // The user type code is the language of the resources' locale.
        assertEquals(activity.getResources().getConfiguration().locale.getLanguage(),
                UserAnalysis.getUserTypeCode(activity));
    }

    @Test
    public void schedulesReplacesAndCancelsLocalNotifications() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        BasePlatform.scheduleNewNotification(activity, "note://daily", "first", 60, 1);
        BasePlatform.scheduleNewNotification(activity, "note://daily", "come back", 3600, 1);
        BasePlatform.scheduleNewNotification(activity, "note://weekly", "other", 60, 2);
        assertEquals(2, alarms.getScheduledAlarms().size());
        BasePlatform.removeSingleNotification(activity, "note://weekly");
        assertEquals(1, alarms.getScheduledAlarms().size());

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The remaining alarm is the 3600 s one. Its trigger lies beyond now plus 3500 s, which
        // leaves a margin for the time spent since scheduling and which a 60 s alarm would miss.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 3500 * 1000L);
        alarms.fireAlarm(alarm);
        // Idling the main looper lets the work started by the fired alarm run on the main thread
        // before the notification is read.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the last argument given when scheduling, 1 here. The title is the
        // app name, and the content intent opens AppActivity.
        Notification note = shadowOf(manager).getNotification(1);
        assertNotNull(note);
        assertEquals("Puzzle", note.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("come back", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getResources().getIdentifier("icon", "drawable", app.getPackageName()),
                note.getSmallIcon().getResId());
        Intent open = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void looksUpResourcesByName() {
        assertEquals("Puzzle", GameParams.getStringFromXml(activity, "app_name"));
        assertEquals(R.string.app_name, GameParams.getStringIdFromGame(activity, "app_name"));
        // A missing name gives an empty string or id 0, and a string value whose text isn't a
        // number gives 0 too.
        assertEquals("", GameParams.getStringFromXml(activity, "missing"));
        assertEquals(0, GameParams.getStringValueFromXml(activity, "missing"));
        assertEquals(0, GameParams.getStringValueFromXml(activity, "app_name"));
        assertEquals(0, GameParams.getLayoutIdFromGame(activity, "missing"));
        assertEquals(0, GameParams.getViewID(activity, "missing"));
    }

    @Test
    public void callbacksReachTheEnginesBridge() {
        // The log is cleared so that only the three calls below are counted, in the order they
        // were made.
        ShadowLog.clear();
        pluginHelper.callbackToLua("buy", "{}");
        pluginHelper.ngsViewWatched();
        pluginHelper.rewardVideoWatched(true);
        StringBuilder calls = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            calls.append(item.msg).append('\n');
        }
        // ngsViewWatched passes an empty value, so its line ends in a space; rewardVideoWatched
        // passes the boolean as the text true.
        assertEquals("callLuaGlobalFunctionWithString buy {}\n"
                + "callLuaGlobalFunctionWithString ngsViewWatched \n"
                + "callLuaGlobalFunctionWithString rewardVideoWatched true\n", calls.toString());
    }
}

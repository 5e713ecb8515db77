/*
 * Robolectric tests of CustomIapHelper against the in-process BillingService stub. Each test
 * starts AppActivity and settles the billing worker and the main looper, so the first inventory
 * query has reported. Results are read as the values passed to each Lua function through the
 * bridge log. The stub refuses unpaid buys and signs nothing, so even a sold purchase fails.
 */
package org.cocos2dx.lua.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.vending.billing.BillingService;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomIapHelperTest {
    /**
     * The exact value that a failed buy sends to the Lua buy function.
     */
    private static final String BUY_ERROR = "{\"ret\":\"purchase error\",\"productName\":\"\"}";
    private ActivityController<AppActivity> app;
    private AppActivity act;

    /** Starts the app; InitIap sets up and runs the first inventory query. */
    @Before
    public void start() throws Exception {
        app = Robolectric.buildActivity(AppActivity.class).setup();
        act = app.get();
        settle();
    }

    /** Waits for the billing worker, then runs what it posted, for as long as chains go. */
    private static void settle() throws Exception {
        // Three rounds cover work that bounces between the worker and the main thread up to three
        // times; an empty task's get() returns only once that task has run.
        for (int i = 0; i < 3; i++) {
            IabHelper.sWorker.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The values that reached the game's Lua function fn. */
    private static List<String> lua(String fn) {
        // For example, fn "buy" strips "callLuaGlobalFunctionWithString buy " and keeps the value
        // that follows.
        String head = "callLuaGlobalFunctionWithString " + fn + " ";
        List<String> values = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            if (item.msg.startsWith(head)) values.add(item.msg.substring(head.length()));
        }
        return values;
    }

    @Test
    public void initQueriesInventoryAndRestoresNothingUnowned() {
        assertTrue(lua("restore").isEmpty());
        // true only once the first query has reported
        assertTrue(CustomIapHelper.getSkuDetail(new String[0]));
    }

    @Test
    public void buyFailsUnpaidAndWhenSoldUnverified() throws Exception {
        CustomIapHelper.buy(act, "coins");
        settle();
        // An unpaid buy starts no purchase screen and reports one error.
        assertNull(shadowOf(act).getNextStartedActivityForResult());
        assertEquals(Arrays.asList(BUY_ERROR), lua("buy"));

        // The stub is a single shared instance, so selling is switched off in finally to keep
        // later tests unpaid.
        BillingService.connect().setSelling(true);
        try {
            CustomIapHelper.buy(act, "coins");
        } finally {
            BillingService.connect().setSelling(false);
        }
        // the store's purchase screen returns the purchase it carries
        IntentForResult screen = shadowOf(act).getNextStartedActivityForResult();
        // The screen's own intent is returned as its result, carrying the purchase with an empty
        // signature, which fails verification as the second error.
        shadowOf(act).receiveResult(screen.intent, Activity.RESULT_OK, screen.intent);
        settle();
        assertEquals(Arrays.asList(BUY_ERROR, BUY_ERROR), lua("buy"));

        // the store now owns it, but a query refuses it too: nothing is restored
        CustomIapHelper.restore();
        settle();
        assertTrue(lua("restore").isEmpty());
    }

    @Test
    public void restoreWhileQueryRunsFails() throws Exception {
        CustomIapHelper.restore();
        CustomIapHelper.restore();
        settle();
        // The second restore, made while the first query is still running, fails; the first
        // restore reports nothing because nothing is owned.
        assertEquals(Arrays.asList("{\"ret\":\"unkown error\",\"productName\":\"\"}"), lua("restore"));
    }

    @Test
    public void getSkuDetailReportsStoreJson() throws Exception {
        String json = "{\"productId\":\"gems\",\"price\":\"$0.99\"}";
        BillingService.connect().addProduct("gems", json);
        // The first request starts a query and returns true, while a second one made while it is
        // running returns false.
        assertTrue(CustomIapHelper.getSkuDetail(new String[] {"gems"}));
        assertFalse(CustomIapHelper.getSkuDetail(new String[] {"gems"}));
        settle();
        JSONObject got = new JSONObject(lua("getSku").get(0));
        assertEquals("true", got.getString("ret"));
        // productName holds a JSON object that maps each id to the store's JSON text for that
        // product.
        assertEquals(json, new JSONObject(got.getString("productName")).getString("gems"));
    }

    @Test
    public void destroyDisposesSoBuyAndRestoreDoNothing() throws Exception {
        CustomIapHelper.restore();
        // the query still running reports nothing after this
        app.pause().stop().destroy();
        CustomIapHelper.buy(act, "coins");
        CustomIapHelper.restore();
        settle();
        // After destroy, buy starts no screen and neither call reports anything.
        assertNull(shadowOf(act).getNextStartedActivityForResult());
        assertTrue(lua("buy").isEmpty());
        assertTrue(lua("restore").isEmpty());
    }
}

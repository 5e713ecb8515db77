/*
 * Plain stand-in for the store's in-app billing service, a host this machine lacks; IabHelper
 * reaches it in process at setup instead of binding to it. It knows only the products that a run
 * or a test adds. It answers unpaid: it owns nothing and refuses every purchase as not paid, until
 * a test's own call sets it to sell. Then a purchase is owned until consumed, and its purchase
 * screen, started for result, returns the purchase that its intent carries. It holds no private
 * key, so its signatures are empty and nothing it sells verifies.
 */
package com.android.vending.billing;

import android.content.Intent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingService {
    /** Extras of the purchase screen's intent and result: the purchase JSON and its signature. */
    public static final String PURCHASE_DATA = "purchaseData", SIGNATURE = "signature";
    private static final BillingService sHost = new BillingService();

    private final Map<String, String> mProducts = new HashMap<String, String>();
    /** The owned purchases' JSON, by token. */
    private final Map<String, String> mOwned = new LinkedHashMap<String, String>();
    private boolean mSelling;

    public static BillingService connect() {
        return sHost;
    }

    public synchronized void addProduct(String id, String json) {
        mProducts.put(id, json);
    }

    public synchronized void setSelling(boolean selling) {
        mSelling = selling;
    }

    /** The JSON of each product of ids that the store knows, by id. */
    public synchronized Map<String, String> getProducts(List<String> ids) {
        Map<String, String> found = new HashMap<String, String>();
        for (String id : ids) {
            if (mProducts.containsKey(id)) found.put(id, mProducts.get(id));
        }
        return found;
    }

    /** Each owned purchase's JSON, with its signature. */
    public synchronized Map<String, String> getPurchases() {
        Map<String, String> owned = new LinkedHashMap<String, String>();
        for (String json : mOwned.values()) owned.put(json, "");
        return owned;
    }

    /** The purchase screen's intent for sku, or null when the purchase is refused as not paid. */
    public synchronized Intent getBuyIntent(String sku, String payload) {
        if (!mSelling) return null;
        String token = UUID.randomUUID().toString();
        String json = "{\"productId\":" + JSONObject.quote(sku) + ",\"purchaseToken\":\"" + token
                + "\",\"developerPayload\":" + JSONObject.quote(payload) + "}";
        mOwned.put(token, json);
        return new Intent("com.android.vending.billing.PURCHASE")
                .putExtra(PURCHASE_DATA, json).putExtra(SIGNATURE, "");
    }

    /** Ends the ownership of the purchase with token; false when none is owned. */
    public synchronized boolean consume(String token) {
        return mOwned.remove(token) != null;
    }
}

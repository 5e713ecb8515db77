package org.cocos2dx.lua.iap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a query found: the owned purchases that verified and the details of the products asked for.
 */
public class Inventory {
    final List<Purchase> mPurchases = new ArrayList<Purchase>();
    final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

    public List<Purchase> getAllPurchases() {
        return mPurchases;
    }

    /** The details of sku, or null when the query didn't find it. */
    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }
}

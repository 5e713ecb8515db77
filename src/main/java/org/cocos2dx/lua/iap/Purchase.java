package org.cocos2dx.lua.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase: the store's purchase JSON, the product id and token read from it, and the store's
 * signature of it.
 */
public class Purchase {
    final String mJson;
    final String mSignature;
    final String mSku;
    final String mToken;

    Purchase(String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        mJson = json;
        mSignature = signature;
        mSku = o.getString("productId");
        mToken = o.getString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }
}

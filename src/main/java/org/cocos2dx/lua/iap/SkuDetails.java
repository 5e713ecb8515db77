package org.cocos2dx.lua.iap;

/**
 * One product's details: the store's JSON for it.
 */
public class SkuDetails {
    final String mJson;

    SkuDetails(String json) {
        mJson = json;
    }
}

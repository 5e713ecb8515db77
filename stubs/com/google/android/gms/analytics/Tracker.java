/*
 * Plain stand-in for a Google Analytics tracker, of which only a shell is served here. Its server
 * can't be reached, so each hit is logged with the tracker's own fields (tracking id, screen name).
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final Map<String, String> mFields = new TreeMap<>();

    Tracker(String trackingId) {
        mFields.put("tid", trackingId);
    }

    public void setScreenName(String screenName) {
        mFields.put("cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> fields = new TreeMap<>(mFields);
        fields.putAll(hit);
        Log.i("Tracker", "send " + fields);
    }
}

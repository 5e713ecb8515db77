/*
 * Plain stand-in for the Vungle SDK, which is not served here: init reports success later on the
 * main looper and from then on the SDK is ready. A placement's load succeeds with no network,
 * reported later; the placement can then play until it is played, to its end.
 */
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class Vungle {
    private static boolean initialized;
    private static final Set<String> loaded = new HashSet<>();

    public static boolean isInitialized() { return initialized; }

    public static void init(String appId, Context context, InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            callback.onSuccess();
        });
    }

    public static boolean canPlayAd(String placementId) { return loaded.contains(placementId); }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded.add(placementId);
            callback.onAdLoad(placementId);
        });
    }

    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        if (loaded.remove(placementId)) {
            new Handler(Looper.getMainLooper()).post(() -> {
                callback.onAdStart(placementId);
                callback.onAdEnd(placementId, true, false);
            });
        }
    }
}

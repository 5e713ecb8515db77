/*
 * Plain stand-in for Google Play Games services' achievements, which are not served here. With no
 * server, unlocked achievements are kept in memory and each first unlock is logged.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashSet;
import java.util.Set;

public class Achievements {
    private final Set<String> mUnlocked = new HashSet<>();

    public void unlock(GoogleApiClient client, String id) {
        if (mUnlocked.add(id)) {
            Log.i("Achievements", "unlocked " + id);
        }
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
    }
}

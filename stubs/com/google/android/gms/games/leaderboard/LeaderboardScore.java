/*
 * Plain stand-in for a Google Play Games services leaderboard score, which is not served here.
 */
package com.google.android.gms.games.leaderboard;

public interface LeaderboardScore {
    long getRawScore();
}

/*
 * Plain stand-in for Google Play Games services' leaderboards, which are not served here. With no
 * server, the player's last submitted score is kept in memory per leaderboard, whatever the time
 * span and collection; the screens are intents that name the screen and the leaderboard.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.HashMap;
import java.util.Map;

public class Leaderboards {
    public interface LoadPlayerScoreResult {
        // Null when the player has no score on the leaderboard.
        LeaderboardScore getScore();
    }

    private final Map<String, Long> mScores = new HashMap<>();

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        mScores.put(leaderboardId, score);
    }

    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
            String leaderboardId, int span, int leaderboardCollection) {
        final Long raw = mScores.get(leaderboardId);
        final LeaderboardScore score;
        if (raw == null) {
            score = null;
        } else {
            score = new LeaderboardScore() {
                @Override
                public long getRawScore() {
                    return raw;
                }
            };
        }
        return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult() {
            @Override
            public LeaderboardScore getScore() {
                return score;
            }
        });
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_ALL_LEADERBOARDS");
    }
}

package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for com.google.android.gms.games.LeaderboardsClient (play-services-games, see Games):
 * the local player's best score per leaderboard is kept in memory and listed by the leaderboard
 * screens.
 */
public class LeaderboardsClient {
    private static final Map<String, Long> BEST = new TreeMap<>();
    private final Context context;

    LeaderboardsClient(Context context) {
        this.context = context;
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return getLeaderboardIntent(null);
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        StringBuilder text = new StringBuilder("Leaderboards");
        synchronized (BEST) {
            for (Map.Entry<String, Long> e : BEST.entrySet()) {
                if (leaderboardId == null || leaderboardId.equals(e.getKey())) {
                    text.append('\n').append(e.getKey()).append(": ").append(e.getValue());
                }
            }
        }
        return Tasks.forResult(GoogleApiActivity.screen(context, text.toString()));
    }

    public void submitScore(String leaderboardId, long score) {
        synchronized (BEST) {
            Long best = BEST.get(leaderboardId);
            // A higher score always wins in this stub, while Play Games leaderboards can also be
            // set to rank lower scores first.
            if (best == null || score > best) BEST.put(leaderboardId, score);
        }
    }
}

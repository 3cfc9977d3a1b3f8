package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for com.google.android.gms.games.AchievementsClient (play-services-games, see Games):
 * steps and unlocks are kept in memory and listed by the achievements screen.
 */
public class AchievementsClient {
    /**
     * In this stub progress lives in a static map only for the process's life; the real client
     * sends steps and unlocks to Play Games.
     */
    private static final Map<String, String> ACHIEVEMENTS = new TreeMap<>();
    private static final String UNLOCKED = "unlocked";
    private final Context context;

    AchievementsClient(Context context) {
        this.context = context;
    }

    public Task<Intent> getAchievementsIntent() {
        StringBuilder text = new StringBuilder("Achievements");
        synchronized (ACHIEVEMENTS) {
            for (Map.Entry<String, String> e : ACHIEVEMENTS.entrySet()) {
                text.append('\n').append(e.getKey()).append(": ").append(e.getValue());
            }
        }
        return Tasks.forResult(GoogleApiActivity.screen(context, text.toString()));
    }

    public void increment(String id, int numSteps) {
        synchronized (ACHIEVEMENTS) {
            String steps = ACHIEVEMENTS.get(id);
            if (UNLOCKED.equals(steps)) return;
            ACHIEVEMENTS.put(id, String.valueOf((steps == null ? 0 : Integer.parseInt(steps)) + numSteps));
        }
    }

    public void unlock(String id) {
        synchronized (ACHIEVEMENTS) {
            ACHIEVEMENTS.put(id, UNLOCKED);
        }
    }
}

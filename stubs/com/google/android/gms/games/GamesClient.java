package com.google.android.gms.games;

import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for com.google.android.gms.games.GamesClient (play-services-games, see Games): the game
 * is never started from an invitation, so there is no activation hint.
 */
public class GamesClient {
    GamesClient() {
    }

    public Task<Bundle> getActivationHint() {
        // Always null, even after a launch from a notification.
        return Tasks.forResult(null);
    }
}

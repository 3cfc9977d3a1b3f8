package com.google.android.gms.games;

import android.net.Uri;

/**
 * Stand-in for com.google.android.gms.games.Player (play-services-games, see Games): the signed-in
 * local player, who has no picture.
 */
public class Player {
    private final String playerId;
    private final String displayName;

    Player(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getIconImageUri() {
        return null;
    }
}

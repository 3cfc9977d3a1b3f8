package com.google.android.gms.games;

/**
 * Stand-in for com.google.android.gms.games.GamesActivityResultCodes (play-services-games, see
 * Games).
 */
public final class GamesActivityResultCodes {
    public static final int RESULT_LEFT_ROOM = 10005;

    private GamesActivityResultCodes() {
    }
}

package com.google.android.gms.games;

/**
 * Stand-in for com.google.android.gms.games.GamesCallbackStatusCodes (play-services-games, see
 * Games).
 */
public final class GamesCallbackStatusCodes {
    public static final int OK = 0;
    public static final int REAL_TIME_CONNECTION_FAILED = 7000;

    private GamesCallbackStatusCodes() {
    }
}

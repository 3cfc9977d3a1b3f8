package com.google.android.gms.games.multiplayer.realtime;

/**
 * Stand-in for com.google.android.gms.games.multiplayer.realtime.OnRealTimeMessageReceivedListener
 * (play-services-games, see Games).
 */
public interface OnRealTimeMessageReceivedListener {
    void onRealTimeMessageReceived(RealTimeMessage message);
}

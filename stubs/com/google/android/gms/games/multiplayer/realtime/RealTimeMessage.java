package com.google.android.gms.games.multiplayer.realtime;

/**
 * Stand-in for com.google.android.gms.games.multiplayer.realtime.RealTimeMessage
 * (play-services-games, see Games): no other player ever joins the stand-in service, so no message
 * ever arrives.
 */
public interface RealTimeMessage {
    boolean isReliable();

    byte[] getMessageData();

    String getSenderParticipantId();
}

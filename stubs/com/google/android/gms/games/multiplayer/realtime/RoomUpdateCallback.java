package com.google.android.gms.games.multiplayer.realtime;

/**
 * Stand-in for com.google.android.gms.games.multiplayer.realtime.RoomUpdateCallback
 * (play-services-games, see Games).
 */
public abstract class RoomUpdateCallback {
    public abstract void onRoomCreated(int statusCode, Room room);

    public abstract void onJoinedRoom(int statusCode, Room room);

    public abstract void onLeftRoom(int statusCode, String roomId);

    /**
     * Never called by this stub's client, since the room never fills.
     */
    public abstract void onRoomConnected(int statusCode, Room room);
}

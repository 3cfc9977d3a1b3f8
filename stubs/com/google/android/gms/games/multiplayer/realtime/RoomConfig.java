package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for com.google.android.gms.games.multiplayer.realtime.RoomConfig (play-services-games,
 * see Games): on the stand-in service nobody else joins, so only the room callback matters; the
 * other settings are taken and not used.
 */
public final class RoomConfig {
    private final RoomUpdateCallback roomUpdateCallback;

    private RoomConfig(RoomUpdateCallback roomUpdateCallback) {
        this.roomUpdateCallback = roomUpdateCallback;
    }

    public static Builder builder(RoomUpdateCallback callback) {
        return new Builder(callback);
    }

    public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt("min_automatch_players", minAutoMatchPlayers);
        criteria.putInt("max_automatch_players", maxAutoMatchPlayers);
        criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
        return criteria;
    }

    public RoomUpdateCallback getRoomUpdateCallback() {
        return roomUpdateCallback;
    }

    public static final class Builder {
        private final RoomUpdateCallback roomUpdateCallback;

        private Builder(RoomUpdateCallback roomUpdateCallback) {
            this.roomUpdateCallback = roomUpdateCallback;
        }

        public Builder setInvitationIdToAccept(String invitationId) {
            return this;
        }

        public Builder setOnMessageReceivedListener(OnRealTimeMessageReceivedListener listener) {
            return this;
        }

        public Builder setRoomStatusUpdateCallback(RoomStatusUpdateCallback callback) {
            return this;
        }

        public Builder setVariant(int variant) {
            return this;
        }

        public Builder addPlayersToInvite(ArrayList<String> playerIds) {
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
            return this;
        }

        /**
         * Only the room callback survives; the invitation, variant, invitees and auto-match
         * criteria set above are dropped.
         */
        public RoomConfig build() {
            return new RoomConfig(roomUpdateCallback);
        }
    }
}

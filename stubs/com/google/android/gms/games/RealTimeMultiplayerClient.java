package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiActivity;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for com.google.android.gms.games.RealTimeMultiplayerClient (play-services-games, see
 * Games): a service where no other player ever joins. A created room holds only the local player,
 * whose waiting room waits until the player leaves it; there is no invitation to join and nobody
 * to send a reliable message to. Room callbacks come on the main thread.
 */
public class RealTimeMultiplayerClient {
    public interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }

    private final Context context;
    private final GoogleSignInAccount account;

    RealTimeMultiplayerClient(Context context, GoogleSignInAccount account) {
        this.context = context;
        this.account = account;
    }

    public Task<Void> create(final RoomConfig config) {
        Participant me = new Participant("p_" + account.getId(), account.getDisplayName(), Participant.STATUS_JOINED);
        final Room room = new Room(UUID.randomUUID().toString(), me, account.getId());
        post(new Runnable() {
            @Override
            public void run() {
                // This stub never follows with onRoomConnected, which Play Games calls once every
                // participant is connected.
                config.getRoomUpdateCallback().onRoomCreated(GamesCallbackStatusCodes.OK, room);
            }
        });
        return Tasks.forResult(null);
    }

    public Task<Void> join(final RoomConfig config) {
        post(new Runnable() {
            @Override
            public void run() {
                // Every join fails here with a null room, whatever invitation the config names.
                config.getRoomUpdateCallback().onJoinedRoom(GamesCallbackStatusCodes.REAL_TIME_CONNECTION_FAILED, null);
            }
        });
        return Tasks.forResult(null);
    }

    public Task<Void> leave(final RoomConfig config, final String roomId) {
        post(new Runnable() {
            @Override
            public void run() {
                config.getRoomUpdateCallback().onLeftRoom(GamesCallbackStatusCodes.OK, roomId);
            }
        });
        return Tasks.forResult(null);
    }

    public Task<Integer> sendReliableMessage(byte[] messageData, String roomId, String recipientParticipantId,
                                             ReliableMessageSentCallback callback) {
        // The callback is never called in this stub, while Play Games reports each reliable
        // message's delivery to it.
        return Tasks.forException(new ApiException(new Status(GamesClientStatusCodes.REAL_TIME_MESSAGE_SEND_FAILED,
                "No participant " + recipientParticipantId + " in room " + roomId)));
    }

    /** There are no others in the room to receive it. */
    public Task<Void> sendUnreliableMessageToOthers(byte[] messageData, String roomId) {
        return Tasks.forResult(null);
    }

    public Task<Intent> getSelectOpponentsIntent(int minPlayers, int maxPlayers) {
        return Tasks.forResult(GoogleApiActivity.screen(context, "No other players to invite."));
    }

    public Task<Intent> getWaitingRoomIntent(Room room, int minParticipantsToStart) {
        return Tasks.forResult(GoogleApiActivity.screen(context, "Waiting for players: "
                + room.getParticipants().size() + " of " + minParticipantsToStart + " joined."));
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}

package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

/**
 * Stand-in for com.google.android.gms.games.multiplayer.realtime.Room (play-services-games, see
 * Games): a room of the stand-in service, which holds only the local player who created it.
 */
public class Room {
    private final String roomId;
    private final Participant creator;
    private final String creatorPlayerId;

    public Room(String roomId, Participant creator, String creatorPlayerId) {
        this.roomId = roomId;
        this.creator = creator;
        this.creatorPlayerId = creatorPlayerId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getCreatorId() {
        return creator.getParticipantId();
    }

    public ArrayList<Participant> getParticipants() {
        ArrayList<Participant> participants = new ArrayList<>();
        participants.add(creator);
        return participants;
    }

    public String getParticipantId(String playerId) {
        return creatorPlayerId.equals(playerId) ? creator.getParticipantId() : null;
    }

    public int getParticipantStatus(String participantId) {
        if (!creator.getParticipantId().equals(participantId)) {
            throw new IllegalStateException("Participant " + participantId + " is not in room " + roomId);
        }
        return creator.getStatus();
    }
}

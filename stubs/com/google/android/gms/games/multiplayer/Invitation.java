package com.google.android.gms.games.multiplayer;

import android.os.Parcelable;

/**
 * Stand-in for com.google.android.gms.games.multiplayer.Invitation (play-services-games, see
 * Games): no other player ever invites on the stand-in service, so none is ever made.
 */
public interface Invitation extends Parcelable {
    String getInvitationId();

    int getVariant();
}

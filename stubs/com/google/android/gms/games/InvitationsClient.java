package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for com.google.android.gms.games.InvitationsClient (play-services-games, see Games): no
 * other player ever invites, so the inbox is empty.
 */
public class InvitationsClient {
    private final Context context;

    InvitationsClient(Context context) {
        this.context = context;
    }

    public Task<Intent> getInvitationInboxIntent() {
        return Tasks.forResult(GoogleApiActivity.screen(context, "No invitations."));
    }
}

package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiActivity;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Sign-In (play-services-auth; left out so its base classes don't clash with
 * these stand-ins): nobody is signed in until the sign-in intent (see GoogleApiActivity) returns
 * the device's local player; signing out forgets the account.
 */
public final class GoogleSignIn {
    private static volatile GoogleSignInAccount sAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /**
     * The account is kept in memory only, whereas the real one persists across restarts.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return sAccount;
    }

    /** The account the sign-in intent returned; with no account (the player backed out) it fails as cancelled. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String playerId = data == null ? null : data.getStringExtra(GoogleApiActivity.EXTRA_PLAYER_ID);
        if (playerId == null) {
            return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        }
        sAccount = new GoogleSignInAccount(playerId, data.getStringExtra(GoogleApiActivity.EXTRA_SERVER_AUTH_CODE));
        return Tasks.forResult(sAccount);
    }

    static void signOut() {
        sAccount = null;
    }
}

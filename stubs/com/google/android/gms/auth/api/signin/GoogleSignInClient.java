package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiActivity;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (play-services-auth, see
 * GoogleSignIn).
 */
public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * Here the intent starts GoogleApiActivity with the server client id as an extra, where the
     * real client starts Google's own sign-in screen.
     */
    public Intent getSignInIntent() {
        return new Intent(context, GoogleApiActivity.class)
                .setAction(GoogleApiActivity.ACTION_SIGN_IN)
                .putExtra(GoogleApiActivity.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
    }

    /** Succeeds only when the player already signed in through the sign-in intent. */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(account);
    }

    public Task<Void> signOut() {
        GoogleSignIn.signOut();
        return Tasks.forResult(null);
    }
}

package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (play-services-base, see
 * GoogleSignIn): the device's local player.
 */
public class GoogleSignInAccount {
    private final String id;
    private final String serverAuthCode;

    GoogleSignInAccount(String id, String serverAuthCode) {
        this.id = id;
        this.serverAuthCode = serverAuthCode;
    }

    public String getId() {
        return id;
    }

    /**
     * This name is fixed, not taken from the account.
     */
    public String getDisplayName() {
        return "Local player";
    }

    /** Present when the sign-in options asked for one. */
    public String getServerAuthCode() {
        return serverAuthCode;
    }
}

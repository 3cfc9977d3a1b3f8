package com.google.firebase.auth;

/**
 * Stand-in for com.google.firebase.auth.PlayGamesAuthProvider (firebase-auth, not served): the
 * local Play Games stand-in's server auth code is the player's id, which becomes the Firebase uid.
 */
public class PlayGamesAuthProvider {
    private PlayGamesAuthProvider() {
    }

    public static AuthCredential getCredential(String serverAuthCode) {
        return new AuthCredential(serverAuthCode);
    }
}

package com.google.firebase.auth;

/**
 * Stand-in for com.google.firebase.auth.AuthCredential (firebase-auth, not served): names the user
 * it signs in.
 */
public class AuthCredential {
    final String userId;

    AuthCredential(String userId) {
        this.userId = userId;
    }
}

package com.google.firebase.auth;

/**
 * Stand-in for com.google.firebase.auth.AuthResult (firebase-auth, not served): the app only waits
 * for it.
 */
public class AuthResult {
    AuthResult() {
    }
}

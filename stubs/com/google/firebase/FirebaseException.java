package com.google.firebase;

/**
 * Stand-in for com.google.firebase.FirebaseException (firebase-common, served only in AndroidX-era
 * versions): the base of the Firestore and Storage stand-ins' exceptions.
 */
public class FirebaseException extends Exception {
    public FirebaseException(String detailMessage) {
        super(detailMessage);
    }
}

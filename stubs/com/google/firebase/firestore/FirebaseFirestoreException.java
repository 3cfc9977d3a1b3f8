package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

/**
 * Stand-in for com.google.firebase.firestore.FirebaseFirestoreException (firebase-firestore, not
 * served), with the codes the app and the in-memory store use.
 */
public class FirebaseFirestoreException extends FirebaseException {
    /**
     * Only two codes here; Firestore defines many more.
     */
    public enum Code {
        NOT_FOUND,
        PERMISSION_DENIED
    }

    private final Code code;

    public FirebaseFirestoreException(String detailMessage, Code code) {
        super(detailMessage);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}

package com.google.firebase.firestore;

/**
 * Stand-in for com.google.firebase.firestore.FieldValue (firebase-firestore, not served): markers
 * that an update turns into a field deletion or into the time of the write.
 */
public abstract class FieldValue {
    private static final FieldValue DELETE = new FieldValue() {
    };
    private static final FieldValue SERVER_TIMESTAMP = new FieldValue() {
    };

    FieldValue() {
    }

    public static FieldValue delete() {
        return DELETE;
    }

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}

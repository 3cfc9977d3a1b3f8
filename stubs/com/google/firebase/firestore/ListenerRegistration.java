package com.google.firebase.firestore;

/**
 * Stand-in for com.google.firebase.firestore.ListenerRegistration (firebase-firestore, not served):
 * removing it stops the snapshot listener.
 */
public interface ListenerRegistration {
    void remove();
}

package com.google.firebase.firestore;

/**
 * Stand-in for com.google.firebase.firestore.SnapshotMetadata (firebase-firestore, not served): the
 * in-memory store is the server itself, so a snapshot never holds pending writes nor comes from a
 * cache.
 */
public class SnapshotMetadata {
    SnapshotMetadata() {
    }

    public boolean hasPendingWrites() {
        return false;
    }

    public boolean isFromCache() {
        return false;
    }
}

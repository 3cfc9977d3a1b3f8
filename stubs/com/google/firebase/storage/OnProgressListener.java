package com.google.firebase.storage;

/**
 * Stand-in for com.google.firebase.storage.OnProgressListener (firebase-storage, not served).
 */
public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}

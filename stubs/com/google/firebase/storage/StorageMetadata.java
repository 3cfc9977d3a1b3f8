package com.google.firebase.storage;

/**
 * Stand-in for com.google.firebase.storage.StorageMetadata (firebase-storage, not served).
 */
public class StorageMetadata {
    /**
     * Holds only the MD5; real metadata holds much more.
     */
    private final String md5Hash;

    StorageMetadata(String md5Hash) {
        this.md5Hash = md5Hash;
    }

    public String getMd5Hash() {
        return md5Hash;
    }
}

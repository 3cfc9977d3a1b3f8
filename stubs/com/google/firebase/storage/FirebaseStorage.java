package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

/**
 * Stand-in for Cloud Storage for Firebase (com.google.firebase:firebase-storage, not served): the
 * bucket is a local folder, named by the system property "firebase.storage.dir" or, when that is
 * not set, the app's external files folder "firebase-storage"
 * (Context.getExternalFilesDir("firebase-storage")). A file's path in the bucket is its path in the
 * folder.
 */
public class FirebaseStorage {
    public static final String DIR_PROPERTY = "firebase.storage.dir";
    private final String url;

    private FirebaseStorage(String url) {
        this.url = url;
    }

    /**
     * New instance on every call; Firebase Storage reuses one per bucket.
     */
    public static FirebaseStorage getInstance(String url) {
        return new FirebaseStorage(url);
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    File getFolder() {
        String dir = System.getProperty(DIR_PROPERTY);
        if (dir != null) return new File(dir);
        return FirebaseApp.getInstance().getApplicationContext().getExternalFilesDir("firebase-storage");
    }

    @Override
    public String toString() {
        return url;
    }
}

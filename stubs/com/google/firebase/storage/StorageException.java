package com.google.firebase.storage;

import com.google.firebase.FirebaseException;

/**
 * Stand-in for com.google.firebase.storage.StorageException (firebase-storage, not served), with
 * Firebase's error codes for what the local folder can answer.
 */
public class StorageException extends FirebaseException {
    /**
     * Only three codes exist here; the real class also defines quota, authorization and checksum
     * errors.
     */
    public static final int ERROR_UNKNOWN = -13000;
    public static final int ERROR_OBJECT_NOT_FOUND = -13010;
    public static final int ERROR_CANCELED = -13040;

    private final int errorCode;
    private final int httpResultCode;

    StorageException(int errorCode, int httpResultCode, String message) {
        super(message);
        this.errorCode = errorCode;
        this.httpResultCode = httpResultCode;
    }

    static StorageException notFound(String path) {
        return new StorageException(ERROR_OBJECT_NOT_FOUND, 404, "Object does not exist at location: " + path);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getHttpResultCode() {
        return httpResultCode;
    }
}

package com.google.firebase.storage;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for com.google.firebase.storage.StorageReference (firebase-storage, not served): a path
 * in the bucket, read from the file at that path in the bucket's local folder (see
 * FirebaseStorage).
 */
public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        // Slashes are joined as given and an empty name is accepted, unlike Firebase, which
        // normalises slashes and rejects an empty child.
        return new StorageReference(storage, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    private File getLocalFile() {
        return new File(storage.getFolder(), path);
    }

    /** Copies the file to destinationFile on a worker thread, telling its progress. */
    public FileDownloadTask getFile(File destinationFile) {
        return new FileDownloadTask(getLocalFile(), destinationFile, path);
    }

    /** The file's bytes; fails when it is larger than maxDownloadSizeBytes. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        // Reads on the calling thread and returns an already finished task, unlike Firebase, which
        // downloads in the background.
        File file = getLocalFile();
        if (!file.isFile()) return Tasks.forException(StorageException.notFound(path));
        if (file.length() > maxDownloadSizeBytes) {
            return Tasks.forException(new StorageException(StorageException.ERROR_UNKNOWN, 0,
                    "the maximum allowed buffer size was exceeded: " + path));
        }
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int n = 0;
            while (n < bytes.length) n += in.read(bytes, n, bytes.length - n);
        } catch (IOException e) {
            return Tasks.forException(new StorageException(StorageException.ERROR_UNKNOWN, 0, e.toString()));
        }
        return Tasks.forResult(bytes);
    }

    /** The file's metadata, with the Base64 of its MD5 digest as Firebase gives it. */
    public Task<StorageMetadata> getMetadata() {
        File file = getLocalFile();
        if (!file.isFile()) return Tasks.forException(StorageException.notFound(path));
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) md5.update(buffer, 0, n);
            return Tasks.forResult(new StorageMetadata(Base64.encodeToString(md5.digest(), Base64.NO_WRAP)));
        } catch (IOException | NoSuchAlgorithmException e) {
            return Tasks.forException(new StorageException(StorageException.ERROR_UNKNOWN, 0, e.toString()));
        }
    }

    @Override
    public String toString() {
        return storage + "/" + path;
    }
}

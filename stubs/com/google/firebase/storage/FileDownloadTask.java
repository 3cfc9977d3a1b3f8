package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for com.google.firebase.storage.FileDownloadTask (firebase-storage, not served): copies
 * a file of the bucket's local folder on a worker thread; progress listeners hear each copied
 * chunk on the main thread, then the task succeeds, or fails with a StorageException
 * (ERROR_OBJECT_NOT_FOUND when the file is absent).
 */
public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new CopyOnWriteArrayList<>();

    FileDownloadTask(final File from, final File to, final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                copy(from, to, path);
            }
        }, "FileDownloadTask").start();
    }

    public StorageTask<TaskSnapshot> addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    private void copy(File from, File to, String path) {
        if (!from.isFile()) {
            source.trySetException(StorageException.notFound(path));
            return;
        }
        long total = from.length();
        long done = 0;
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            progress(new TaskSnapshot(0, total));
            byte[] buffer = new byte[64 * 1024];
            for (int n; !isComplete() && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                progress(new TaskSnapshot(done, total));
            }
        } catch (IOException e) {
            source.trySetException(new StorageException(StorageException.ERROR_UNKNOWN, 0, e.toString()));
            return;
        }
        source.trySetResult(new TaskSnapshot(done, total));
    }

    private void progress(final TaskSnapshot snapshot) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (OnProgressListener<? super TaskSnapshot> listener : progressListeners) {
                    listener.onProgress(snapshot);
                }
            }
        });
    }

    /**
     * Carries only the byte counts and the task; the real snapshot also gives the error and the
     * storage reference.
     */
    public class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public StorageTask<TaskSnapshot> getTask() {
            return FileDownloadTask.this;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}

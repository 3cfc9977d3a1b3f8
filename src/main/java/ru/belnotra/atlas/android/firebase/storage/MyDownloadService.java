/*
 * Runs Firebase Storage downloads and metadata lookups as a started Android service, driven by
 * intent actions. onStartCommand maps each intent to a TaskStatus keyed by action, directory and
 * file name, skips a request whose task is still RUNNING, and hands it to commandDownloadFromPath
 * or commandMetadataFromPath. Those methods register async listeners that update the same
 * TaskStatus object, refresh notifications unless the task is silent, and report through local
 * broadcasts named by the caller. A broadcast with no receiver is queued in a static list.
 * commandUpdate replays that queue, adding every running non-silent task, when an update intent or
 * a null intent arrives.
 */
package ru.belnotra.atlas.android.firebase.storage;

import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageException;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.util.Zip;

public class MyDownloadService extends MyBaseTaskService {

    private static final String TAG = "Storage#DownloadService";

    /**
     * Intent actions
     */
    public static final String ACTION_DOWNLOAD = "action_download";
    /**
     * Update requests, like intents with no action, only replay pending broadcasts through
     * commandUpdate.
     */
    public static final String ACTION_UPDATE_DOWNLOAD = "action_update_download";
    /**
     * Cancel is matched against the ACTION_DOWNLOAD task id, so the cancel intent must carry the
     * same dir and file names as the download it stops.
     */
    public static final String ACTION_CANCEL_DOWNLOAD = "action_cancel_download";
    public static final String ACTION_METADATA = "action_metadata";

    /**
     * Intent extras
     */
    public static final String EXTRA_DOWNLOAD_DIR_NAME = "extra_download_dir_name";
    /**
     * Dir and file name select both the local target under the app files dir and the remote path
     * under the storage root.
     */
    public static final String EXTRA_DOWNLOAD_FILE_NAME = "extra_download_file_name";
    public static final String EXTRA_DOWNLOAD_ACTION_NAME = "extra_download_action_name";
    /**
     * Name of the local broadcast action used for status reports; when it is absent, the task runs
     * without broadcasting anything.
     */
    public static final String EXTRA_BROADCAST_NAME = "extra_broadcast_name";
    /**
     * Silent tasks show no notifications and are left out of the replay in commandUpdate.
     */
    public static final String EXTRA_DOWNLOAD_SILENTLY = "extra_download_silently";

    public static final String EXTRA_DOWNLOAD_PATH = "extra_download_path";
    /**
     * Bytes and total count use the same key strings as TaskStatus, whose bundle is sent as the
     * broadcast extras, so receivers can read progress with these constants.
     */
    public static final String EXTRA_BYTES_DOWNLOADED = "extra_bytes_downloaded";
    public static final String EXTRA_TOTAL_BYTE_COUNT = "extra_total_byte_count";

    /**
     * Holds, in order, statuses whose broadcast found no registered receiver. It is static, so the
     * queue outlives a single service instance within the process, and commandUpdate drains it
     * from the front.
     */
    private static ArrayList<TaskStatus> sBroadcastTaskStatus = new ArrayList<>();

    /**
     * Root storage reference, set in onCreate, which Android runs before any onStartCommand.
     */
    private StorageReference mStorageRef;

    @Override
    public void onCreate() {
        super.onCreate();

        mStorageRef = FirebaseStorageHelper.getInstance(getApplicationContext()).getReference();
    }

    /**
     * Returns null because the service can only be started, not bound.
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Every path returns START_REDELIVER_INTENT, which asks the system to restart the service and
     * redeliver the intent if its process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated like an update request.
        if (intent == null) {
            commandUpdate();
            return START_REDELIVER_INTENT;
        }

        String action = intent.getAction();

        if (action == null || ACTION_UPDATE_DOWNLOAD.equals(action)) {
            commandUpdate();
            return START_REDELIVER_INTENT;
        }

        String dirName = intent.getStringExtra(EXTRA_DOWNLOAD_DIR_NAME);
        String fileName = intent.getStringExtra(EXTRA_DOWNLOAD_FILE_NAME);

        String broadcastName = intent.getStringExtra(EXTRA_BROADCAST_NAME);
        boolean silently = intent.getBooleanExtra(EXTRA_DOWNLOAD_SILENTLY, false);

        TaskStatus taskStatus;
        switch (action) {
            case ACTION_DOWNLOAD:
                // Task ids join action, dir and file, for example action_download/maps/a.zip. A
                // metadata request for the same file is therefore a separate task.
                taskStatus = getTaskStatus(TaskStatus.getTaskId(action, dirName, fileName));
                if (taskStatus == null) {
                    taskStatus = new TaskStatus(action, dirName, fileName, broadcastName, silently);
                } else {
                    // A duplicate request for a task that is still RUNNING is ignored. A finished,
                    // failed or cancelled task is reused and started again.
                    if (taskStatus.getStatus() == TaskStatus.RUNNING) {
                        return START_REDELIVER_INTENT;
                    }
                }
                commandDownloadFromPath(taskStatus);
                break;

            case ACTION_METADATA:
                taskStatus = getTaskStatus(TaskStatus.getTaskId(action, dirName, fileName));
                if (taskStatus == null) {
                    taskStatus = new TaskStatus(action, dirName, fileName, broadcastName, silently);
                } else {
                    if (taskStatus.getStatus() == TaskStatus.RUNNING) {
                        return START_REDELIVER_INTENT;
                    }
                }
                commandMetadataFromPath(taskStatus);
                break;

            case ACTION_CANCEL_DOWNLOAD:
                taskStatus = getTaskStatus(TaskStatus.getTaskId(ACTION_DOWNLOAD, dirName, fileName));
                // The download listeners return without broadcasting when their status reads
                // CANCEL, so the cancelled state is reported here.
                if (taskStatus != null) {
                    taskStatus.setStatus(TaskStatus.CANCEL);
                    dismissAllNotification(taskStatus);
                    sendOrSaveBroadcast(taskStatus);
                    updateTaskStatus(taskStatus);
                }
                break;
            default:
                break;
        }

        return START_REDELIVER_INTENT;
    }

    private void commandDownloadFromPath(final TaskStatus taskStatus) {
        final String outDirName = taskStatus.getDirName();
        final String fileName = taskStatus.getFileName();

        // Progress fields are reset to zero so that a restarted task does not report the counts
        // from its previous run.
        taskStatus.setStatus(TaskStatus.RUNNING)
                .setBytesTransferred(0)
                .setTotalByteCount(0);
        updateTaskStatus(taskStatus);

        dismissAllNotification(taskStatus);

        if (!taskStatus.isSilently()) {
            showProgressNotification(getString(R.string.common_progress_downloading), taskStatus);
        }

        final File localFile;

        try {
            // Zip files are downloaded to a temp file and unpacked afterwards. Other files are
            // written straight to dir/file under the app files dir.
            final boolean isArc = isArc(fileName);

            File outDir = getApplicationContext().getFilesDir();
            String localFileDir = outDir.getPath() + File.separator + outDirName;

            // The canonical check rejects a dir name that resolves outside the files dir, such as
            // ../x, before anything is created.
            if (!isInsideDir(outDir, new File(localFileDir))) {
                throw new IOException("Directory is outside of files dir: " + outDirName);
            }

            String localFilePath;
            if (isArc) {
                // The archive goes directly into the files dir with the dir name as the temp
                // prefix. A prefix shorter than three characters makes createTempFile throw
                // IllegalArgumentException, which ends in the catch block as ERROR.
                localFile = File.createTempFile(outDirName, null, outDir);
            } else {
                localFilePath = localFileDir + File.separator + fileName;
                localFile = new File(localFilePath);

                // The file name gets the same check, since it can hold ../ parts of its own.
                if (!isInsideDir(outDir, localFile)) {
                    throw new IOException("File is outside of files dir: " + fileName);
                }

                if (!localFile.exists()) {
                    File dir = new File(localFileDir);
                    // mkdir creates only the last directory level. If its parent is absent,
                    // createNewFile throws and the catch block reports ERROR.
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    localFile.createNewFile();
                }
            }

            // The remote path mirrors the local layout: storage root, then dir, then file name.
            StorageReference childRef = mStorageRef.child(outDirName).child(fileName);

            childRef.getFile(localFile)
                    .addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            // Cancellation is noticed on the next progress event, which cancels
                            // the Firebase task and reports no progress.
                            if (taskStatus.isCancel()) {
                                taskSnapshot.getTask().cancel();
                                return;
                            }

                            long bytesDownloaded = taskSnapshot.getBytesTransferred();
                            long totalByteCount = taskSnapshot.getTotalByteCount();

                            taskStatus.setBytesTransferred(bytesDownloaded);
                            taskStatus.setTotalByteCount(totalByteCount);

                            if (!taskStatus.isSilently()) {
                                showProgressNotification(
                                        getString(R.string.common_progress_downloading),
                                        taskStatus
                                );
                            }

                            // Progress is broadcast on each event; when no receiver is registered,
                            // each event is queued for replay.
                            sendOrSaveBroadcast(taskStatus);
                        }
                    }).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    // A cancel that arrives after the bytes have finished still wins. The temp
                    // archive is removed and nothing is reported, because the cancel was already
                    // broadcast in onStartCommand.
                    if (taskStatus.isCancel()) {
                        taskSnapshot.getTask().cancel();
                        if (isArc) {
                            localFile.delete();
                        }
                        return;
                    }

                    if (isArc) {
                        // Archive contents go into dir under the files dir, where a plain file
                        // would land. The temp archive is deleted whatever the unpack result, and
                        // a failed unpack marks the task ERROR.
                        File outDir = new File(localFileDir);
                        if (!outDir.exists()) {
                            outDir.mkdir();
                        }

                        boolean resultCode = Zip.unpackZip(localFile.getPath(), outDir.getPath());
                        localFile.delete();

                        taskStatus.setStatus(resultCode ? TaskStatus.SUCCESS : TaskStatus.ERROR);
                    } else {
                        taskStatus.setStatus(TaskStatus.SUCCESS);
                    }

                    updateTaskStatus(taskStatus);
                    sendOrSaveBroadcast(taskStatus);

                    if (!taskStatus.isSilently()) {
                        showDownloadFinishedNotification(taskStatus);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // The temp archive is removed before the cancel check, so a cancelled download
                    // leaves no archive behind.
                    if (isArc) {
                        localFile.delete();
                    }

                    if (taskStatus.isCancel()) {
                        return;
                    }

                    // Only a StorageException carries error and HTTP codes. Any other failure
                    // leaves whatever values the bundle already held, which for a reused task
                    // means those from an earlier run.
                    if (exception instanceof StorageException) {
                        StorageException error = (StorageException) exception;

                        taskStatus.setErrorCode(error.getErrorCode());
                        taskStatus.setHttpResultCode(error.getHttpResultCode());
                        taskStatus.setHttpResultLocalizedMessage(error.getLocalizedMessage());
                    }
                    taskStatus.setStatus(TaskStatus.ERROR);

                    updateTaskStatus(taskStatus);
                    sendOrSaveBroadcast(taskStatus);

                    if (!taskStatus.isSilently()) {
                        // A 403 clears the notifications instead of showing a failure notice. The
                        // ERROR broadcast has already gone out above.
                        if (taskStatus.getHttpResultCode() == 403) {
                            dismissAllNotification(taskStatus);
                        } else {
                            showDownloadFinishedNotification(taskStatus);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Set-up failures such as a rejected path, file creation or the temp file are logged
            // to Crashlytics and reported as ERROR with ERROR_IO_EXCEPTION. The error code is
            // written even when the task was cancelled in the meantime.
            Crashlytics.logException(new Exception("commandDownloadFromPath error: " + Log.getStackTraceString(e)));

            taskStatus.setErrorCode(TaskStatus.ERROR_IO_EXCEPTION);

            if (taskStatus.isCancel()) {
                return;
            }

            taskStatus.setStatus(TaskStatus.ERROR);
            updateTaskStatus(taskStatus);
            sendOrSaveBroadcast(taskStatus);

            if (!taskStatus.isSilently()) {
                showDownloadFinishedNotification(taskStatus);
            }
        }
    }

    /**
     * Fetches the remote object's metadata and broadcasts either SUCCESS with its MD5 hash or
     * ERROR. It shows no notifications, whatever the silent flag says.
     */
    private void commandMetadataFromPath(final TaskStatus taskStatus) {
        final String dirName = taskStatus.getDirName();
        final String fileName = taskStatus.getFileName();

        taskStatus.setStatus(TaskStatus.RUNNING);
        updateTaskStatus(taskStatus);

        try {
            StorageReference childRef = mStorageRef.child(dirName).child(fileName);

            childRef.getMetadata()
                .addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                    @Override
                    public void onSuccess(StorageMetadata storageMetadata) {
                        taskStatus.setStatus(TaskStatus.SUCCESS);
                        updateTaskStatus(taskStatus);

                        if (storageMetadata != null) {
                            taskStatus.setMd5HashMetadata(storageMetadata.getMd5Hash());
                        }
                        sendOrSaveBroadcast(taskStatus);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        taskStatus.setStatus(TaskStatus.ERROR);
                        updateTaskStatus(taskStatus);
                        sendOrSaveBroadcast(taskStatus);
                    }
                });
        } catch (Exception e) {
            Crashlytics.logException(new Exception("commandMetadataFromPath error: " + Log.getStackTraceString(e)));

            taskStatus.setErrorCode(TaskStatus.ERROR_IO_EXCEPTION);

            taskStatus.setStatus(TaskStatus.ERROR);
            updateTaskStatus(taskStatus);
            sendOrSaveBroadcast(taskStatus);
        }
    }

    /**
     * First appends every non-silent RUNNING task to the queue. It then broadcasts queued statuses
     * from the front, removing each delivered one and stopping at the first with no receiver, so
     * order is kept for the next update. Example: with queue [A, B] and only A's broadcast
     * received, A is removed and B stays first.
     */
    private void commandUpdate() {
        for (TaskStatus taskStatus : getTaskStatusAll().values()) {
            if (!taskStatus.isSilently() && taskStatus.getStatus() == TaskStatus.RUNNING) {
                sBroadcastTaskStatus.add(taskStatus);
            }
        }

        try {
            while (sBroadcastTaskStatus.size() != 0) {
                TaskStatus taskStatus = sBroadcastTaskStatus.get(0);
                if (sendBroadcast(taskStatus)) {
                    sBroadcastTaskStatus.remove(0);
                } else {
                    break;
                }
            }
        } catch (Throwable e) {
            // Any error during the replay is logged rather than thrown out of onStartCommand.
            Log.e(TAG, "commandUpdate error: ", e);
        }
    }

    private void showDownloadFinishedNotification(TaskStatus taskStatus) {
        // A failed task dismisses notification 0 and shows the failure notice. Success and cancel
        // just clear all notifications.
        if (!taskStatus.isSuccess() && !taskStatus.isCancel()) {
            dismissNotification(0, taskStatus);
            showFinishedNotification(getString(R.string.common_download_failure), taskStatus);
        } else {
            dismissAllNotification(taskStatus);
        }
    }

    /**
     * LocalBroadcastManager.sendBroadcast returns false when no receiver matched, and then the
     * status is queued for commandUpdate. A null broadcast name sends nothing and queues nothing.
     */
    public void sendOrSaveBroadcast(TaskStatus taskStatus) {
        String broadcastName = taskStatus.getBroadcastName();
        if (broadcastName == null) {
            return;
        }

        Intent intent = new Intent(broadcastName)
                .putExtras(taskStatus.get());

        if (!LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent)) {
            sBroadcastTaskStatus.add(taskStatus);
        }
    }

    /**
     * Returns true for a null broadcast name, so commandUpdate drops such entries instead of
     * stopping at them.
     */
    public boolean sendBroadcast(TaskStatus taskStatus) {
        String broadcastName = taskStatus.getBroadcastName();
        if (broadcastName == null) {
            return true;
        }

        Intent intent = new Intent(broadcastName)
                .putExtras(taskStatus.get());

        return LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Compares canonical paths, so .. and symlinks are resolved first. The separator suffix stops
     * prefix matches between siblings: with base /data/files, /data/files/a passes but
     * /data/files2/a fails.
     */
    private static boolean isInsideDir(@NonNull File baseDir, @NonNull File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.equals(basePath) || path.startsWith(basePath + File.separator);
    }

    /**
     * Example: map.ZIP yields zip and passes, while .zip yields an empty extension and fails.
     */
    public static boolean isArc(@NonNull String fileName) {
        String extension = getFileExtension(fileName);
        return "zip".equalsIgnoreCase(extension);
    }

    @NonNull
    private static String getFileExtension(@NonNull String uri) {
        // A dot at index 0 counts as no extension, so a name like .zip returns empty. Otherwise
        // the text after the last dot is returned, so a.b.zip gives zip.
        if (uri.lastIndexOf(".") == -1 || uri.lastIndexOf(".") == 0) {
            return "";
        } else {
            return uri.substring(uri.lastIndexOf(".") + 1);
        }
    }

}

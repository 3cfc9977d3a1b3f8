/*
 * Holds one task's state as entries of an Android Bundle. The same bundle can be sent as broadcast
 * extras via get() and rebuilt on the receiving side with the Bundle constructor. Setters return
 * this for chaining. When a key is absent, getters fall back to defaults: PENDING for the status,
 * empty strings for action, dir and file, and zero for numbers.
 */
package ru.belnotra.atlas.android.firebase.storage;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;

public class TaskStatus {

    /**
     * The download-related keys repeat the strings of MyDownloadService's public extras, which
     * receivers use to read the broadcast.
     */
    private static final String EXTRA_DOWNLOAD_ACTION_NAME = "extra_download_action_name";
    private static final String EXTRA_DOWNLOAD_DIR_NAME = "extra_download_dir_name";
    private static final String EXTRA_DOWNLOAD_FILE_NAME = "extra_download_file_name";

    private static final String EXTRA_BYTES_DOWNLOADED = "extra_bytes_downloaded";
    private static final String EXTRA_TOTAL_BYTE_COUNT = "extra_total_byte_count";

    private static final String EXTRA_BROADCAST_NAME = "extra_broadcast_name";

    private static final String EXTRA_DOWNLOAD_STATUS = "extra_download_status";
    private static final String EXTRA_DOWNLOAD_SILENTLY = "extra_download_silently";

    private static final String EXTRA_DOWNLOAD_ERROR_CODE = "extra_download_error_code";

    private static final String EXTRA_DOWNLOAD_HTTP_RESULT_CODE = "extra_download_http_result_Code";

    private static final String EXTRA_DOWNLOAD_HTTP_RESULT_LOCALIZED_MESSAGE = "extra_download_http_result_localized_message";

    private static final String EXTRA_METADATA_MD5Hash = "extra_metadata_md5hash";

    private static final String EXTRA_TASK_ID = "extra_task_id";

    /**
     * Every field lives in this bundle and the object keeps no other instance state, so sharing
     * the bundle shares the task.
     */
    private Bundle bundle;

    /**
     * SUCCESS is 0, so getStatus passes PENDING as the default to keep an absent status from
     * reading as success. PENDING is private and is used only as that default and in
     * getStatusText.
     */
    private static final int PENDING = 1;
    public static final int RUNNING = 2;
    public static final int SUCCESS = 0;
    public static final int ERROR = 3;
    public static final int CANCEL = 4;

    /**
     * The service sets this code when a request fails before its Firebase task is running. A value
     * of 0 means no error code was recorded.
     */
    static final int ERROR_IO_EXCEPTION = 1;

    /**
     * The task id is computed once and stored. A null broadcast name is stored as well, and later
     * makes the service skip broadcasting.
     */
    TaskStatus(@NonNull String actionName, @NonNull String dirName, @NonNull String fileName, @Nullable String broadcastName, boolean silently) {
        bundle = new Bundle();
        bundle.putString(EXTRA_DOWNLOAD_ACTION_NAME, actionName);
        bundle.putString(EXTRA_DOWNLOAD_DIR_NAME, dirName);
        bundle.putString(EXTRA_DOWNLOAD_FILE_NAME, fileName);
        bundle.putString(EXTRA_TASK_ID, getTaskId(actionName, dirName, fileName));
        bundle.putString(EXTRA_BROADCAST_NAME, broadcastName);
        bundle.putBoolean(EXTRA_DOWNLOAD_SILENTLY, silently);
    }

    /**
     * Wraps the given bundle itself, so changes made through this object also show in the caller's
     * bundle.
     */
    public TaskStatus(Bundle bundle) {
        this.bundle = bundle;
    }

    boolean isSilently() {
        return bundle.getBoolean(EXTRA_DOWNLOAD_SILENTLY);
    }

    boolean isSuccess() {
        return getStatus() == SUCCESS;
    }

    public boolean isCancel() {
        return getStatus() == CANCEL;
    }

    public boolean isError() {
        return getStatus() == ERROR;
    }

    /**
     * Returns the live bundle, which the service attaches to every broadcast intent.
     */
    public Bundle get() {
        return bundle;
    }

    public String getId() {
        return bundle.getString(EXTRA_TASK_ID);
    }

    @Nullable
    public String getBroadcastName() {
        return bundle.getString(EXTRA_BROADCAST_NAME);
    }

    public int getStatus() {
        return bundle.getInt(EXTRA_DOWNLOAD_STATUS, PENDING);
    }

    TaskStatus setStatus(int statusCode) {
        bundle.putInt(EXTRA_DOWNLOAD_STATUS, statusCode);
        return this;
    }

    @NonNull
    public String getAction() {
        return bundle.getString(EXTRA_DOWNLOAD_ACTION_NAME, "");
    }

    @NonNull
    public String getDirName() {
        return bundle.getString(EXTRA_DOWNLOAD_DIR_NAME, "");
    }

    @NonNull
    public String getFileName() {
        return bundle.getString(EXTRA_DOWNLOAD_FILE_NAME, "");
    }

    public long getBytesTransferred() {
        return bundle.getLong(EXTRA_BYTES_DOWNLOADED);
    }

    TaskStatus setBytesTransferred(long bytesTransferred) {
        bundle.putLong(EXTRA_BYTES_DOWNLOADED, bytesTransferred);
        return this;
    }

    public long getTotalByteCount() {
        return bundle.getLong(EXTRA_TOTAL_BYTE_COUNT);
    }

    TaskStatus setTotalByteCount(long totalByteCount) {
        bundle.putLong(EXTRA_TOTAL_BYTE_COUNT, totalByteCount);
        return this;
    }

    private int getErrorCode() {
        return bundle.getInt(EXTRA_DOWNLOAD_ERROR_CODE);
    }

    TaskStatus setErrorCode(int errorCode) {
        bundle.putInt(EXTRA_DOWNLOAD_ERROR_CODE, errorCode);
        return this;
    }

    /**
     * Reads 0 until a StorageException supplies a code; the service compares the value to 403.
     */
    public int getHttpResultCode() {
        return bundle.getInt(EXTRA_DOWNLOAD_HTTP_RESULT_CODE);
    }

    TaskStatus setHttpResultCode(int httpResultCode) {
        bundle.putInt(EXTRA_DOWNLOAD_HTTP_RESULT_CODE, httpResultCode);
        return this;
    }

    @Nullable
    public String getHttpResultLocalizedMessage() {
        return bundle.getString(EXTRA_DOWNLOAD_HTTP_RESULT_LOCALIZED_MESSAGE);
    }

    TaskStatus setHttpResultLocalizedMessage(@Nullable String httpResultLocalizedMessage) {
        bundle.putString(EXTRA_DOWNLOAD_HTTP_RESULT_LOCALIZED_MESSAGE, httpResultLocalizedMessage);
        return this;
    }

    @Nullable
    String getMd5HashMetadata() {
        return bundle.getString(EXTRA_METADATA_MD5Hash);
    }

    TaskStatus setMd5HashMetadata(@Nullable String md5HashMetadata) {
        bundle.putString(EXTRA_METADATA_MD5Hash, md5HashMetadata);
        return this;
    }

    /**
     * Null parts become the text null through string concatenation. Example: action_download, maps
     * and a.zip give action_download/maps/a.zip on Android, where the separator is a slash.
     */
    static String getTaskId(@Nullable String actionName, @Nullable String dirName, @Nullable String fileName) {
        return actionName + File.separator + dirName + File.separator + fileName;
    }

    /**
     * Debug text of the main fields; the broadcast name, task id and MD5 hash are left out.
     */
    @Override
    public String toString() {
        return "\nStatusText:" + getStatusText(getStatus()) +
                "\nStatusCode:" + getStatus() +
                "\nSilently:" + isSilently() +
                "\nAction:" + getAction() +
                "\nDirName:" + getDirName() +
                "\nFileName:" + getFileName() +
                "\nBytesTransferred:" + getBytesTransferred() +
                "\nTotalByteCount:" + getTotalByteCount() +
                "\nErrorCode:" + getErrorCode() +
                "\nHttpResultCode:" + getHttpResultCode() +
                "\nHttpResultLocalizedMessage:" + getHttpResultLocalizedMessage();
    }

    /**
     * Any code outside the five known ones reads as UNAVAILABLE.
     */
    private static String getStatusText(int statusCode) {
        String statusText;

        switch (statusCode) {
            case PENDING:
                statusText = "PENDING";
                break;
            case RUNNING:
                statusText = "RUNNING";
                break;
            case SUCCESS:
                statusText = "SUCCESS";
                break;
            case ERROR:
                statusText = "ERROR";
                break;
            case CANCEL:
                statusText = "CANCEL";
                break;
            default:
                statusText = "UNAVAILABLE";

        }

        return statusText;
    }

}

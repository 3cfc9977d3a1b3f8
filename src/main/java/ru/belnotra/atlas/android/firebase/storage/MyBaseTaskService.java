/*
 * Base for storage task services: it tracks in-flight tasks by id and stops the service once none
 * remain. It also posts per-task progress and error notifications on a low-importance channel,
 * created on Android O and later. Subclasses report every status change through updateTaskStatus
 * and read statuses back one by one or as a snapshot copy. Each notification is tagged with the
 * task id, so one task's progress and finished entries can be replaced or dismissed without
 * touching other tasks.
 */
package ru.belnotra.atlas.android.firebase.storage;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.ArrayMap;

import ru.belnotra.atlas.android.R;

public abstract class MyBaseTaskService extends Service {

    private static final String TAG = "MyBaseTaskService";
    private static final String CHANNEL_ID = "storage_notification_channel";

    /**
     * Used with the task id as tag, so each task has one progress slot and one finished slot.
     */
    static final int PROGRESS_NOTIFICATION_ID = 0;
    static final int FINISHED_NOTIFICATION_ID = 1;

    private NotificationManager mNotificationManager;

    /**
     * Read and written only inside synchronized methods.
     */
    private ArrayMap<String, TaskStatus> mTaskStatus = new ArrayMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createChannel(getString(R.string.app_name));
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannel(String channelTitle) {
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, channelTitle,
                NotificationManager.IMPORTANCE_LOW);
        notificationChannel.enableLights(true);
        mNotificationManager.createNotificationChannel(notificationChannel);
    }

    public synchronized void updateTaskStatus(TaskStatus taskStatus) {
        // A task counts as finished on success, cancel, HTTP 403, or an error in silent mode; a
        // non-silent error stays tracked with its latest status.
        if (taskStatus.isSuccess() ||
                taskStatus.isCancel() ||
                taskStatus.getHttpResultCode() == 403 ||
                (taskStatus.isSilently() && taskStatus.isError())) {
            mTaskStatus.remove(taskStatus.getId());
        } else {
            mTaskStatus.put(taskStatus.getId(), taskStatus);
        }

        // Also stops the service when a status arrives for a task that was never tracked and none
        // remain.
        if (mTaskStatus.size() == 0)
            stopSelf();
    }

    public synchronized TaskStatus getTaskStatus(String id) {
        return mTaskStatus.get(id);
    }

    protected synchronized ArrayMap<String, TaskStatus> getTaskStatusAll() {
        // Returns a copy so callers can iterate without holding the lock or seeing later changes.
        return new ArrayMap<>(mTaskStatus);
    }

    protected void showProgressNotification(String caption, TaskStatus taskStatus) {
        long totalByteCount = taskStatus.getTotalByteCount();
        long downloadByteCount = taskStatus.getBytesTransferred();

        int progress = 0;
        // Multiplies before dividing so integer math keeps precision: 512 of 2048 bytes gives
        // 51200 / 2048 = 25; a total of 0 leaves 0.
        if (totalByteCount > 0)
            progress = (int)(downloadByteCount * 100 / totalByteCount);

        // Progress 0 makes the bar indeterminate, and the notification stays ongoing until it is
        // dismissed.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_file_download_white_24dp)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(caption)
                        .setProgress(100, progress, progress <= 0)
                        .setOngoing(true)
                        .setAutoCancel(false);

        mNotificationManager.notify(taskStatus.getId(), PROGRESS_NOTIFICATION_ID, mBuilder.build());
    }

    protected void showFinishedNotification(String caption, TaskStatus taskStatus) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_error_white_24dp)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(caption)
                        .setAutoCancel(true);

        // Uses the error icon and auto-cancel, so a tap removes it.
        mNotificationManager.notify(taskStatus.getId(), FINISHED_NOTIFICATION_ID, mBuilder.build());
    }

    protected void dismissAllNotification(TaskStatus taskStatus) {
        // Cancels both slots for the task: the finished entry first, then the progress entry.
        dismissNotification(FINISHED_NOTIFICATION_ID, taskStatus);
        dismissNotification(PROGRESS_NOTIFICATION_ID, taskStatus);
    }

    protected void dismissNotification(int notificationId, TaskStatus taskStatus) {
        mNotificationManager.cancel(taskStatus.getId(), notificationId);
    }

}

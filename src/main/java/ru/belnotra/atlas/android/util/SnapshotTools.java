/*
 * Turns asynchronous Google Play Games snapshot and player calls into blocking calls for worker
 * threads. It resolves save conflicts by keeping whichever snapshot was modified more recently.
 * Each *Await method refuses to run on the main thread, attaches a listener that counts down a
 * one-shot latch, waits up to MAX_WAIT_SECOND seconds, and returns the task itself, so callers
 * must check completion and success. The two processSnapshotOpenResult overloads take an open
 * result, pick a winner on conflict, resolve it, and recurse on the new result until no conflict
 * remains or MAX_SNAPSHOT_RESOLVE_RETRIES passes are used. Nothing is shared between calls besides
 * the constants.
 */
package ru.belnotra.atlas.android.util;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SnapshotTools {

    private static final String TAG = "SnapshotTools";
    /**
     * Bound on recursive passes; the count is incremented before it is compared, so each pass of a
     * chain counts, including the first.
     */
    private static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 3;
    /**
     * Seconds each *Await method blocks on its latch; after that the task is returned even if it
     * has not finished.
     */
    private static final int MAX_WAIT_SECOND = 180;


    /**
     * Works on the older GoogleApiClient result type and blocks inside PendingResult.await, so it
     * must not run on the main thread. Status 0 or 4002 returns the snapshot, status 4004 is
     * resolved and fed back in, and any other status returns null.
     */
    public static Snapshot processSnapshotOpenResult(GoogleApiClient client, Snapshots.OpenSnapshotResult result, int retryCount) {
        retryCount++;
        int status = result.getStatus().getStatusCode();
        if (status == 0) {
            // hooray, we got the game!
            return result.getSnapshot();
        } else if (status == 4002) {
            // return the snapshot as is
            return result.getSnapshot();
        } else if (status == 4004) {
            // we have a conflict. we will have to resolve it

            Snapshot mResolvedSnapshot;
            // Resolve between conflicts by selecting the newest of the conflicting snapshots.
            Snapshot mSnapshot = result.getSnapshot();
            Snapshot mConflictSnapshot = result.getConflictingSnapshot();

            // On a tie in last-modified time, the snapshot from getSnapshot wins over the
            // conflicting one.
            if (mSnapshot.getMetadata().getLastModifiedTimestamp() < mConflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
                mResolvedSnapshot = mConflictSnapshot;
            } else {
                mResolvedSnapshot = mSnapshot;
            }

            // The resolution can itself report a further conflict, which is why its result goes
            // through this method again.
            Snapshots.OpenSnapshotResult openSnapshotResult = Games.Snapshots.resolveConflict(client, result.getConflictId(), mResolvedSnapshot).await();
            // Example with retryCount 0 from the caller: passes run with counts 1, 2 and 3, and
            // the third pass resolves but then returns null instead of recursing.
            if (retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES) {
                // recursively attempt again
                return processSnapshotOpenResult(client, openSnapshotResult, retryCount);
            } else {
                // too many attempts
                Log.e(TAG, "Could not resolve snapshot conflicts");
                return null;
            }
        }
        // error case:
        return null;
    }

    /**
     * Same resolution loop for the SnapshotsClient API. It blocks through resolveConflictAwait, so
     * it throws RuntimeException on the main thread and InterruptedException if the wait is
     * interrupted.
     */
    public static Snapshot processSnapshotOpenResult(@NonNull final Context context,
                                                     @NonNull final GoogleSignInAccount account,
                                                     @NonNull SnapshotsClient.DataOrConflict<Snapshot> dataOrConflict,
                                                     int retryCount) throws InterruptedException {
        retryCount++;
        if (!dataOrConflict.isConflict()) {
            return dataOrConflict.getData();
        }

        // we have a conflict. we will have to resolve it
        SnapshotsClient.SnapshotConflict snapshotConflict = dataOrConflict.getConflict();
        // A conflict flag without conflict details yields null rather than a snapshot.
        if (snapshotConflict == null) {
            return null;
        }
        Snapshot mResolvedSnapshot;
        // Resolve between conflicts by selecting the newest of the conflicting snapshots.
        Snapshot mSnapshot = snapshotConflict.getSnapshot();
        Snapshot mConflictSnapshot = snapshotConflict.getConflictingSnapshot();

        if (mSnapshot.getMetadata().getLastModifiedTimestamp() < mConflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
            mResolvedSnapshot = mConflictSnapshot;
        } else {
            mResolvedSnapshot = mSnapshot;
        }

        Task<SnapshotsClient.DataOrConflict<Snapshot>> task =
                resolveConflictAwait(
                        context, account,
                        snapshotConflict.getConflictId(),
                        mResolvedSnapshot
                );

        // This is false both when resolution failed and when the wait timed out before the task
        // finished, so getResult below is only read from a finished, successful task.
        if (!task.isSuccessful()) {
            // resolving failed
            return null;
        }

        if (retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES) {
            // recursively attempt again
            return processSnapshotOpenResult(context, account, task.getResult(), retryCount);
        } else {
            // too many attempts
            Log.e(TAG, "Could not resolve snapshot conflicts");
            return null;
        }
    }

    /**
     * Opens the named snapshot, creating it when createIfNotFound is true. The returned task may
     * still be pending if the latch timed out, so check isComplete or isSuccessful before
     * getResult.
     */
    public static Task<SnapshotsClient.DataOrConflict<Snapshot>> openAwait(
            @NonNull Context context, @NonNull GoogleSignInAccount account,
            @NonNull String snapshotName, boolean createIfNotFound) throws InterruptedException
    {
        // Listeners added without an executor run on the main thread, so waiting here on the main
        // thread would block the very thread that must count the latch down and stall for the full
        // timeout.
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            throw new RuntimeException("Error openAwait. Call only from not main thread");
        }

        final CountDownLatch latch = new CountDownLatch(1);
        Task<SnapshotsClient.DataOrConflict<Snapshot>> result =
                Games.getSnapshotsClient(context, account)
                        .open(snapshotName, createIfNotFound)
                        .addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                            @Override
                            public void onComplete(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                                Log.d(TAG, "onComplete Thread: " + Thread.currentThread().getName());
                                latch.countDown();
                            }
                        });
        // The boolean from await is ignored; a timeout shows only through the task's state.
        latch.await(MAX_WAIT_SECOND, TimeUnit.SECONDS);

        return result;
    }

    /**
     * Resolves conflictId in favour of snapshot; the task's result may carry another conflict,
     * which processSnapshotOpenResult handles.
     */
    private static Task<SnapshotsClient.DataOrConflict<Snapshot>> resolveConflictAwait(
            @NonNull Context context, @NonNull GoogleSignInAccount account,
            @NonNull String conflictId, @NonNull Snapshot snapshot) throws InterruptedException
    {
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            throw new RuntimeException("Error resolveConflictAwait. Call only from not main thread");
        }

        final CountDownLatch latch = new CountDownLatch(1);

        Task<SnapshotsClient.DataOrConflict<Snapshot>> result =
                Games.getSnapshotsClient(context, account)
                        .resolveConflict(conflictId, snapshot)
                        .addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                            @Override
                            public void onComplete(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                                latch.countDown();
                            }
                        });
        latch.await(MAX_WAIT_SECOND, TimeUnit.SECONDS);

        return result;
    }

    /**
     * Writes the snapshot contents and metadataChange and closes the snapshot; on success the task
     * result is the updated metadata.
     */
    public static Task<SnapshotMetadata> commitAndCloseAwait(
            @NonNull Context context, @NonNull GoogleSignInAccount account,
            @NonNull Snapshot snapshot, @NonNull SnapshotMetadataChange metadataChange) throws InterruptedException
    {
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            throw new RuntimeException("Error commitAndCloseAwait. Call only from not main thread");
        }

        final CountDownLatch latch = new CountDownLatch(1);

        Task<SnapshotMetadata> result =
                Games.getSnapshotsClient(context, account)
                        .commitAndClose(snapshot, metadataChange)
                        .addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                            @Override
                            public void onComplete(@NonNull Task<SnapshotMetadata> task) {
                                latch.countDown();
                            }
                        });
        latch.await(MAX_WAIT_SECOND, TimeUnit.SECONDS);

        return result;
    }

    /**
     * Unlike the other wrappers, it does not declare InterruptedException.
     */
    public static Task<Player> getCurrentPlayerAwait(
            @NonNull Context context, @NonNull GoogleSignInAccount account)
    {
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            throw new RuntimeException("Error getCurrentPlayerAwait. Call only from not main thread");
        }

        final CountDownLatch latch = new CountDownLatch(1);

        Task<Player> result =
                Games
                        .getPlayersClient(context, account)
                        .getCurrentPlayer()
                        .addOnCompleteListener(new OnCompleteListener<Player>() {
                            @Override
                            public void onComplete(@NonNull Task<Player> task) {
                                Log.d(TAG, "onComplete Thread: " + Thread.currentThread().getName());
                                latch.countDown();
                            }
                        });
        Log.d(TAG, "Thread: " + Thread.currentThread().getName());
        // An interrupt is only logged and the possibly unfinished task is returned; throwing the
        // exception clears the thread's interrupted status.
        try {
            latch.await(MAX_WAIT_SECOND, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.w(TAG, "getCurrentPlayer", e);
        }

        return result;
    }

}

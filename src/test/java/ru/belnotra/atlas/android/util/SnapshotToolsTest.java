/*
 * Checks that bytes committed to a saved game come back when the same snapshot name is opened
 * again. The test signs in by running the sign-in intent through GoogleApiActivity, then a worker
 * thread opens the snapshot, writes three bytes, commits and closes it, and opens it a second
 * time. Meanwhile the test thread drains the main looper in a loop until the worker ends. The
 * bytes read back pass between the threads in a one-slot array.
 */
package ru.belnotra.atlas.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiActivity;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A saved game committed through SnapshotTools is what the next open reads (DriveConfiguration.merge). */
@RunWith(RobolectricTestRunner.class)
public class SnapshotToolsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the saver thread with the bytes of the second open; it stays null if that thread
     * fails first, so the final assertion fails then.
     */
    private final byte[][] read = new byte[1][];

    @Test
    public void committedSavedGameIsReadBack() throws Exception {
        Intent signIn = GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).getSignInIntent();
        // GoogleApiActivity handles the sign-in intent in onCreate and finishes at once, leaving a
        // result intent with the player id that getSignedInAccountFromIntent turns into the
        // account.
        GoogleApiActivity hub = Robolectric.buildActivity(GoogleApiActivity.class, signIn).setup().get();
        final GoogleSignInAccount account =
                GoogleSignIn.getSignedInAccountFromIntent(shadowOf(hub).getResultIntent()).getResult();

        // SnapshotTools waits for the Tasks, whose listeners run on the main thread: call it off it
        Thread saver = new Thread(() -> {
            try {
                Snapshot snapshot = open(account);
                snapshot.getSnapshotContents().writeBytes(new byte[]{1, 2, 3});
                assertTrue(SnapshotTools.commitAndCloseAwait(context, account, snapshot,
                        SnapshotMetadataChange.EMPTY_CHANGE).isSuccessful());
                // A fresh open of the same name must see the commit, not the earlier Snapshot
                // object.
                read[0] = open(account).getSnapshotContents().readFully();
            } catch (Exception e) {
                // This ends only the saver thread; the test thread learns of it through read[0]
                // still being null.
                throw new AssertionError(e);
            }
        });
        saver.start();
        // There is no overall timeout: the loop runs until the saver thread dies, whether it
        // finishes or throws.
        while (saver.isAlive()) {
            // Runs the Task callbacks queued so far, which the waiting saver depends on, then
            // gives the saver up to 10 ms.
            shadowOf(Looper.getMainLooper()).idle();
            saver.join(10);
        }
        assertArrayEquals(new byte[]{1, 2, 3}, read[0]);
    }

    private Snapshot open(GoogleSignInAccount account) throws InterruptedException {
        Task<SnapshotsClient.DataOrConflict<Snapshot>> task =
                SnapshotTools.openAwait(context, account, "Atlas-Snapshot-1", true);
        // Runs on the saver thread, so a failed open ends that thread rather than the test
        // directly.
        assertTrue(task.isSuccessful());
        return SnapshotTools.processSnapshotOpenResult(context, account, task.getResult(), 0);
    }
}

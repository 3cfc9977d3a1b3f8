package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.SnapshotsClient;

/**
 * Stand-in for the legacy com.google.android.gms.games.snapshot.Snapshots API (play-services-games,
 * see com.google.android.gms.games.Games), over the same in-memory saved games as SnapshotsClient.
 */
public class Snapshots {
    public interface OpenSnapshotResult extends Result {
        Snapshot getSnapshot();

        Snapshot getConflictingSnapshot();

        String getConflictId();
    }

    public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
        // The conflictId and client are ignored here: the snapshot overwrites the saved game of
        // its name at once.
        SnapshotsClient.save(snapshot);
        final Snapshot resolved = SnapshotsClient.load(snapshot.getMetadata().getUniqueName(), false);
        final OpenSnapshotResult result = new OpenSnapshotResult() {
            @Override
            public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }

            @Override
            public Snapshot getSnapshot() {
                return resolved;
            }

            @Override
            public Snapshot getConflictingSnapshot() {
                return null;
            }

            @Override
            public String getConflictId() {
                return null;
            }
        };
        // The result exists before this returns, so await never waits, unlike a Play Games call
        // that goes through the client.
        return new PendingResult<OpenSnapshotResult>() {
            @Override
            public OpenSnapshotResult await() {
                return result;
            }
        };
    }
}

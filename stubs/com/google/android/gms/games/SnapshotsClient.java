package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for com.google.android.gms.games.SnapshotsClient (play-services-games, see Games):
 * saved games kept in memory by name.
 */
public class SnapshotsClient {
    private static final Map<String, Snapshot> SAVED = new HashMap<>();

    SnapshotsClient() {
    }

    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound) {
        Snapshot snapshot = load(fileName, createIfNotFound);
        if (snapshot == null) {
            return Tasks.forException(new ApiException(new Status(GamesClientStatusCodes.SNAPSHOT_NOT_FOUND)));
        }
        return Tasks.forResult(new DataOrConflict<>(snapshot));
    }

    /**
     * The conflictId is ignored in this stub: the given snapshot simply replaces whatever is saved
     * under its name.
     */
    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        save(snapshot);
        return Tasks.forResult(new DataOrConflict<>(load(snapshot.getMetadata().getUniqueName(), false)));
    }

    /**
     * The metadata change is ignored in this stub, while Play Games applies it to the saved game's
     * description and other details.
     */
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        snapshot.getSnapshotContents().close();
        return Tasks.forResult(save(snapshot));
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        snapshot.getSnapshotContents().close();
        return Tasks.forResult(null);
    }

    /** A copy of the saved game to read and write, or null when there is none and none is to be made. */
    public static synchronized Snapshot load(String name, boolean create) {
        Snapshot saved = SAVED.get(name);
        if (saved == null) {
            if (!create) return null;
            saved = new Snapshot(new SnapshotMetadata(name, System.currentTimeMillis()), new byte[0]);
            SAVED.put(name, saved);
        }
        return new Snapshot(saved.getMetadata(), saved.getSnapshotContents().getBytes());
    }

    public static synchronized SnapshotMetadata save(Snapshot snapshot) {
        SnapshotMetadata metadata = new SnapshotMetadata(snapshot.getMetadata().getUniqueName(), System.currentTimeMillis());
        SAVED.put(metadata.getUniqueName(), new Snapshot(metadata, snapshot.getSnapshotContents().getBytes()));
        return metadata;
    }

    /** Only this device writes the saved games, so there is never a conflict. */
    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public boolean isConflict() {
            return false;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return null;
        }
    }

    public interface SnapshotConflict {
        Snapshot getSnapshot();

        Snapshot getConflictingSnapshot();

        String getConflictId();
    }
}

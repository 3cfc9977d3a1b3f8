package com.google.android.gms.games.snapshot;

/**
 * Stand-in for com.google.android.gms.games.snapshot.Snapshot (play-services-games, see
 * com.google.android.gms.games.Games).
 */
public class Snapshot {
    private final SnapshotMetadata metadata;
    private final SnapshotContents contents;

    public Snapshot(SnapshotMetadata metadata, byte[] contents) {
        this.metadata = metadata;
        this.contents = new SnapshotContents(contents);
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}

package com.google.android.gms.games.snapshot;

/**
 * Stand-in for com.google.android.gms.games.snapshot.SnapshotMetadata (play-services-games, see
 * com.google.android.gms.games.Games).
 */
public class SnapshotMetadata {
    private final String uniqueName;
    private final long lastModifiedTimestamp;

    public SnapshotMetadata(String uniqueName, long lastModifiedTimestamp) {
        this.uniqueName = uniqueName;
        this.lastModifiedTimestamp = lastModifiedTimestamp;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public long getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }
}

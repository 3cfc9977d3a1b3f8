package com.google.android.gms.games.snapshot;

/**
 * Stand-in for com.google.android.gms.games.snapshot.SnapshotMetadataChange (play-services-games,
 * see com.google.android.gms.games.Games): the stand-in keeps no description or cover image, so
 * only the empty change exists.
 */
public abstract class SnapshotMetadataChange {
    public static final SnapshotMetadataChange EMPTY_CHANGE = new SnapshotMetadataChange() {
    };

    private SnapshotMetadataChange() {
    }
}

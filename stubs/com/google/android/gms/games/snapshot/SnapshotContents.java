package com.google.android.gms.games.snapshot;

import java.io.IOException;

/**
 * Stand-in for com.google.android.gms.games.snapshot.SnapshotContents (play-services-games, see
 * com.google.android.gms.games.Games): the bytes of an opened saved game.
 */
public class SnapshotContents {
    private byte[] bytes;
    private boolean closed;

    SnapshotContents(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public byte[] readFully() throws IOException {
        return getBytes();
    }

    public boolean writeBytes(byte[] content) {
        bytes = content.clone();
        return true;
    }

    public byte[] getBytes() {
        return bytes.clone();
    }

    public boolean isClosed() {
        return closed;
    }

    /** Called by SnapshotsClient once the saved game is committed or discarded. */
    public void close() {
        closed = true;
    }
}

package ru.belnotra.atlas.android.util;

import java.io.IOException;

/**
 * The answer to one remote call that waits for it (see {@link ArgsStreaming#putResult}). The
 * receiver of the answer reads it into this object and then sets {@link #valid}; the caller's
 * thread polls that flag, hence volatile. Subclasses read their own fields after super.read;
 * this base carries none.
 */
public class Response implements Streaming {

    public volatile boolean valid;

    @Override
    public byte getClassVersion() {
        return 1;
    }

    @Override
    public byte getClassId() {
        return 10;
    }

    @Override
    public void read(ArgsInputStream in) throws IOException {
    }

    @Override
    public void write(ArgsOutputStream out) throws IOException {
    }
}

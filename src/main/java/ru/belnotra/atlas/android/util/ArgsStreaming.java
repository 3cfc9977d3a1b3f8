package ru.belnotra.atlas.android.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import ru.belnotra.atlas.android.controller.OnlineManager;

/**
 * One outgoing remote call: the header (byte type, int id, int method id) that the receiver
 * parses, then the arguments written through the write methods. The write methods throw no
 * checked exception (callers write outside any try); a failing write throws a RuntimeException.
 */
public class ArgsStreaming {

    /**
     * Shared by all calls and atomic, so concurrent calls get distinct ids.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final OnlineManager om;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final ArgsOutputStream out = new ArgsOutputStream(bytes);

    /** Target session; null for the server (on a client) or every session (on the server). */
    public final String participantId;
    /** {@link OnlineManager#RMI_AND_WAIT} or {@link OnlineManager#RMI}. */
    public final int type;
    /** Response id, never 0: the receiver of the answers skips id 0. */
    public final int id;
    public final int mId;
    /** participantId -> the Response to fill with that session's answer. */
    public final Map<String, Response> results = new HashMap<>();

    public ArgsStreaming(OnlineManager om, String participantId, int type, int methodId) {
        this.om = om;
        this.participantId = participantId;
        this.type = type;
        this.mId = methodId;
        int next;
        // After the counter wraps past Integer.MAX_VALUE it runs through negatives to 0, which is
        // skipped.
        do {
            next = NEXT_ID.getAndIncrement();
        } while (next == 0);
        this.id = next;
        // Written first, so the header precedes every argument in the order the receiver parses.
        // The type goes out as its low 8 bits.
        writeByte(type);
        writeInt(id);
        writeInt(methodId);
    }

    public void putResult(String participantId, Response response) {
        // One Response per session; a second put for the same session replaces the first.
        results.put(participantId, response);
    }

    /**
     * Sends the call; a call of type RMI_AND_WAIT returns once every awaited answer came in or
     * the wait timed out.
     */
    public void rmi() {
        if (type == OnlineManager.RMI_AND_WAIT) {
            om.rmiAndWait(this);
        } else {
            om.rmi(this);
        }
    }

    public byte[] toByteArray() {
        // A copy of everything written so far; it stays available after close.
        return bytes.toByteArray();
    }

    public void close() {
        // Closing the in-memory stream keeps the written bytes, so toByteArray works afterwards.
        call(() -> out.close());
    }

    public void writeByte(int v) {
        call(() -> out.writeByte(v));
    }

    public void writeShort(int v) {
        call(() -> out.writeShort(v));
    }

    public void writeInt(int v) {
        call(() -> out.writeInt(v));
    }

    public void writeLong(long v) {
        call(() -> out.writeLong(v));
    }

    public void writeBoolean(boolean v) {
        call(() -> out.writeBoolean(v));
    }

    public void writeUTF(String v) {
        call(() -> out.writeUTF(v));
    }

    public void writeIntArray(int[] a) {
        call(() -> out.writeIntArray(a));
    }

    public void writeShortArray(short[] a) {
        call(() -> out.writeShortArray(a));
    }

    public void writeByteArray(byte[] a) {
        call(() -> out.writeByteArray(a));
    }

    public void writeBooleanArray(boolean[] a) {
        call(() -> out.writeBooleanArray(a));
    }

    public void writeStreaming(Streaming s) {
        call(() -> out.writeStreaming(s));
    }

    public void writeStreamingList(List<? extends Streaming> list) {
        call(() -> out.writeStreamingList(list));
    }

    public void writeStreamingMap(Map<Integer, ? extends Streaming> map) {
        call(() -> out.writeStreamingMap(map));
    }

    private interface Write {
        void run() throws IOException;
    }

    private static void call(Write write) {
        try {
            write.run();
        } catch (IOException e) {
            // The IOException is kept as the cause.
            throw new RuntimeException(e);
        }
    }
}

/*
 * Reads the binary layout of ArgsOutputStream in the same order it was written. readStreaming is
 * the core: it re-creates each object from its class id and lets the object read its own fields,
 * and the collection readers call it for each element. Every length-prefixed reader returns null
 * for a negative length, mirroring the -1 the writer uses for null.
 */
package ru.belnotra.atlas.android.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Reads back what {@link ArgsOutputStream} writes. Objects are re-created by class id through
 * {@link ClassIds} and their public no-arg constructor; an unknown id, or a stored class version
 * that differs from the class's current {@link Streaming#getClassVersion()}, fails with an
 * IOException, so data of an old layout is never read into new fields.
 */
public class ArgsInputStream extends DataInputStream {

    public ArgsInputStream(InputStream in) {
        super(in);
    }

    public Streaming readStreaming() throws IOException {
        final byte classId = readByte();
        // A null object is the id byte alone, so no version byte follows and none must be read.
        if (classId == ArgsOutputStream.NULL_ID) return null;
        final byte version = readByte();
        final Streaming s;
        try {
            // A failed ClassIds lookup, a missing public no-arg constructor, or a class that is
            // not Streaming all end up as an IOException here.
            s = (Streaming) ClassIds.getClassById(classId).newInstance();
        } catch (IllegalArgumentException | ReflectiveOperationException | ClassCastException e) {
            throw new IOException("Cannot create class id " + classId, e);
        }
        // The version check runs before read, so a stream from another layout fails instead of
        // filling fields with misaligned bytes.
        if (s.getClassVersion() != version) {
            throw new IOException("Class id " + classId + ": version " + version
                    + " in stream, " + s.getClassVersion() + " expected");
        }
        s.read(this);
        return s;
    }

    /**
     * @return an ArrayList, or null
     */
    public List<? extends Streaming> readStreamingList() throws IOException {
        final int size = readInt();
        if (size < 0) return null;
        final ArrayList<Streaming> list = new ArrayList<>();
        // Elements may be null where a null object was written.
        for (int i = 0; i < size; i++) list.add(readStreaming());
        return list;
    }

    public Stack<? extends Streaming> readStreamingStack() throws IOException {
        final int size = readInt();
        if (size < 0) return null;
        final Stack<Streaming> stack = new Stack<>();
        // Elements are added in stream order, so the first one written, the bottom of the writer's
        // stack, ends up at the bottom again.
        for (int i = 0; i < size; i++) stack.add(readStreaming());
        return stack;
    }

    /**
     * A raw Map (Integer keys, Streaming values), so that callers may assign it to the map type
     * they wrote.
     */
    @SuppressWarnings("rawtypes")
    public Map readStreamingMap() throws IOException {
        final int size = readInt();
        if (size < 0) return null;
        // The result is a HashMap, so the writer's entry order is not kept.
        final Map<Integer, Streaming> map = new HashMap<>();
        for (int i = 0; i < size; i++) {
            final int key = readInt();
            map.put(key, readStreaming());
        }
        return map;
    }

    public int[] readIntArray() throws IOException {
        final int size = readInt();
        if (size < 0) return null;
        final int[] a = new int[size];
        for (int i = 0; i < size; i++) a[i] = readInt();
        return a;
    }

    public short[] readShortArray() throws IOException {
        final int size = readInt();
        if (size < 0) return null;
        final short[] a = new short[size];
        for (int i = 0; i < size; i++) a[i] = readShort();
        return a;
    }

    public byte[] readByteArray() throws IOException {
        final int size = readInt();
        if (size < 0) return null;
        final byte[] a = new byte[size];
        // readFully blocks until size bytes arrive and throws EOFException if the stream ends
        // first.
        readFully(a);
        return a;
    }

    public boolean[] readBooleanArray() throws IOException {
        final int size = readInt();
        if (size < 0) return null;
        final boolean[] a = new boolean[size];
        for (int i = 0; i < size; i++) a[i] = readBoolean();
        return a;
    }

    public BitSet readBitSet64() throws IOException {
        // The header byte is the writer's nbits; only its sign matters here, because the long
        // already holds the masked bits.
        if (readByte() < 0) return null;
        // For example, the long 5 gives a set with bits 0 and 2.
        return BitSet.valueOf(new long[] {readLong()});
    }

    /**
     * The layout is the size, then a UTF key and an int value for each entry; the string-boolean
     * map below differs only in its value type.
     */
    public Map<String, Integer> readStringIntMap() throws IOException {
        final int size = readInt();
        if (size < 0) return null;
        final Map<String, Integer> map = new HashMap<>();
        for (int i = 0; i < size; i++) {
            final String key = readUTF();
            map.put(key, readInt());
        }
        return map;
    }

    public Map<String, Boolean> readStringBoolMap() throws IOException {
        final int size = readInt();
        if (size < 0) return null;
        final Map<String, Boolean> map = new HashMap<>();
        for (int i = 0; i < size; i++) {
            final String key = readUTF();
            map.put(key, readBoolean());
        }
        return map;
    }
}

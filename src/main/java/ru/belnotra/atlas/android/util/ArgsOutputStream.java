package ru.belnotra.atlas.android.util;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.BitSet;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Binary output of {@link Streaming} objects and of the collections and arrays their fields use;
 * {@link ArgsInputStream} reads back what this writes.
 * An object is written as its class id, its class version, then its own fields. A null object is
 * the single id {@link #NULL_ID}; a null collection or array is the length -1.
 */
public class ArgsOutputStream extends DataOutputStream {

    /** Class id written for a null object; every real id is 0x00-0x7F (see {@link ClassIds}). */
    public static final byte NULL_ID = -1;

    public ArgsOutputStream(OutputStream out) {
        super(out);
    }

    public void writeStreaming(Streaming s) throws IOException {
        if (s == null) {
            writeByte(NULL_ID);
            return;
        }
        // Id, then version: the order readStreaming reads them in.
        writeByte(s.getClassId());
        writeByte(s.getClassVersion());
        s.write(this);
    }

    /**
     * Size, then each element as by {@link #writeStreaming}.
     */
    public void writeStreamingList(List<? extends Streaming> list) throws IOException {
        if (list == null) {
            // -1 marks null; the reader treats any negative size as null.
            writeInt(-1);
            return;
        }
        writeInt(list.size());
        for (Streaming s : list) {
            writeStreaming(s);
        }
    }

    /**
     * Same layout as a list, bottom of the stack first.
     */
    public void writeStreamingStack(Stack<? extends Streaming> stack) throws IOException {
        // Stack is a List, so its elements are written bottom first and read back in that order.
        writeStreamingList(stack);
    }

    /**
     * Size, then each entry as an int key and a {@link #writeStreaming} value.
     */
    public void writeStreamingMap(Map<Integer, ? extends Streaming> map) throws IOException {
        if (map == null) {
            writeInt(-1);
            return;
        }
        writeInt(map.size());
        for (Map.Entry<Integer, ? extends Streaming> e : map.entrySet()) {
            writeInt(e.getKey());
            writeStreaming(e.getValue());
        }
    }

    public void writeIntArray(int[] a) throws IOException {
        if (a == null) {
            writeInt(-1);
            return;
        }
        writeInt(a.length);
        for (int v : a) writeInt(v);
    }

    public void writeShortArray(short[] a) throws IOException {
        if (a == null) {
            writeInt(-1);
            return;
        }
        writeInt(a.length);
        for (short v : a) writeShort(v);
    }

    public void writeByteArray(byte[] a) throws IOException {
        if (a == null) {
            writeInt(-1);
            return;
        }
        writeInt(a.length);
        write(a);
    }

    public void writeBooleanArray(boolean[] a) throws IOException {
        if (a == null) {
            writeInt(-1);
            return;
        }
        writeInt(a.length);
        for (boolean v : a) writeBoolean(v);
    }

    /**
     * Writes bits 0 to nbits-1 (nbits at most 64) as the byte nbits and one long; bits from nbits
     * upward are dropped. A null set is the single byte -1.
     */
    public void writeBitSet64(BitSet bits, int nbits) throws IOException {
        // Checked before the null case, so a bad nbits throws even for a null set.
        if (nbits < 0 || nbits > 64) throw new IllegalArgumentException("nbits " + nbits);
        if (bits == null) {
            writeByte(-1);
            return;
        }
        long[] words = bits.toLongArray();
        // An empty set has no words. Bits from 64 up sit in later words and are never written.
        long word = words.length == 0 ? 0L : words[0];
        // Example: nbits 3 gives mask 0b111, so bit 5 is dropped. 64 is excluded because 1L << 64
        // is 1L in Java, which would mask everything away.
        if (nbits < 64) word &= (1L << nbits) - 1;
        writeByte(nbits);
        writeLong(word);
    }

    public void writeStringIntMap(Map<String, Integer> map) throws IOException {
        if (map == null) {
            writeInt(-1);
            return;
        }
        writeInt(map.size());
        for (Map.Entry<String, Integer> e : map.entrySet()) {
            writeUTF(e.getKey());
            writeInt(e.getValue());
        }
    }

    public void writeStringBoolMap(Map<String, Boolean> map) throws IOException {
        if (map == null) {
            writeInt(-1);
            return;
        }
        writeInt(map.size());
        for (Map.Entry<String, Boolean> e : map.entrySet()) {
            writeUTF(e.getKey());
            writeBoolean(e.getValue());
        }
    }
}

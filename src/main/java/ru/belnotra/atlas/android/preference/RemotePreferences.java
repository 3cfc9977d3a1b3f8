/*
 * Keeps preference values in one map keyed by preference key and carries it through the Streaming
 * interface. put fills the map, and the typed getters cast what is stored. write emits an entry
 * count, then for each entry its key, a one-byte type tag and the value. read clears the map and
 * rebuilds it from that same layout, so both methods must use the same tags in the same way.
 */
package ru.belnotra.atlas.android.preference;

import android.support.v4.util.ArrayMap;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;
import ru.belnotra.atlas.android.util.Streaming;

/**
 * A snapshot of preference values (the types SharedPreferences holds) that the host of a network
 * game sends to its clients, so that both sides play by the same rules. The getters behave like
 * SharedPreferences': the default when the key is absent, a ClassCastException for a value of
 * another type.
 */
public class RemotePreferences implements Streaming {

    /**
     * Each value is preceded by one of these tags, and read turns the tag back into the value
     * type, so renumbering a tag changes how a stream already written is decoded.
     */
    private static final byte BOOLEAN = 0;
    private static final byte INT = 1;
    private static final byte LONG = 2;
    private static final byte FLOAT = 3;
    private static final byte STRING = 4;
    private static final byte STRING_SET = 5;

    /**
     * put stores a null value as given, but write then finds no matching type and throws
     * IOException.
     */
    private final Map<String, Object> mValues = new ArrayMap<>();

    public void put(String key, Object value) {
        mValues.put(key, value);
    }

    public boolean getBoolean(String key, boolean defValue) {
        // A key that maps to null returns defValue, just as a key that is absent does.
        final Boolean v = (Boolean) mValues.get(key);
        return v != null ? v : defValue;
    }

    public int getInt(String key, int defValue) {
        final Integer v = (Integer) mValues.get(key);
        return v != null ? v : defValue;
    }

    public long getLong(String key, long defValue) {
        final Long v = (Long) mValues.get(key);
        return v != null ? v : defValue;
    }

    public String getString(String key, String defValue) {
        final String v = (String) mValues.get(key);
        return v != null ? v : defValue;
    }

    @Override
    public byte getClassVersion() {
        return 1;
    }

    @Override
    public byte getClassId() {
        return 0x71;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void write(ArgsOutputStream out) throws IOException {
        // The count comes first because read loops that many times; a count of zero or less gives
        // an empty map.
        out.writeInt(mValues.size());
        for (Map.Entry<String, Object> e : mValues.entrySet()) {
            out.writeUTF(e.getKey());
            final Object v = e.getValue();
            if (v instanceof Boolean) {
                // For example, "a"→true becomes writeUTF("a"), the byte 0, then
                // writeBoolean(true).
                out.writeByte(BOOLEAN);
                out.writeBoolean((Boolean) v);
            } else if (v instanceof Integer) {
                out.writeByte(INT);
                out.writeInt((Integer) v);
            } else if (v instanceof Long) {
                out.writeByte(LONG);
                out.writeLong((Long) v);
            } else if (v instanceof Float) {
                out.writeByte(FLOAT);
                out.writeFloat((Float) v);
            } else if (v instanceof String) {
                out.writeByte(STRING);
                out.writeUTF((String) v);
            } else if (v instanceof Set) {
                out.writeByte(STRING_SET);
                // Any Set is written as strings; an element that is not a String throws
                // ClassCastException after earlier bytes were already written.
                final Set<String> set = (Set<String>) v;
                out.writeInt(set.size());
                for (String s : set) out.writeUTF(s);
            } else {
                throw new IOException("Preference " + e.getKey() + ": unsupported value " + v);
            }
        }
    }

    @Override
    public void read(ArgsInputStream in) throws IOException {
        // Clearing first leaves a reused instance holding only what this stream carries.
        mValues.clear();
        for (int i = in.readInt(); i > 0; i--) {
            final String key = in.readUTF();
            final byte type = in.readByte();
            switch (type) {
            case BOOLEAN:
                mValues.put(key, in.readBoolean());
                break;
            case INT:
                mValues.put(key, in.readInt());
                break;
            case LONG:
                mValues.put(key, in.readLong());
                break;
            case FLOAT:
                mValues.put(key, in.readFloat());
                break;
            case STRING:
                mValues.put(key, in.readUTF());
                break;
            case STRING_SET:
                // Sets always come back as a HashSet, whatever Set type was written.
                final Set<String> set = new HashSet<>();
                for (int n = in.readInt(); n > 0; n--) set.add(in.readUTF());
                mValues.put(key, set);
                break;
            default:
                // Entries read before the unknown tag stay in mValues.
                throw new IOException("Preference " + key + ": unknown type " + type);
            }
        }
    }
}

package ru.belnotra.atlas.android.game;

import android.util.SparseArray;

import java.io.IOException;
import java.util.List;

import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;
import ru.belnotra.atlas.android.util.Streaming;

public class Billet implements Streaming {
    public static final byte serialVersionUID = 2;

    public static final int BILLET = -4;

    public static final int BILLET_BUTTON_POSITIVE = -1;
    public static final int BILLET_BUTTON_NEGATIVE = -2;
    public static final int BILLET_BUTTON_NEUTRAL = -3;

    /**
     * Индекс в массиве {@link #mValues}. Хранит поля для 
     * STREAMING типов данных. Индекс должен быть 
     * меньше {@link #LIST_STREAMING_VAL} {@code (< LIST_STREAMING_VAL)}.
     * Объект для такого index должен реализовать интерфейс 
     * {@link Streaming}.
     */
    public static final int STREAMING_VAL = 0;

    /**
     * Индекс в массиве {@link #mValues}. Хранит поля для 
     * LIST (List) типов данных. Стартовой точкой является 
     * {@link #LIST_STREAMING_START_INDEX}. Индекс должен быть не меньше
     * {@link #LIST_STREAMING_VAL} и меньше {@link #INT_VAL} 
     * {@code [LIST_STREAMING_VAL, INT_VAL)}. Объект для такого index
     * должен быть списком {@link List} объектов {@link Streaming}.
     */
    public static final int LIST_STREAMING_VAL = 10;

    /**
     * Индекс в массиве {@link #mValues}. Хранит поля для PRIMITIVE
     * (int) типов данных. Стартовой точкой является 
     * {@link #INT_START_INDEX}. Индекс должен быть не меньше {@link #INT_VAL}
     * {@code (>= INT_VAL)}. 
     * Объект для такого index должен быть Integer. Объект не может быть null.
     */
    public static final int INT_VAL = 20;

    private static final int INT_START_INDEX = INT_VAL;
    private static final int LIST_STREAMING_START_INDEX = LIST_STREAMING_VAL;


    /**
     * Keys fall into three bands that decide the value type: below 10 a Streaming, 10 to 19 a list
     * of Streaming, 20 and up an Integer. write() and read() pick the format by the key alone.
     */
    private SparseArray<Object> mValues = new SparseArray<Object>(5);

    public int phaseId;


    public Billet() {}
    
    public Billet(int billetId) {
        phaseId = billetId;
    }

    /**
     * Unboxes the stored value, so a missing key or a non-Integer value throws.
     */
    public int getInt(int key) {
        return (Integer) mValues.get(key);
    }

    public Object get(int key) {
        return mValues.get(key);
    }

    public Billet put(int key, int val) {
        mValues.put(key, val);
        
        return this;
    }
    
    public Billet put(int key, List<? extends Streaming> list) {
        mValues.put(key, list);
        
        return this;
    }
    
    public Billet put(int key, Streaming streaming) {
        mValues.put(key, streaming);
        
        return this;
    }
    
    @Override
    public String toString() {
        return String.valueOf(phaseId);
    }

    @Override
    public void write(ArgsOutputStream out) throws IOException {
        // phaseId and the entry count are written as single bytes, and read() reads them as signed
        // bytes; values outside the byte range do not come back the same.
        out.writeByte(phaseId);
        out.writeByte(mValues.size());
        
        try {
            for (int i=0; i<mValues.size(); i++) {
                int index = mValues.keyAt(i);

                // Each key is written as one byte, so keys must fit in a byte to be read back into
                // the same band.
                out.writeByte(index);
                
                if (index < LIST_STREAMING_START_INDEX) {
                    out.writeStreaming((Streaming) mValues.get(index));
                } else if (index < INT_START_INDEX) {
                    out.writeStreamingList((List<Streaming>) mValues.get(index));
                } else {
                    out.writeInt((Integer) mValues.get(index));
                }
            }
        } catch (Throwable t) {
            // A value whose type does not match its key band fails the cast, and the error is
            // surfaced as an IOException.
            throw new IOException(t);
        }
    }

    @Override
    public void read(ArgsInputStream in) throws IOException {
        phaseId = in.readByte();
        
        byte len = in.readByte();
        
        // The count is a signed byte; a count written as 128 or more reads back negative and no
        // entries are read.
        for (int i=0; i<len; i++) {
            byte index = in.readByte();
            
            if (index < LIST_STREAMING_START_INDEX) {
                mValues.put(index, in.readStreaming());
            } else if (index < INT_START_INDEX) {
                mValues.put(index, in.readStreamingList());
            } else {
                mValues.put(index, in.readInt());
            }
        }
    }

    @Override
    public byte getClassId() {
        return 1;
    }

    @Override
    public byte getClassVersion() {
        return serialVersionUID;
    }
}

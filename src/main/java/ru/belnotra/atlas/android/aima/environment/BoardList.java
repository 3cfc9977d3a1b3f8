/*
 * Presents one column of a shared byte board as a List of Integer, so the NumericList card helpers
 * can read and write its cells in place. init keeps the caller's array and a column; get, set and
 * the iterator address mBoard at getColumnStartIndex() plus the row, with the offset supplied by
 * the subclass.
 */
package ru.belnotra.atlas.android.aima.environment;

import android.support.annotation.NonNull;

import java.util.Arrays;
import java.util.Iterator;

public abstract class BoardList extends NumericList
{
    public static final int MAX_PLAYERS = 3;


    private byte[] mBoard;

    public void init(byte[] board, int col)
    {
        mBoard = board;
        setColumn(col);
    }

    @Override
    public Integer get(int index)
    {
        final int columnStartIndex = getColumnStartIndex();
        return (int) mBoard[columnStartIndex + index];
    }

    @NonNull
    @Override
    public Iterator<Integer> iterator()
    {
        return new ColumnIterator();
    }

    @Override
    public Integer set(int index, Integer element)
    {
        final int size = size();
        if (index >= size || index < 0)
            throw new ArrayIndexOutOfBoundsException("Size: " + size + " row: " + index + " column: " + getColumn() + "\n board: " + Arrays.toString(mBoard));
        int elem = element;

        final int startColumnIndex = getColumnStartIndex();

        final int i = startColumnIndex + index;
        final byte prev = mBoard[i];
        // Values are narrowed to a byte, so only -128 to 127 round-trip; -1 (EMPTY) reads back as
        // -1 because the byte is sign-extended on the way out.
        mBoard[i] = (byte) elem;
        return (int) prev;
    }

    private class ColumnIterator implements Iterator<Integer>
    {
        /**
         * Start and end are fixed when the iterator is made, so a later setColumn does not move
         * it.
         */
        int index = getColumnStartIndex();
        int endIndex = index + size();

        @Override
        public boolean hasNext()
        {
            return index < endIndex;
        }

        @Override
        public Integer next()
        {
            int pack = mBoard[index];
            index++;
            return pack;
        }

        @Override
        public void remove()
        {

        }
    }
}

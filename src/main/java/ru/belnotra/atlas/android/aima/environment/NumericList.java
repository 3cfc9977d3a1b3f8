/*
 * Gives a column of a flat card store a java.util.List face, plus static helpers that count or
 * find card codes in such lists. A slot holding -1 (EMPTY) is free; other values are pack codes
 * decoded through Pack and UCard. Instance methods act on whichever column mCol names, so
 * setColumn, get(column, row) and getPack(NumericList, ...) all move that shared cursor, and
 * store/restore keep a stack to bring it back. Writes here fill or blank slots rather than
 * shifting the size.
 */
package ru.belnotra.atlas.android.aima.environment;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;

public abstract class NumericList implements List<Integer>
{
    private static final String TAG = "NumericList";
    private static final byte EMPTY = -1;

    /**
     * Counts entries whose card part is 0 to 51, so -1 and codes of 52 or more are left out; the
     * List overloads below count every non-EMPTY slot instead.
     */
    public static int calculateCard(@NonNull int[] data)
    {
        int count = 0;
        for (int pack : data)
        {
            int card = Pack.getCard(pack);
            if (card >= 0 && card <= 51)
                count++;
        }
        return count;
    }

    public static int calculateSuit(List<Integer> board, int suit)
    {
        return calculateCard(board, -1, suit);
    }

    public static int calculateCard(List<Integer> board)
    {
        return calculateCard(board, -1, -1);
    }


    public static int calculateValue(List<Integer> board, int value)
    {
        return calculateCard(board, value, -1);
    }

    /**
     * A value or suit of -1 is a wildcard; value is first reduced modulo 13, so 14 matches 1,
     * while -1 % 13 stays -1 in Java and keeps the wildcard. One of four loops is chosen so each
     * slot runs only the tests it needs.
     */
    public static int calculateCard(List<Integer> board, int value, int suit)
    {
        value = value % 13;
        final int size = board.size();
        int count = 0;
        if (value == -1 && suit == -1)
        {
            for (int i = 0; i < size; i++)
            {
                int pack = board.get(i);
                if (pack != EMPTY)
                    count++;
            }
        }
        else if (value == -1)
        {
            for (int i = 0; i < size; i++)
            {
                int pack = board.get(i);
                if (pack != EMPTY && UCard.getSuit(Pack.getCard(pack)) == suit)
                    count++;
            }
        }
        else if (suit == -1)
        {
            for (int i = 0; i < size; i++)
            {
                int pack = board.get(i);
                if (pack != EMPTY && UCard.getValue(Pack.getCard(pack)) == value)
                    count++;
            }
        }
        else
        {
            for (int i = 0; i < size; i++)
            {
                int pack = board.get(i);
                if (pack != EMPTY)
                {
                    int card = Pack.getCard(pack);
                    if (UCard.getValue(card) == value && UCard.getSuit(card) == suit)
                        count++;
                }
            }
        }
        return count;
    }

    public static boolean containsCard(List<Integer> board, int value, int suit)
    {
        return getPack(board, value, suit) != -1;
    }

    public static boolean containsCard(NumericList board, int row, int col, int value, int suit)
    {
        return getPack(board, row, col, value, suit) != -1;
    }

    /**
     * The first bound is the number of columns visited through setColumn, the second the number of
     * slots read in each. The board is left on the column where the search stopped, so wrap the
     * call in store/restore if the cursor matters.
     */
    public static int getPack(NumericList board, int row, int col, int value, int suit)
    {
        value = value % 13;
        for (int i = 0; i < row; i++)
        {
            board.setColumn(i);
            for (int j = 0; j < col; j++)
            {
                int pack = board.get(j);
                if (pack != EMPTY)
                {
                    int card = Pack.getCard(pack);
                    if ((value == -1 || UCard.getValue(card) == value) && (suit == -1 || UCard.getSuit(card) == suit))
                        return pack;
                }
            }
        }
        return EMPTY;
    }

    /**
     * Each card is searched separately, so a single pack can satisfy both patterns when they
     * overlap.
     */
    public static boolean containsCards(List<Integer> board, int value1, int suit1, int value2, int suit2)
    {
        return getPack(board, value1, suit1) != -1 && getPack(board, value2, suit2) != -1;
    }

    public static boolean containsCards(int[] data, int value1, int suit1, int value2, int suit2)
    {
        return getPack(data, value1, suit1) != -1 && getPack(data, value2, suit2) != -1;
    }

    /**
     * The second search runs only when the first finds nothing.
     */
    public static boolean containsORCards(List<Integer> board, int value1, int suit1, int value2, int suit2)
    {
        return getPack(board, value1, suit1) != -1 || getPack(board, value2, suit2) != -1;
    }

    public static boolean containsSuit(List<Integer> board, int suit)
    {
        return getPack(board, -1, suit) != -1;
    }

    /**
     * Copies the non-EMPTY codes in order, clears the list, then re-adds them. On a plain list
     * this drops the -1 entries; on a PackList, whose clear blanks the column, add refills from
     * the first free slot, so the cards end up packed at the front in their old order.
     */
    public static void removeToVoids(List<Integer> board)
    {
        List<Integer> remove = new ArrayList<Integer>();
        int size = board.size();
        for (int i = 0; i < size; i++)
        {
            int pack = board.get(i);
            if (pack != EMPTY)
                remove.add(pack);
        }
        board.clear();
        board.addAll(remove);
    }

    /**
     * Returns the first non-EMPTY code in list order that matches, or -1. Example: value 0 with
     * suit -1 finds the first card whose UCard value is 0.
     */
    public static int getPack(List<Integer> board, int value, int suit)
    {
        value = value % 13;
        int size = board.size();
        for (int i = 0; i < size; i++)
        {
            int pack = board.get(i);
            if (pack != EMPTY)
            {
                int card = Pack.getCard(pack);
                if ((value == -1 || UCard.getValue(card) == value) && (suit == -1 || UCard.getSuit(card) == suit))
                    return pack;
            }
        }
        return -1;
    }

    public static int getPack(int[] data, int value, int suit)
    {
        value = value % 13;
        for (int pack : data)
        {
            if (pack != EMPTY)
            {
                int card = Pack.getCard(pack);
                if ((value == -1 || UCard.getValue(card) == value) && (suit == -1 || UCard.getSuit(card) == suit))
                    return pack;
            }
        }
        return -1;
    }

    /**
     * Matches on getCardNDeck, the card plus its deck bits, so the same card from another deck is
     * not found.
     */
    public static int indexOfCard(List<Integer> board, int cardInDeck)
    {
        int size = board.size();
        for (int i = 0; i < size; i++)
        {
            int pack = board.get(i);
            if (pack != EMPTY && Pack.getCardNDeck(pack) == cardInDeck)
                return i;
        }
        return -1;
    }

    /**
     * Current column, read by every instance method and changed by setColumn, get(column, row) and
     * restore.
     */
    protected int mCol;

    /**
     * Calls must pair up: restore on an empty stack only logs a warning and keeps mCol.
     */
    private Stack<Integer> mStoreCols = new Stack<Integer>();

    public NumericList setColumn(int col)
    {
        mCol = col;
        return this;
    }

    public int getColumn()
    {
        return mCol;
    }

    /**
     * Row r of the current column lives at this offset plus r.
     */
    protected abstract int getColumnStartIndex();

    /**
     * Leaves mCol at column, so later single-argument calls read that column too.
     */
    public int get(int column, int row)
    {
        this.mCol = column;
        return get(row);
    }

    public void store()
    {
        mStoreCols.push(mCol);
    }

    public void restore()
    {
        if (mStoreCols.empty())
            Log.w(TAG, "restore without call store");
        else mCol = mStoreCols.pop();
    }

    @Override
    public Integer get(int row)
    {
        return null;
    }

    @Override
    public Integer set(int row, Integer element)
    {
        return null;
    };


    /**
     * Works from the back so that no slot is read after it has been overwritten; the old last
     * value is overwritten, not moved. Example: [a,b,c,d] with add(1,x) gives [a,x,b,c].
     */
    @Override
    public void add(int index, Integer element)
    {
        final int size = size();
        Integer obj;
        for (int i = size - 1; i > index; i--)
        {
            obj = get(i - 1);
            set(i, obj);
        }
        set(index, element);
    }

    /**
     * Fills only the first EMPTY slot, and the result is true whether or not a slot was free;
     * set(Integer) below reports the index, or -1 when the column is full.
     */
    @Override
    public boolean add(Integer object)
    {
        final int size = size();
        for (int i = 0; i < size; i++)
        {
            int obj = get(i);
            if (obj == EMPTY)
            {
                set(i, object);
                break;
            }
        }
        return true;
    }

    public int set(Integer object)
    {
        final int size = size();
        for (int i = 0; i < size; i++)
        {
            int obj = get(i);
            if (obj == EMPTY)
            {
                set(i, object);
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean addAll(int index, Collection<? extends Integer> c)
    {

        return false;
    }

    /**
     * The result only tells whether c had elements.
     */
    @Override
    public boolean addAll(Collection<? extends Integer> c)
    {
        for (int elem : c)
            add(elem);
        return c.size() > 0;
    }

    @Override
    public void clear()
    {

    };

    @Override
    public boolean contains(Object object)
    {
        return false;
    }

    @Override
    public boolean containsAll(Collection<?> c)
    {
        return false;
    }

    /**
     * EMPTY slots are skipped, so indexOf(-1) returns -1.
     */
    @Override
    public int indexOf(Object object)
    {
        int size = size();
        for (int i = 0; i < size; i++)
        {
            Integer obj = get(i);
            if (obj != EMPTY && object.equals(obj))
                return i;
        }
        return -1;
    }

    @Override
    public boolean isEmpty()
    {
        return calculateCard(this) == 0;
    }

    @NonNull
    @Override
    public Iterator<Integer> iterator()
    {
        return null;
    }

    @Override
    public int lastIndexOf(Object object)
    {
        return 0;
    }

    @NonNull
    @Override
    public ListIterator<Integer> listIterator()
    {
        return null;
    }

    @NonNull
    @Override
    public ListIterator<Integer> listIterator(int index)
    {
        return null;
    }

    /**
     * Blanks the slot with -1 instead of shifting later elements, and returns the old code.
     */
    @Override
    public Integer remove(int row)
    {
        int prev = get(row);
        set(row, -1);
        return prev;
    }

    /**
     * Blanks only the first equal slot; the size stays the same.
     */
    @Override
    public boolean remove(Object object)
    {
        int size = size();
        for (int i = 0; i < size; i++)
            if (object.equals(get(i)))
            {
                set(i, -1);
                return true;
            }
        return false;
    }

    @Override
    public boolean removeAll(Collection<?> c)
    {
        return false;
    }

    @Override
    public boolean retainAll(Collection<?> c)
    {
        return false;
    }

    @Override
    public int size()
    {
        return 0;
    }

    /**
     * Copies the range into a new ArrayList, so writes to the result do not reach the column.
     */
    @NonNull
    @Override
    public List<Integer> subList(int fromIndex, int toIndex)
    {
        List<Integer> subList = new ArrayList<Integer>();
        while (fromIndex < toIndex)
        {
            subList.add(get(fromIndex));
            fromIndex++;
        }
        return subList;
    }

    @NonNull
    @Override
    public Object[] toArray()
    {
        Object[] array = new Object[size()];
        for (int i = 0; i < array.length; i++)
            array[i] = get(i);
        return array;
    }

    @NonNull
    @Override
    public <T> T[] toArray(T[] a)
    {
        return null;
    }
}

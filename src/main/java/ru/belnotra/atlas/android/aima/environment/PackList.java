/*
 * Backs the NumericList column view with an int array and caches, per column, how many of its
 * slots are non-EMPTY. Each write path deletes the cache entries for the current column and for
 * key -1, and getPackCount refills an entry on demand with calculateCard. init and store/restore
 * can swap the backing array; whenever the array actually changes, the whole cache is cleared,
 * because counts from one array do not apply to another.
 */
package ru.belnotra.atlas.android.aima.environment;

import android.support.annotation.NonNull;
import android.util.Log;
import android.util.SparseIntArray;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Stack;

public abstract class PackList extends NumericList
{
    private static final String TAG = "PackList";

    /**
     * Maps a column number to its count of non-EMPTY slots; a missing key means the count is
     * unknown.
     */
    private SparseIntArray packCounts;
    /**
     * Saved arrays, pushed and popped in step with the column stack in NumericList.
     */
    private Stack<int[]> mStorePacks;

    private int[] mPacks;

    public PackList()
    {
        packCounts = new SparseIntArray();
        mStorePacks = new Stack<int[]>();
    }

    /**
     * Returns the live array; writing into it directly bypasses the count cache.
     */
    public int[] getPacks()
    {
        return mPacks;
    }

    /**
     * Passing the same array again keeps the cached counts.
     */
    public void init(int[] data, int column)
    {
        if (data != mPacks)
            packCounts.clear();
        mPacks = data;
        setColumn(column);
    }

    @Override
    public void store()
    {
        super.store();
        mStorePacks.push(mPacks);
    }

    /**
     * super.restore pops the column first, then the array is popped here; the two stacks stay
     * paired only while store and restore are called in pairs.
     */
    @Override
    public void restore()
    {
        super.restore();
        if (mStorePacks.empty())
            Log.w(TAG, "restore without call store");
        else
        {
            final int[] packs = mStorePacks.pop();
            if (packs != mPacks)
                packCounts.clear();
            mPacks = packs;
        }
    }

    public abstract int columnSize();

    public abstract int getColumnName();

    @Override
    public Integer get(int row)
    {
        final int columnStartIndex = getColumnStartIndex();
        return mPacks[columnStartIndex + row];
    }

    @NonNull
    @Override
    public Iterator<Integer> iterator()
    {
        return new ColumnIterator();
    }

    @NonNull
    @Override
    public ListIterator<Integer> listIterator()
    {
        return new ColumnListIterator();
    }

    @Override
    public void add(int index, Integer element)
    {
        super.add(index, element);

        packCounts.delete(mCol);
        packCounts.delete(-1);
    }

    @Override
    public boolean add(Integer object)
    {
        packCounts.delete(mCol);
        packCounts.delete(-1);
        return super.add(object);
    }

    @Override
    public int set(Integer object)
    {
        packCounts.delete(mCol);
        packCounts.delete(-1);
        return super.set(object);
    }

    @Override
    public boolean addAll(int index, Collection<? extends Integer> c)
    {
        packCounts.delete(mCol);
        packCounts.delete(-1);
        return super.addAll(index, c);
    }

    @Override
    public boolean addAll(Collection<? extends Integer> c)
    {
        packCounts.delete(mCol);
        packCounts.delete(-1);
        return super.addAll(c);
    }

    @Override
    public Integer remove(int row)
    {
        packCounts.delete(mCol);
        packCounts.delete(-1);
        return super.remove(row);
    }

    @Override
    public boolean remove(Object object)
    {
        packCounts.delete(mCol);
        packCounts.delete(-1);
        return super.remove(object);
    }

    @Override
    public boolean removeAll(Collection<?> c)
    {
        packCounts.delete(mCol);
        packCounts.delete(-1);
        return super.removeAll(c);
    }

    @Override
    public boolean retainAll(Collection<?> c)
    {
        packCounts.delete(mCol);
        packCounts.delete(-1);
        return super.retainAll(c);
    }

    @Override
    public boolean isEmpty()
    {
        return getPackCount() == 0;
    }

    /**
     * The element is unboxed when stored, so a null element throws NullPointerException; the cache
     * entries are dropped before the write.
     */
    @Override
    public Integer set(int row, Integer element)
    {
        if (row >= size() || row < 0)
            throw new ArrayIndexOutOfBoundsException();

        packCounts.delete(mCol);
        packCounts.delete(-1);
        final int startColumnIndex = getColumnStartIndex();

        final int i = startColumnIndex + row;
        final int prev = mPacks[i];
        mPacks[i] = element;
        return prev;
    }

    /**
     * Records a count of 0 directly rather than deleting the entry, so the next getPackCount needs
     * no scan.
     */
    @Override
    public void clear()
    {
        final int startColumnIndex = getColumnStartIndex();
        int endColumnIndex = startColumnIndex + size();

        Arrays.fill(mPacks, startColumnIndex, endColumnIndex, -1);
        packCounts.put(mCol, 0);
        packCounts.delete(-1);
    }

    /**
     * SparseIntArray returns the default -1 for a missing key, which marks a miss. Example: the
     * column [5, -1, 17] scans to 2, which stays stored under mCol until the next write.
     */
    public int getPackCount()
    {
        int count = packCounts.get(mCol, -1);
        if (count == -1)
        {
            count = calculateCard(this);
            packCounts.put(mCol, count);
        }
        return count;
    }

    /**
     * Walks the array positions of the column that was current at creation, reading only, so the
     * cache is not touched.
     */
    private class ColumnIterator implements Iterator<Integer>
    {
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
            int pack = mPacks[index];
            index++;
            return pack;
        }

        @Override
        public void remove()
        {

        }
    }

    /**
     * objectIndex holds the array position last returned by next or previous; remove and set write
     * there.
     */
    private class ColumnListIterator implements ListIterator<Integer>
    {
        int nextIndex = getColumnStartIndex();
        /**
         * Tracks how many steps were taken, not an array position.
         */
        int prevIndex = -1;
        int objectIndex;
        int endIndex = nextIndex + size();

        @Override
        public void add(Integer object) { }

        @Override
        public boolean hasNext()
        {
            return nextIndex < endIndex;
        }

        @Override
        public boolean hasPrevious()
        {
            return false;
        }

        @Override
        public Integer next()
        {
            objectIndex = nextIndex;

            final int pack = mPacks[objectIndex];

            nextIndex++;
            prevIndex++;

            return pack;
        }

        /**
         * This is an array position, not a list index: with the column starting at 10, one next()
         * makes this 11 while previousIndex() gives 0.
         */
        @Override
        public int nextIndex()
        {
            return nextIndex;
        }

        @Override
        public Integer previous()
        {
            objectIndex = nextIndex - 1;

            final int pack = mPacks[objectIndex];

            nextIndex--;
            prevIndex--;

            return pack;
        }

        @Override
        public int previousIndex()
        {
            return prevIndex;
        }

        @Override
        public void remove()
        {
            // Writes EMPTY and drops the cached count.
            packCounts.delete(mCol);
            packCounts.delete(-1);
            mPacks[objectIndex] = -1;
        }

        @Override
        public void set(Integer object)
        {
            packCounts.delete(mCol);
            packCounts.delete(-1);
            mPacks[objectIndex] = object;
        }
    };

    /**
     * Narrows the return type so that chained calls keep the PackList methods.
     */
    @Override
    public PackList setColumn(int col)
    {
        super.setColumn(col);
        return this;
    }
}

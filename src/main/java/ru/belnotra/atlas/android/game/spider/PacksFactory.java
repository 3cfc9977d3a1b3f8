/*
 * Maps the flat packs array onto column, home and deck views by index arithmetic. Each getter
 * keeps one cached PackList per kind and rebinds it to the given array and column on every call,
 * so a view returned earlier is retargeted by the next call of the same kind. release drops the
 * cache, and the next getter builds new instances. getPackList picks the view from a name code (6
 * columns, 5 home, 2 deck) that matches each view's getColumnName, and returns null for any other
 * code.
 */
package ru.belnotra.atlas.android.game.spider;

import ru.belnotra.atlas.android.aima.environment.PackList;

/**
 * Раскладка массива packs: колонки 0-649 (10 x 65), дом 650-753 (8 x 13), дека 754-857.
 */
public final class PacksFactory {

    public static final int MAX_COLUMN = 10;
    public static final int MAX_HOME = 8;

    public static final int MAX_COLUMN_ROWS = 65;
    public static final int MAX_DECK_ROWS = 104;
    public static final int MAX_HOME_ROWS = 13;

    /**
     * 10 x 65 + 8 x 13 + 104 = 858 slots; GameSpace sizes its packs array with this value.
     */
    public static final int PACKS_SIZE = MAX_COLUMN * MAX_COLUMN_ROWS + MAX_HOME * MAX_HOME_ROWS + MAX_DECK_ROWS;

    private static PackList sColumnList;
    private static PackList sHomeList;
    private static PackList sDeckList;

    public static void release() {
        sColumnList = null;
        sHomeList = null;
        sDeckList = null;
    }

    public static PackList getPackList(int[] packs, int col, int name) {
        switch(name) {
            case 6:
                return getColumnList(packs, col);
            case 2:
                return getDeckList(packs);
            case 5:
                return getHomeList(packs, col);
        }
        return null;
    }

    public static PackList getColumnList(int[] packs, int col) {
        if(sColumnList == null) {
            sColumnList = new ColumnsColumn();
        }
        sColumnList.init(packs, col);
        return sColumnList;
    }

    public static PackList getColumnList(int[] packs) {
        return getColumnList(packs, 0);
    }

    public static PackList getHomeList(int[] packs, int col) {
        if(sHomeList == null) {
            sHomeList = new HomeColumn();
        }
        sHomeList.init(packs, col);
        return sHomeList;
    }

    public static PackList getHomeList(int[] packs) {
        return getHomeList(packs, 0);
    }

    public static PackList getDeckList(int[] packs) {
        if(sDeckList == null) {
            sDeckList = new DeckColumn();
        }
        // The deck is a single column, so it is always bound to column 0.
        sDeckList.init(packs, 0);
        return sDeckList;
    }

    private static final class DeckColumn extends PackList {

        /**
         * 650 + 104 = 754, the first slot after the columns and the home region.
         */
        public static final int DECK_START_INDEX = MAX_HOME_ROWS * MAX_HOME + MAX_COLUMN_ROWS * MAX_COLUMN;

        @Override
        public int size() {
            return MAX_DECK_ROWS;
        }

        @Override
        protected int getColumnStartIndex() {
            return DECK_START_INDEX;
        }

        @Override
        public int columnSize() {
            return 1;
        }

        @Override
        public int getColumnName() {
            return 2;
        }

    }

    private static final class HomeColumn extends PackList {

        public static final int HOME_START_INDEX = MAX_COLUMN_ROWS * MAX_COLUMN;

        @Override
        public int size() {
            // MAX_DECK_ROWS is 104, equal to 8 x 13, so a negative column spans the whole home
            // region; any other column covers one pile of 13.
            return mCol < 0 ? MAX_DECK_ROWS : MAX_HOME_ROWS;
        }

        @Override
        protected int getColumnStartIndex() {
            // Example: column 3 starts at 3 x 13 + 650 = 689 and covers slots 689 to 701.
            return mCol < 0 ? HOME_START_INDEX : mCol * MAX_HOME_ROWS + HOME_START_INDEX;
        }

        @Override
        public int columnSize() {
            return MAX_HOME;
        }

        @Override
        public int getColumnName() {
            return 5;
        }

    }

    private static final class ColumnsColumn extends PackList {

        @Override
        public int size() {
            // A negative column spans all 650 column slots from index 0; column 4 starts at 4 x 65
            // = 260 and covers 65 slots.
            return mCol < 0 ? HomeColumn.HOME_START_INDEX : MAX_COLUMN_ROWS;
        }

        @Override
        protected int getColumnStartIndex() {
            return mCol < 0 ? 0 : mCol * MAX_COLUMN_ROWS;
        }

        @Override
        public int columnSize() {
            return MAX_COLUMN;
        }

        @Override
        public int getColumnName() {
            return 6;
        }

    }

}

/*
 * Maps one int array of packs into two areas: a player area of 3 columns × 12 rows at indices 0 to
 * 35, then a move area of 4 columns × 9 rows from index 36, 72 slots in all. Each area is read
 * through one shared PackList that each get call re-points at the given array and column, so a
 * list obtained earlier follows the next call of the same kind; release drops both.
 */
package ru.belnotra.atlas.android.game.nine;

import ru.belnotra.atlas.android.aima.environment.PackList;

public class PacksFactory {
    public static final int MAX_PLAYER_ROWS = 12;
    public static final int MAX_MOVES_ROWS = 9;

    public static final int MAX_PLAYER = 3;
    public static final int MAX_MOVE = 4;

    public static final int PACKS_SIZE = MAX_PLAYER_ROWS * MAX_PLAYER + MAX_MOVES_ROWS * MAX_MOVE;

    private static PackList sPlayerList;
    private static PackList sMoveList;

    public static void release() {
        sMoveList = null;
        sPlayerList = null;
    }

    /**
     * h picks the area, matching the column names 0 and 1 that the lists report; any other value
     * returns null.
     */
    public static PackList getPackList(int[] p, int c, int h) {

        switch(h) {
            case 0: return getPlayerList(p, c);
            case 1: return getMoveList(p, c);
            default: return null;
        }
    }


    private static class PlayerColumn extends PackList {

        @Override
        public int getColumnName() {
            return 0;
        }

        @Override
        public int columnSize() {
            return MAX_PLAYER;
        }

        @Override
        public int size() {
            return MAX_PLAYER_ROWS;
        }

        @Override
        protected int getColumnStartIndex() {
            // Player column c starts at 12·c, e.g. column 2 at 24.
            return MAX_PLAYER_ROWS * mCol;
        }
    }

    private static class MovesColumn extends PackList {
        /**
         * Equals 36, the offset where the move area begins.
         */
        public static final int COLUMN_START_INDEX = MAX_MOVES_ROWS * MAX_MOVE;

        @Override
        public int getColumnName() {
            return 1;
        }

        @Override
        public int columnSize() {
            return MAX_MOVE;
        }

        @Override
        public int size() {
            // A negative column stands for the whole move area: 36 slots from index 36.
            return (mCol < 0) ? COLUMN_START_INDEX : MAX_MOVES_ROWS;
        }

        @Override
        protected int getColumnStartIndex() {
            // Move column c starts at 36 + 9·c, e.g. column 2 at 54.
            return (mCol < 0) ? COLUMN_START_INDEX : (MAX_MOVES_ROWS * mCol + COLUMN_START_INDEX);
        }
    }

    public static PackList getMoveList(int[] packs, int column) {
        if(sMoveList == null)
            sMoveList = new MovesColumn();

        sMoveList.init(packs, column);

        return sMoveList;
    }

    public static PackList getMoveList(int[] packs) {
        return getMoveList(packs, 0);
    }

    public static PackList getPlayerList(int[] packs, int column) {
        if(sPlayerList == null)
            sPlayerList = new PlayerColumn();

        sPlayerList.init(packs, column);

        return sPlayerList;
    }

    public static PackList getPlayerList(int[] packs) {
        return getPlayerList(packs, 0);
    }
}

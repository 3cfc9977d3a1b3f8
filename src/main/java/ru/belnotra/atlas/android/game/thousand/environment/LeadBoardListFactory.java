package ru.belnotra.atlas.android.game.thousand.environment;

import ru.belnotra.atlas.android.aima.environment.BoardList;

/**
 * Представления доски поиска розыгрыша (BOARD_SIZE байт), игроки относительно ходящего (0):
 * видимые карты колонки 0 (своя рука, 0..7), колонок 1 и 2 (карты, показанные соперникам,
 * 8..10 и 11..13), общий пул невидимых карт соперников (14..29) и взятки по 8 строк на игрока
 * (30..53). Каждый геттер переинициализирует одно общее представление своего вида.
 */
public class LeadBoardListFactory {

    public static final int MAX_CARDS = 8;
    public static final int MAX_VISIBLE_CARDS_PLAYER_1_2 = 3;
    public static final int MAX_INVISIBLE_CARDS = 2 * MAX_CARDS;
    /** Колонка, под которой getCardsList отдаёт пул невидимых карт. */
    public static final int PLAYER_X = 3;

    /**
     * 8 + 2 * 3 = 14: the pool comes right after the three visible columns.
     */
    private static final int INVISIBLE_START_INDEX = MAX_CARDS + 2 * MAX_VISIBLE_CARDS_PLAYER_1_2;
    /**
     * 14 + 16 = 30.
     */
    private static final int TRICK_START_INDEX = INVISIBLE_START_INDEX + MAX_INVISIBLE_CARDS;

    /**
     * 30 + 3 * 8 = 54 bytes.
     */
    public static final int BOARD_SIZE = TRICK_START_INDEX + 3 * MAX_CARDS;

    /**
     * Because each getter returns the same instance, two views of one kind cannot be held at once.
     * Read a view before asking for the next one.
     */
    private static BoardList sVisibleList;
    private static BoardList sInvisibleList;
    private static BoardList sTrickList;

    public static BoardList getTrickList(byte[] board, int column) {
        if (sTrickList == null) {
            sTrickList = new TrickColumn();
        }
        sTrickList.init(board, column);
        return sTrickList;
    }

    public static BoardList getTrickList(byte[] board) {
        return getTrickList(board, 0);
    }

    public static BoardList getVisibleList(byte[] board, int column) {
        if (sVisibleList == null) {
            sVisibleList = new VisibleColumn();
        }
        sVisibleList.init(board, column);
        return sVisibleList;
    }

    public static BoardList getVisibleList(byte[] board) {
        return getVisibleList(board, 0);
    }

    /**
     * Колонка 0 (свой игрок) пула не имеет, колонки 1 и 2 видят один общий пул.
     */
    public static BoardList getInvisibleList(byte[] board, int column) {
        if (sInvisibleList == null) {
            sInvisibleList = new InvisibleColumn();
        }
        sInvisibleList.init(board, column);
        return sInvisibleList;
    }

    public static BoardList getInvisibleList(byte[] board) {
        return getInvisibleList(board, 0);
    }

    /**
     * Колонка PLAYER_X - пул невидимых карт, любая другая - видимые карты игрока.
     */
    public static BoardList getCardsList(byte[] board, int column) {
        if (column == PLAYER_X) {
            return getInvisibleList(board, PLAYER_X);
        }
        return getVisibleList(board, column);
    }

    private static class TrickColumn extends BoardList {

        @Override
        protected int getColumnStartIndex() {
            // Column c covers bytes 30 + 8c onwards. For example, column 2 covers 46..53, and the
            // row is the trick number.
            return TRICK_START_INDEX + mCol * MAX_CARDS;
        }

        @Override
        public int size() {
            return MAX_CARDS;
        }
    }

    private static class VisibleColumn extends BoardList {

        @Override
        public int size() {
            return mCol == 0 ? MAX_CARDS : MAX_VISIBLE_CARDS_PLAYER_1_2;
        }

        @Override
        protected int getColumnStartIndex() {
            // Column 1 starts at byte 8 and column 2 at byte 11.
            return mCol == 0 ? 0 : MAX_CARDS + (mCol - 1) * MAX_VISIBLE_CARDS_PLAYER_1_2;
        }
    }

    private static class InvisibleColumn extends BoardList {

        @Override
        public int size() {
            // Column 0 gets an empty view, so loops over it do nothing.
            return mCol == 0 ? 0 : MAX_INVISIBLE_CARDS;
        }

        @Override
        protected int getColumnStartIndex() {
            // Columns 1 and 2 start at the same byte and share the pool.
            return INVISIBLE_START_INDEX;
        }

        @Override
        public int getColumn() {
            // Reports PLAYER_X whatever column it was initialised with.
            return PLAYER_X;
        }
    }
}

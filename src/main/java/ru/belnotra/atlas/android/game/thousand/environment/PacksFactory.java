package ru.belnotra.atlas.android.game.thousand.environment;

import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.aima.environment.UCard;

/**
 * Делит массив паков на 3 колонки рук по 10 мест (индексы 0..29) и 3 колонки ходов по 8 строк
 * (индексы 30..53): карта игрока p во взятке r лежит в колонке ходов p, строке r; строка 0 до
 * розыгрыша хранит прикуп и отданные карты. Представления общие (static) и переинициализируются при
 * каждом вызове.
 */
public class PacksFactory {

    public static final int MAX_PLAYER = 3;
    public static final int MAX_PLAYER_ROWS = 10;
    public static final int MAX_MOVES_ROWS = 8;

    /**
     * 3 * 10 + 3 * 8 = 54 slots, matching GameSpace.createPacks.
     */
    public static final int PACKS_SIZE = MAX_PLAYER * MAX_PLAYER_ROWS + MAX_PLAYER * MAX_MOVES_ROWS;

    private static PackList sPlayerList;
    private static PackList sMovesList;

    /**
     * Сбрасывает общие представления (и их счётчики карт); следующий вызов создаёт новые.
     */
    public static void release() {
        sPlayerList = null;
        sMovesList = null;
    }

    /**
     * 0 - руки игроков, 1 - ходы (колонка column); для других имён (9 - взятки) списка нет.
     */
    public static PackList getPackList(int[] packs, int column, int name) {
        // The names match each list's getColumnName: 0 for PlayerColumn and 1 for MovesColumn.
        switch (name) {
            case 0:
                return getPlayerList(packs, column);
            case 1:
                return getMovesList(packs, column);
            default:
                return null;
        }
    }

    public static PackList getPlayerList(int[] packs, int column) {
        if (sPlayerList == null) {
            sPlayerList = new PlayerColumn();
        }
        sPlayerList.init(packs, column);
        return sPlayerList;
    }

    public static PackList getPlayerList(int[] packs) {
        return getPlayerList(packs, 0);
    }

    /**
     * @param column колонка игрока; -1 - вся область ходов
     */
    public static PackList getMovesList(int[] packs, int column) {
        if (sMovesList == null) {
            sMovesList = new MovesColumn();
        }
        sMovesList.init(packs, column);
        return sMovesList;
    }

    public static PackList getMovesList(int[] packs) {
        return getMovesList(packs, 0);
    }

    /**
     * Creates the list if needed so there is always something to store into.
     */
    public static void storePlayerList() {
        if (sPlayerList == null) {
            sPlayerList = new PlayerColumn();
        }
        sPlayerList.store();
    }

    /**
     * Does nothing if no player list has been created yet.
     */
    public static void restorePlayerList() {
        restore(sPlayerList);
    }

    public static void storeMovesList() {
        if (sMovesList == null) {
            sMovesList = new MovesColumn();
        }
        sMovesList.store();
    }

    public static void restoreMovesList() {
        restore(sMovesList);
    }

    /**
     * Возвращает массив и колонку, сохранённые store(); счётчики карт, посчитанные на другом
     * массиве (копии), сбрасываются.
     */
    private static void restore(PackList list) {
        if (list == null) {
            return;
        }
        list.restore();
    }

    /**
     * Moves the shared list's column through 0..columns-1 and leaves it on the last column.
     * Re-init the list before using it again.
     */
    private static String cardsToString(PackList list, int columns) {
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < columns; ++j) {
            list.setColumn(j);
            sb.append("\nPlayer ").append(j).append(": [");
            for (int i = 0; i < list.size(); ++i) {
                if (i > 0) {
                    sb.append(",");
                }
                // Pack.getCard takes the card code out of the pack value before it is named.
                sb.append(UCard.getCardName(Pack.getCard(list.get(i))));
            }
            sb.append("]");
        }
        return sb.toString();
    }

    private static class PlayerColumn extends PackList {

        @Override
        public int columnSize() {
            return MAX_PLAYER;
        }

        @Override
        public int size() {
            return MAX_PLAYER_ROWS;
        }

        @Override
        public int getColumnName() {
            return 0;
        }

        @Override
        protected int getColumnStartIndex() {
            // Hand columns start at 0, 10 and 20.
            return mCol * MAX_PLAYER_ROWS;
        }

        @Override
        public String toString() {
            return cardsToString(this, MAX_PLAYER);
        }
    }

    private static class MovesColumn extends PackList {

        /**
         * Moves start right after the hands: 3 * 10 = 30.
         */
        public static final int COLUMN_START_INDEX = MAX_PLAYER * MAX_PLAYER_ROWS;

        @Override
        public int columnSize() {
            return MAX_PLAYER;
        }

        @Override
        public int size() {
            // A negative column is the whole moves area.
            return mCol < 0 ? MAX_PLAYER * MAX_MOVES_ROWS : MAX_MOVES_ROWS;
        }

        @Override
        public int getColumnName() {
            return 1;
        }

        @Override
        protected int getColumnStartIndex() {
            // Player columns start at 30, 38 and 46. Column -1 spans all 24 slots, 30..53.
            return mCol < 0 ? COLUMN_START_INDEX : COLUMN_START_INDEX + mCol * MAX_MOVES_ROWS;
        }

        @Override
        public String toString() {
            // Calls setColumn, so a list bound to column -1 is left on column 2 afterwards.
            return cardsToString(this, MAX_PLAYER);
        }
    }
}

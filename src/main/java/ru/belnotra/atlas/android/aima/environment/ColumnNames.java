package ru.belnotra.atlas.android.aima.environment;

/**
 * Column kinds used as column names on a board; the values are fixed indices, so renumbering
 * changes what stored data refers to.
 */
public class ColumnNames
{
    public static final int PLAYER  = 0;            // номер игрока / или индекс игрока
    public static final int MOVE    = 1;            // номер игрока, который сейчас ходит
    public static final int DECK    = 2;            // номер колоды, если есть
    public static final int TRASH   = 3;
    public static final int STORE   = 4;
    public static final int HOME    = 5;
    public static final int COLUMN  = 6;
    public static final int CLOSEDDECK = 7;
    public static final int OPENDECK   = 8;
    public static final int TRICK   = 9;
}

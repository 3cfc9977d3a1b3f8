/*
 * Sums the card game's per-game detail counters into a SQLite table with one row per person, game
 * id, player and key. updateAndCommit adds a finished game's player -> (key -> value) map onto the
 * stored totals inside one transaction. load reads the totals back in the same shape, sorted by
 * player and then by key. Both open their own DBHelper and close it before returning, so no
 * connection is held between calls, and both store a null person as the empty string.
 */
package ru.belnotra.atlas.android.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Map;
import java.util.TreeMap;

/**
 * Накопленная подробная статистика "Тысячи" в SQLite: сумма значений по (персона, игра, игрок,
 * ключ). Партия (TStatistics) прибавляется к накопленному по её окончании.
 */
public class TDBTools {
    private static final String TAG = "TDBTools";

    private static final String DATABASE_NAME = "thousand_statistics.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "statistics";
    private static final String PERSON_ID = "person_id";
    private static final String GAME_ID = "game_id";
    private static final String PLAYER = "player";
    private static final String KEY = "key";
    private static final String VALUE = "value";

    /**
     * WHERE_ROW names all four primary-key columns, so a query with it matches at most one row.
     */
    private static final String WHERE_PERSON_GAME = PERSON_ID + "=? AND " + GAME_ID + "=?";
    private static final String WHERE_ROW = WHERE_PERSON_GAME + " AND " + PLAYER + "=? AND " + KEY + "=?";

    /**
     * Debug text with one line per player, e.g. "player 0: {sum_games=1}".
     */
    public static String toString(Map<Integer, Map<String, Long>> players) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, Map<String, Long>> player : players.entrySet()) {
            sb.append("player ").append(player.getKey()).append(": ").append(player.getValue()).append('\n');
        }
        return sb.toString();
    }

    /**
     * Прибавляет значения партии к накопленным для персоны (null - без входа) и игры.
     */
    public static void updateAndCommit(Context context, String personId, int gameId,
                                       Map<Integer, Map<String, Long>> players) {
        // The person column is NOT NULL and part of the primary key, so a signed-out player is
        // kept under the empty string; load maps null the same way.
        final String person = personId == null ? "" : personId;
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // All rows of the game commit together; if any step throws, setTransactionSuccessful is
        // skipped and endTransaction rolls every row back.
        db.beginTransaction();
        try {
            for (Map.Entry<Integer, Map<String, Long>> player : players.entrySet()) {
                for (Map.Entry<String, Long> entry : player.getValue().entrySet()) {
                    String[] row = {person, String.valueOf(gameId), String.valueOf(player.getKey()), entry.getKey()};
                    // A null counter value throws here on unboxing, which rolls back the whole
                    // game.
                    long value = entry.getValue();
                    Cursor cursor = db.query(TABLE_NAME, new String[]{VALUE}, WHERE_ROW, row, null, null, null);
                    // Read-then-add: a stored 5 plus this game's 1 gives 6; with no row yet, the
                    // game's value is stored as is.
                    if (cursor.moveToFirst()) {
                        value += cursor.getLong(0);
                    }
                    cursor.close();
                    ContentValues values = new ContentValues();
                    values.put(PERSON_ID, person);
                    values.put(GAME_ID, gameId);
                    values.put(PLAYER, player.getKey());
                    values.put(KEY, entry.getKey());
                    values.put(VALUE, value);
                    // CONFLICT_REPLACE deletes the row with the same primary key and inserts the
                    // new sum, so this acts as an upsert.
                    db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            helper.close();
        }
    }

    /**
     * @return накопленная статистика персоны (null - без входа) для игры: игрок -> (ключ -> сумма)
     */
    public static Map<Integer, Map<String, Long>> load(Context context, String personId, int gameId) {
        Map<Integer, Map<String, Long>> players = new TreeMap<>();
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        // Only rows of this person and game are read; a player with no rows does not appear in the
        // result.
        Cursor cursor = db.query(TABLE_NAME, new String[]{PLAYER, KEY, VALUE}, WHERE_PERSON_GAME,
                new String[]{personId == null ? "" : personId, String.valueOf(gameId)}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // The first row of a player creates that player's key map; later rows of the same
                // player add to it.
                Map<String, Long> values = players.get(cursor.getInt(0));
                if (values == null) {
                    values = new TreeMap<>();
                    players.put(cursor.getInt(0), values);
                }
                values.put(cursor.getString(1), cursor.getLong(2));
            }
        } finally {
            cursor.close();
            helper.close();
        }
        return players;
    }

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + PERSON_ID + " TEXT NOT NULL, " + GAME_ID
                    + " INTEGER, " + PLAYER + " INTEGER, " + KEY + " TEXT NOT NULL, " + VALUE + " INTEGER, "
                    + "PRIMARY KEY (" + PERSON_ID + ", " + GAME_ID + ", " + PLAYER + ", " + KEY + "))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table, so the accumulated totals are lost rather than
            // migrated.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}

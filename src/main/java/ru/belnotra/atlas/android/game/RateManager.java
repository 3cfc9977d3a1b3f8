/*
 * Keeps per-player rating records for one game in memory, keyed by player id, and moves them
 * between that map, a SQLite table and the project's binary streams. Construction seeds the map
 * through reset() with zeroed entries for a contiguous id range. load() then overlays the rows
 * stored for gameId, and save() writes every entry back by updating the matching row or inserting
 * one. Views of the records come back as sorted sets ordered by RateComparator. The database
 * helper and adapter are inner classes, so each needs an enclosing RateManager, and the adapter
 * must be opened before its queries run.
 */
package ru.belnotra.atlas.android.game;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;
import ru.belnotra.atlas.android.util.Streaming;

@Deprecated 
public class RateManager implements Serializable, Streaming {
	/**
	 * Orders rates by totalScore, highest first, and reports equality only for equal ids. Two
	 * different players with the same score never compare as 0, so a TreeSet keeps both; the lower
	 * id comes first.
	 */
	public static class RateComparator implements Comparator<Rate>, Serializable {
		private static final long serialVersionUID = 3046863444086141004L;

		public int compare(Rate rate1, Rate rate2) {
			// Checked first, so two objects with the same id count as one TreeSet element whatever
			// their scores.
			if(rate1.id == rate2.id) return 0;
			if(rate1.totalScore < rate2.totalScore) return 1; else if(rate1.totalScore > rate2.totalScore) return -1;
			return rate1.id < rate2.id ? -1 : 1;
		}
	}
	
	@Deprecated 
	public static class Rate implements Serializable, Streaming {
		public static final long serialVersionUID = 1L;
		
		/**
		 * Player id: the key in rateMap, and stored as text in the player_id column.
		 */
		public int id;
		public int totalScore;
		public int score;
		public int totalBolts;
		public int winning;
		public int totalGame;
		public int totalGameAlt;
		public int rating;
		
		public Rate() {}
		
		public Rate(int id) {
			this.id = id;
		}
		
		public Rate(int id, int totalScore, int score) {
			this.id = id;
			this.totalScore = totalScore;
			this.score = score;
		}
		
		@Override
		public void write(ArgsOutputStream out) throws IOException {
			// This field order is the stream format, and read() must consume the same eight ints
			// in the same order.
			out.writeInt(score);
			out.writeInt(rating);
			out.writeInt(id);
			out.writeInt(totalScore);
			out.writeInt(totalBolts);
			out.writeInt(totalGame);
			out.writeInt(totalGameAlt);
			out.writeInt(winning);
		}

		@Override
		public void read(ArgsInputStream in) throws IOException {
			score = in.readInt();
			rating = in.readInt();
			id = in.readInt();
			totalScore = in.readInt();
			totalBolts = in.readInt();
			totalGame = in.readInt();
			totalGameAlt = in.readInt();
			winning = in.readInt();
		}

		@Override
		public byte getClassId() {
			return 8;
		}

		@Override
		public byte getClassVersion() {
			return 1;
		}
	}
	
	private static final String TAG = "RATE_MANAGER";
	
	public static final long serialVersionUID = 1L;

	/**
	 * Maps player id to record. reset() refills it, while load() and putRate() replace entries by
	 * id.
	 */
	private Map<Integer, Rate> rateMap = new HashMap<Integer, Rate>();
	/**
	 * Together with firstSmartId, this sets the ids that reset() creates: firstSmartId up to
	 * firstSmartId + playerSize - 1.
	 */
	private int playerSize;
	private int firstSmartId;
	
	/**
	 * Used only by load() and save() to open the database. Neither field is written by write() or
	 * restored by read(), and both are left out of Java serialization.
	 */
	protected transient Context context;
	protected transient int gameId;
	
	public RateManager() {
	}

	public RateManager(Context context, int gameId, int firstSmartId, int playerSize) {
		this.context = context;
		this.gameId = gameId;
		this.firstSmartId = firstSmartId;
		this.playerSize = playerSize;
		// Seeding must come after the range fields are assigned, since reset() reads them.
		reset();
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * Reads only the rows for this gameId through fetchAllRates(gameId), the one query that also
	 * selects the bolts, score and rating columns.
	 */
	public synchronized void load() {
		try {
			RatesDbAdapter adapter = new RatesDbAdapter(context);
			adapter.open();
			Cursor cursor = adapter.fetchAllRates(gameId);
			// A missing cursor or an empty result leaves the seeded map untouched, and both early
			// exits close what was opened.
			if(cursor == null) {
				adapter.close();
				return;
			}
			if(cursor.moveToFirst() == false) {
				cursor.close();
				adapter.close();
				return;
			}
			// Each column is looked up by name once per load. An absent column gives -1, which the
			// three optional columns below turn into 0.
			int columnPlayerId = cursor.getColumnIndex(Rates.PLAYER_ID);
			int columnTotalScore = cursor.getColumnIndex(Rates.TOTAL_SCORE);
			int columnTotalGame = cursor.getColumnIndex(Rates.TOTAL_GAME);
			int columnTotalGameAlt = cursor.getColumnIndex(Rates.TOTAL_GAME_ALT);
			int columnWinning = cursor.getColumnIndex(Rates.WINNING);
			int columnTotalBolts = cursor.getColumnIndex(Rates.TOTAL_BOLTS);
			int columnScore = cursor.getColumnIndex(Rates.SCORE);
			int columnRating = cursor.getColumnIndex(Rates.RATING);
			do {
				String playerId = cursor.getString(columnPlayerId);
				// The id is kept as text in the table, so it is parsed back here. A non-numeric
				// value throws and ends the load through the catch below.
				Rate rate = new Rate(Integer.parseInt(playerId));
				rate.totalScore = cursor.getInt(columnTotalScore);
				rate.totalGame = cursor.getInt(columnTotalGame);
				rate.totalGameAlt = cursor.getInt(columnTotalGameAlt);
				rate.winning = cursor.getInt(columnWinning);
				rate.totalBolts = (columnTotalBolts == -1) ? 0 : cursor.getInt(columnTotalBolts);
				rate.score = (columnScore == -1) ? 0 : cursor.getInt(columnScore);
				rate.rating = (columnRating == -1) ? 0 : cursor.getInt(columnRating);
				// A row replaces the seeded entry with the same id. Seeded ids without a row keep
				// their zero values, and ids outside the seeded range are added.
				putRate(rate);
			} while(cursor.moveToNext());
			cursor.close();
			adapter.close();
		} catch(Throwable e) {
			Log.e(TAG, "Load error ", e);
		}
	}
	
	public synchronized void save() {
		try {
			RatesDbAdapter adapter = new RatesDbAdapter(context);
			adapter.open();
			for(Rate rate : getRatesAll()) {
				// Update then insert: updateRate reports whether any row for this player and game
				// changed, and only when none did is a new row inserted.
				if(adapter.updateRate(gameId, rate) == false) adapter.createRate(gameId, rate);
			}
			adapter.close();
		} catch(Throwable e) {
			Log.e(TAG, "Save error ", e);
		}
	}
	
	public int getPlayerSize() {
		return playerSize;
	}
	
	public int getFirstSmartId() {
		return firstSmartId;
	}

	public void reset() {
		rateMap.clear();
		// For example, firstSmartId 10 and playerSize 3 give entries 10, 11 and 12, each built by
		// createRate. A playerSize of 0 leaves the map empty.
		for(int i = 0, j = firstSmartId; i < playerSize; i++, j++) {
			rateMap.put(j, createRate(j));
		}
	}

	public void putRate(Rate rate) {
		rateMap.put(rate.id, rate);
	}

	/**
	 * Returns the caller's fallback, which may be null, when the id has no entry.
	 */
	public Rate getRate(int playerId, Rate defRate) {
		Rate rate = rateMap.get(playerId);
		return (rate == null) ? defRate : rate;
	}

	/**
	 * Builds a new set on each call, holding the same Rate objects that rateMap holds.
	 */
	public SortedSet<Rate> getRatesAll() {
		SortedSet<Rate> ratesAll = new TreeSet<Rate>(createRateComparator());
		ratesAll.addAll(rateMap.values());
		return ratesAll;
	}

	/**
	 * An id repeated in playerIds yields one element, because the comparator treats equal ids as
	 * equal.
	 */
	public SortedSet<Rate> getRates(Collection<Integer> playerIds) {
		SortedSet<Rate> rates = new TreeSet<Rate>(createRateComparator());
		for(int playerId : playerIds) {
			rates.add(rateMap.get(playerId));
		}
		return rates;
	}
	
	/**
	 * Hook used by both sorted views, so a subclass can supply another ordering.
	 */
	protected Comparator<Rate> createRateComparator() {
		return new RateComparator();
	}
	
	/**
	 * Hook used by reset() to seed each id. The default starts every counter at zero.
	 */
	protected Rate createRate(int playerId) {
		return new Rate(playerId, 0, 0);
	}
	
	@Override
	public void write(ArgsOutputStream out) throws IOException {
		// Stream order is the map, then playerSize, then firstSmartId as a single byte. read()
		// consumes them in the same order and widens the byte back to int.
		out.writeStreamingMap(rateMap);
		out.writeInt(playerSize);
		out.writeByte(firstSmartId);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void read(ArgsInputStream in) throws IOException {
		rateMap = (Map<Integer, Rate>) in.readStreamingMap();
		playerSize = in.readInt();
		firstSmartId = in.readByte();
	}

	@Override
	public byte getClassId() {
		return 7;
	}

	@Override
	public byte getClassVersion() {
		return 1;
	}

	/**
	 * Column names shared by the table definition, the queries and createContentValues. _ID comes
	 * from BaseColumns.
	 */
	public final static class Rates implements BaseColumns {
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.belnotra.thousandplus.rate";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.belnotra.thousandplus.rate";
		public static final String GAME_ID = "game_id";
		public static final String PLAYER_ID = "player_id";
		public static final String TOTAL_SCORE = "total_score";
		public static final String TOTAL_GAME = "total_game";
		public static final String TOTAL_GAME_ALT = "total_game_alt";
		/**
		 * The Java name and the stored column name differ: Rate.totalBolts is stored in
		 * leaderboard_score.
		 */
		public static final String TOTAL_BOLTS = "leaderboard_score";
		public static final String WINNING = "winning";
		public static final String RATING = "rating";
		public static final String SCORE = "score";
		public static final String DEFAULT_SORT_ORDER = "modified DESC";

		private Rates() {
		}
	}

	/**
	 * Opens thousand_plus.db at schema version 4. SQLiteOpenHelper calls onCreate, onUpgrade or
	 * onDowngrade according to the stored version when the database is first opened.
	 */
	public class RatesDBHelper extends SQLiteOpenHelper {
		private static final String DATABASE_NAME = "thousand_plus.db";
		private static final int DATABASE_VERSION = 4;
		public static final String TABLE_NAME = "rates";

		public RatesDBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// player_id is TEXT, so ids are written and matched as strings.
			db.execSQL("CREATE TABLE " + RatesDBHelper.TABLE_NAME + " (" + Rates._ID + " INTEGER PRIMARY KEY," + Rates.GAME_ID
					+ " INTEGER," + Rates.PLAYER_ID + " TEXT not null," + Rates.TOTAL_SCORE + " INTEGER,"
					+ Rates.TOTAL_BOLTS + " INTEGER," + Rates.TOTAL_GAME + " INTEGER," + Rates.TOTAL_GAME_ALT + " INTEGER,"
					+ Rates.WINNING + " INTEGER," + Rates.SCORE + " INTEGER," + Rates.RATING + " INTEGER" + ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database fromPackField version " + oldVersion + " toName " + newVersion);
			// Case 2 has no break, so a version 2 table gets TOTAL_BOLTS and then also SCORE and
			// RATING from case 3. A version 3 table gets only those two columns. Any other old
			// version has its table dropped and rebuilt empty.
			switch (oldVersion) {
			case 2:
				db.execSQL("ALTER TABLE " + RatesDBHelper.TABLE_NAME + " ADD COLUMN "
						+ Rates.TOTAL_BOLTS + " INTEGER");
			case 3:
				db.execSQL("ALTER TABLE " + RatesDBHelper.TABLE_NAME + " ADD COLUMN "
						+ Rates.SCORE + " INTEGER");
				db.execSQL("ALTER TABLE " + RatesDBHelper.TABLE_NAME + " ADD COLUMN "
						+ Rates.RATING + " INTEGER");
				break;
			default:
				db.execSQL("DROP TABLE IF EXISTS " + RatesDBHelper.TABLE_NAME);
				onCreate(db);
				break;
			}
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Moving to a lower version discards every stored rate.
			db.execSQL("DROP TABLE IF EXISTS " + RatesDBHelper.TABLE_NAME);
			onCreate(db);
		}
	}
	
	/**
	 * Wraps one open database. open() must run before any other method, since dbHelper and
	 * database stay null until then.
	 */
	public class RatesDbAdapter {
		private RatesDBHelper dbHelper;
		private SQLiteDatabase database;
		private Context context;

		public RatesDbAdapter(Context context) {
			this.context = context;
		}

		public RatesDbAdapter open() throws SQLException {
			dbHelper = new RatesDBHelper(context);
			database = dbHelper.getWritableDatabase();
			return this;
		}

		public void close() {
			dbHelper.close();
		}

		public long createRate(int gameId, Rate rate) {
			ContentValues values = createContentValues(gameId, rate);
			return database.insert(RatesDBHelper.TABLE_NAME, null, values);
		}

		public boolean updateRate(int gameId, Rate rate) {
			ContentValues values = createContentValues(gameId, rate);
			// Matches the player id as quoted text, for example player_id='12' AND game_id=3, in
			// line with the string that createContentValues stores.
			String where = Rates.PLAYER_ID + "='" + String.valueOf(rate.id) + "'" + " AND " + Rates.GAME_ID + "=" + gameId;
			// update returns the number of changed rows, and zero means there is no row yet for
			// this player and game.
			return database.update(RatesDBHelper.TABLE_NAME, values, where, null) > 0;
		}

		public boolean deleteRate(int gameId, String name) {
			String where = Rates.PLAYER_ID + "=?" + " AND " + Rates.GAME_ID + "=" + gameId;
			return database.delete(RatesDBHelper.TABLE_NAME, where, new String[] { String.valueOf(name) }) > 0;
		}

		/**
		 * Covers every game and leaves out TOTAL_BOLTS, SCORE and RATING.
		 */
		public Cursor fetchAllRates() {
			String projection[] = { Rates._ID, Rates.GAME_ID, Rates.PLAYER_ID, Rates.TOTAL_SCORE,
					Rates.TOTAL_GAME, Rates.TOTAL_GAME_ALT, Rates.WINNING };
			return database.query(RatesDBHelper.TABLE_NAME, projection, null, null, null, null, null);
		}

		public Cursor fetchAllRates(int gameId) {
			String projection[] = { Rates._ID, Rates.GAME_ID, Rates.PLAYER_ID, Rates.TOTAL_SCORE,
					Rates.TOTAL_GAME, Rates.TOTAL_GAME_ALT, Rates.WINNING, Rates.TOTAL_BOLTS, Rates.SCORE, Rates.RATING };
			return database.query(RatesDBHelper.TABLE_NAME, projection, Rates.GAME_ID + "=?",
					new String[] { String.valueOf(gameId) }, null, null, null);
		}

		public Cursor fetchRate(long id) throws SQLException {
			String projection[] = { Rates._ID, Rates.GAME_ID, Rates.PLAYER_ID, Rates.TOTAL_SCORE,
					Rates.TOTAL_GAME, Rates.TOTAL_GAME_ALT, Rates.WINNING };
			Cursor cursor = database.query(true, RatesDBHelper.TABLE_NAME, projection, Rates._ID + "=" + id, null, null,
					null, null, null);
			// Moves to the first row, or past the end when no row has that _ID.
			if (cursor != null) cursor.moveToFirst();
			return cursor;
		}
		
		private ContentValues createContentValues(int gameId, Rate rate) {
			ContentValues values = new ContentValues();
			values.put(Rates.GAME_ID, gameId);
			// The id is stored as its decimal text, so 12 becomes "12".
			values.put(Rates.PLAYER_ID, String.valueOf(rate.id));
			values.put(Rates.TOTAL_SCORE, rate.totalScore);
			values.put(Rates.TOTAL_GAME, rate.totalGame);
			values.put(Rates.TOTAL_GAME_ALT, rate.totalGameAlt);
			values.put(Rates.WINNING, rate.winning);
			values.put(Rates.TOTAL_BOLTS, rate.totalBolts);
			values.put(Rates.SCORE, rate.score);
			values.put(Rates.RATING, rate.rating);
			return values;
		}

	}
}

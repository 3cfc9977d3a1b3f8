/*
 * Lays out one int packs array as four regions and returns PackList views over them: columns at
 * 0..146 (7 columns of 21 rows), home at 147..198 (4 piles of 13), closed deck at 199..250 (52)
 * and open deck at 251..274 (24). Each kind of view is one static instance, created on first use
 * and re-initialised with the given array and column on every get. A returned list therefore
 * reflects only the latest call of its kind until release drops all four.
 */
package ru.belnotra.atlas.android.game.solitaire;

import ru.belnotra.atlas.android.aima.environment.PackList;

public final class PacksFactory {

	/**
	 * 147 column slots + 52 home + 52 closed deck + 24 open deck = 275.
	 */
	public static final int PACKS_SIZE = 275;

	public static final int MAX_COLUMN = 7;

	public static final int MAX_HOME = 4;
	public static final int MAX_HOME_ROWS = 13;

	public static final int MAX_CLOSEDDECK_ROWS = 52;
	public static final int MAX_OPENDECK_ROWS = 24;

	public static final int MAX_COLUMN_ROWS = 21;

	private static PackList sColumnList;
	private static PackList sHomeList;
	private static PackList sClosedDeckList;
	private static PackList sOpenDeckList;

	/**
	 * Drops the cached views; the next get of each kind creates a new instance.
	 */
	public static void release() {
		sColumnList = null;
		sHomeList = null;
		sClosedDeckList = null;
		sOpenDeckList = null;
	}

	// column names: 5 = home, 6 = columns, 7 = closed deck, 8 = open deck
	public static PackList getPackList( int[] packs, int offset, int column ) {
		// offset is passed on only for columns and home; both deck lists always start at column 0.
		// Any name other than 5 to 8 gives null.
		PackList cards;
		switch ( column ) {
		case 6:
			cards = PacksFactory.getColumnList( packs, offset );
			break;
		case 5:
			cards = PacksFactory.getHomeList( packs, offset );
			break;
		case 8:
			cards = PacksFactory.getOpenDeckList( packs );
			break;
		case 7:
			cards = PacksFactory.getClosedDeckList( packs );
			break;
		default:
			cards = null;
			break;
		}
		return cards;
	}

	public static PackList getColumnList( int[] packs, int col ) {
		// The same object is returned on every call, so a caller still holding an earlier result
		// sees the new packs and column after this init.
		if ( sColumnList == null )
			sColumnList = new ColumnsColumn();
		sColumnList.init( packs, col );
		return sColumnList;
	}

	public static PackList getColumnList( int[] packs ) {
		return getColumnList( packs, 0 );
	}

	public static PackList getHomeList( int[] packs, int col ) {
		if ( sHomeList == null )
			sHomeList = new HomeColumn();
		sHomeList.init( packs, col );
		return sHomeList;
	}

	public static PackList getHomeList( int[] packs ) {
		return getHomeList( packs, 0 );
	}

	public static PackList getClosedDeckList( int[] packs, int col ) {
		if ( sClosedDeckList == null )
			sClosedDeckList = new ClosedDeckColumn();
		sClosedDeckList.init( packs, col );
		return sClosedDeckList;
	}

	public static PackList getClosedDeckList( int[] packs ) {
		return getClosedDeckList( packs, 0 );
	}

	public static PackList getOpenDeckList( int[] packs, int col ) {
		if ( sOpenDeckList == null )
			sOpenDeckList = new OpenDeckColumn();
		sOpenDeckList.init( packs, col );
		return sOpenDeckList;
	}

	public static PackList getOpenDeckList( int[] packs ) {
		return getOpenDeckList( packs, 0 );
	}

	private static final class ColumnsColumn extends PackList {
		public int size() {
			// A negative mCol makes the view cover all 7 columns (147 slots); otherwise it covers
			// one column of 21.
			return mCol < 0 ? MAX_COLUMN_ROWS * MAX_COLUMN : MAX_COLUMN_ROWS;
		}

		protected int getColumnStartIndex() {
			// Column 2, for example, starts at 21 * 2 = 42.
			return mCol < 0 ? 0 : MAX_COLUMN_ROWS * mCol;
		}

		public int columnSize() {
			return MAX_COLUMN;
		}

		public int getColumnName() {
			return 6;
		}
	}

	private static final class HomeColumn extends PackList {
		/**
		 * 147 = MAX_COLUMN_ROWS * MAX_COLUMN, the first slot after the columns.
		 */
		public static final int HOME_START_INDEX = 147;

		public int size() {
			return mCol < 0 ? MAX_HOME_ROWS * MAX_HOME : MAX_HOME_ROWS;
		}

		protected int getColumnStartIndex() {
			// Home pile 3 starts at 3 * 13 + 147 = 186.
			return mCol < 0 ? HOME_START_INDEX : mCol * MAX_HOME_ROWS + HOME_START_INDEX;
		}

		public int columnSize() {
			return MAX_HOME;
		}

		public int getColumnName() {
			return 5;
		}
	}

	private static final class ClosedDeckColumn extends PackList {
		/**
		 * 199 = 147 + 52 home slots.
		 */
		public static final int DECK_START_INDEX = 199;

		public int size() {
			return MAX_CLOSEDDECK_ROWS;
		}

		protected int getColumnStartIndex() {
			return ClosedDeckColumn.DECK_START_INDEX;
		}

		public int columnSize() {
			return 1;
		}

		public int getColumnName() {
			return 7;
		}
	}

	private static final class OpenDeckColumn extends PackList {
		/**
		 * 275 - 24 = 251, so the open deck fills the last 24 slots.
		 */
		public static final int DECK_START_INDEX = PacksFactory.PACKS_SIZE
			- MAX_OPENDECK_ROWS;

		public int size() {
			return MAX_OPENDECK_ROWS;
		}

		protected int getColumnStartIndex() {
			return OpenDeckColumn.DECK_START_INDEX;
		}

		public int columnSize() {
			return 1;
		}

		public int getColumnName() {
			return 8;
		}
	}
}

/*
 * Maps the freecell board onto one flat int array of 276 slots and hands out reusable PackList
 * views over its regions: eight columns of 21 rows from index 0, four store cells from 168, four
 * home piles of 13 from 172, and a 52-slot deck from 224. Each getter creates one shared view per
 * region the first time it is asked for, then re-inits that view on the given array and column. A
 * second call of the same kind therefore rebinds every earlier reference to that view. release
 * drops all four views.
 */
package ru.belnotra.atlas.android.game.freecell;

import ru.belnotra.atlas.android.aima.environment.PackList;

public final class PacksFactory {
	/**
	 * Sum of all regions: 8*21 + 4 + 4*13 + 52 = 168 + 4 + 52 + 52 = 276.
	 */
	public static final int PACKS_SIZE = 276;

	public static final int MAX_COLUMN = 8;
	public static final int MAX_COLUMN_ROWS = 21;

	public static final int MAX_STORE = 4;
	public static final int MAX_STORE_ROWS = 1;

	public static final int MAX_HOME = 4;
	public static final int MAX_HOME_ROWS = 13;

	public static final int MAX_DECK_ROWS = 52;

	private static PackList sColumnList;

	private static PackList sStoreList;

	private static PackList sHomeList;

	private static PackList sDeckList;

	public static void release() {
		sColumnList = null;
		sStoreList = null;
		sHomeList = null;
		sDeckList = null;
	}

	/**
	 * Dispatches on the region codes used across the game: 4 store, 5 home, 6 columns, 2 deck; any
	 * other code yields null.
	 */
	public static PackList getPackList(int[] packs, int column, int name) {
		switch (name) {
		case 4: // store
			return getStoreList(packs, column);
		case 5: // home
			return getHomeList(packs, column);
		case 6: // columns
			return getColumnList(packs, column);
		case 2: // deck
			return getDeckList(packs);
		}
		return null;
	}

	public static PackList getColumnList(int[] packs, int column) {
		if (sColumnList == null)
			sColumnList = new ColumnsColumn();
		// Re-init runs on every call, so the returned object is the same instance each time and
		// reflects only the latest array and column.
		sColumnList.init(packs, column);
		return sColumnList;
	}

	public static PackList getColumnList(int[] packs) {
		return getColumnList(packs, 0);
	}

	public static PackList getHomeList(int[] packs, int column) {
		if (sHomeList == null)
			sHomeList = new HomeColumn();
		sHomeList.init(packs, column);
		return sHomeList;
	}

	public static PackList getHomeList(int[] packs) {
		return getHomeList(packs, 0);
	}

	public static PackList getStoreList(int[] packs, int column) {
		if (sStoreList == null)
			sStoreList = new StoreColumn();
		sStoreList.init(packs, column);
		return sStoreList;
	}

	public static PackList getStoreList(int[] packs) {
		return getStoreList(packs, 0);
	}

	public static PackList getDeckList(int[] packs) {
		if (sDeckList == null)
			sDeckList = new DeckColumn();
		sDeckList.init(packs, 0);
		return sDeckList;
	}

	/*
	 * private packs [52]
	 */
	private static final class DeckColumn extends PackList {
		/**
		 * 8*21 + 4 + 4*13 = 224, so the deck fills the last 52 slots, 224 to 275.
		 */
		public static final int DECK_START_INDEX = MAX_COLUMN * MAX_COLUMN_ROWS
				+ MAX_STORE + MAX_HOME * MAX_HOME_ROWS;

		@Override
		public int columnSize() {
			return 1;
		}

		@Override
		public int getColumnName() {
			return 2;
		}

		@Override
		public int size() {
			return MAX_DECK_ROWS;
		}

		@Override
		protected int getColumnStartIndex() {
			return DECK_START_INDEX;
		}

	}

	/*
	 * private packs [4][13]
	 */
	private static final class HomeColumn extends PackList {
		public static final int HOME_START_INDEX = MAX_COLUMN * MAX_COLUMN_ROWS
				+ MAX_STORE;

		@Override
		public int columnSize() {
			return MAX_HOME;
		}

		@Override
		public int getColumnName() {
			return 5;
		}

		@Override
		public int size() {
			// A negative column views all four piles as one run of 52 slots; otherwise the view
			// covers one pile of 13.
			if (mCol < 0)
				return MAX_HOME * MAX_HOME_ROWS;

			return MAX_HOME_ROWS;
		}

		@Override
		protected int getColumnStartIndex() {
			if (mCol < 0)
				return HOME_START_INDEX;

			// Pile 2, for example, starts at 2*13 + 172 = 198.
			return mCol * MAX_HOME_ROWS + HOME_START_INDEX;
		}

	}

	/*
	 * private packs [8][21]
	 */
	private static final class ColumnsColumn extends PackList {

		@Override
		public int columnSize() {
			return MAX_COLUMN;
		}

		@Override
		public int getColumnName() {
			return 6;
		}

		@Override
		public int size() {
			if (mCol < 0)
				return MAX_COLUMN * MAX_COLUMN_ROWS;
			return MAX_COLUMN_ROWS;
		}

		@Override
		protected int getColumnStartIndex() {
			if (mCol < 0)
				return 0;

			// Column 3 starts at 3*21 = 63; the columns region begins at index 0, so no offset is
			// added.
			return mCol * MAX_COLUMN_ROWS;
		}

	}

	/*
	 * private packs [4][1]
	 */
	private static final class StoreColumn extends PackList {
		public static final int STORE_START_INDEX = MAX_COLUMN * MAX_COLUMN_ROWS;

		@Override
		public int columnSize() {
			return MAX_STORE;
		}

		@Override
		public int getColumnName() {
			return 4;
		}

		@Override
		public int size() {
			if (mCol < 0)
				return MAX_STORE * MAX_STORE_ROWS;

			return MAX_STORE_ROWS;
		}

		@Override
		protected int getColumnStartIndex() {
			if (mCol < 0)
				return STORE_START_INDEX;

			// Each cell holds one row, so cell 2 is slot 168 + 2 = 170.
			return mCol * MAX_STORE_ROWS + STORE_START_INDEX;
		}

	}

}

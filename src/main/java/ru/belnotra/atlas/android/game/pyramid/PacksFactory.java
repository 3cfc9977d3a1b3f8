/*
 * Lays out one flat int packs array as four consecutive regions: 28 column slots at 0, home at 28,
 * closed deck at 80 and open deck at 132, for 156 slots in total. Each region is exposed through a
 * PackList subclass that reports its start index, size and name code. Each subclass instance is
 * created on first request, cached in a static field and re-pointed with init on every getter
 * call. A returned view is therefore shared, and a later call with another array or column
 * retargets every earlier reference to it. release drops the cached views so the next call builds
 * new ones.
 */
package ru.belnotra.atlas.android.game.pyramid;

import ru.belnotra.atlas.android.aima.environment.PackList;

public final class PacksFactory
{
	public static final int MAX_COLUMN = 28;
	
	public static final int MAX_COLUMN_ROWS = 1;
	public static final int MAX_HOME_ROWS = 52;
	public static final int MAX_CLOSEDDECK_ROWS = 52;
	public static final int MAX_OPENDECK_ROWS = 24;
	
	public static final int PACKS_SIZE = 
		MAX_COLUMN_ROWS * MAX_COLUMN 
		+ MAX_HOME_ROWS 
		+ MAX_CLOSEDDECK_ROWS 
		+ MAX_OPENDECK_ROWS;
	
	private static PackList sColumnList = null;
	private static PackList sHomeList = null;
	private static PackList sClosedDeckList = null;
	private static PackList sOpenDeckList = null;
	
	
	private static final class ColumnsColumn extends PackList
	{
		@Override
		public int size() 
		{
			// A negative column makes the view span all 28 slots; otherwise it covers the single
			// slot of that column.
			if (mCol < 0)
				return MAX_COLUMN;
			else
				return MAX_COLUMN_ROWS;
		}

		@Override
		protected int getColumnStartIndex() 
		{
			if (mCol < 0)
				return 0;
			else
				return MAX_COLUMN_ROWS * mCol;
		}

		@Override
		public int columnSize() 
		{
			return MAX_COLUMN;
		}

		@Override
		public int getColumnName() 
		{
			return 6;
		}
	}
	
	private static final class HomeColumn extends PackList
	{
		/**
		 * Home starts right after the 28 column slots, at 28.
		 */
		public static final int HOME_START_INDEX = MAX_COLUMN * MAX_COLUMN_ROWS;
		
		@Override
		protected int getColumnStartIndex() 
		{
			if (mCol < 0)
				return HOME_START_INDEX;
			else
				return HOME_START_INDEX + MAX_HOME_ROWS * mCol;
		}

		@Override
		public int columnSize() 
		{
			return 1;
		}

		@Override
		public int getColumnName() 
		{
			return 5;
		}

		@Override
		public int size() 
		{
			return MAX_HOME_ROWS;
		}
	}
	
	private static final class ClosedDeckColumn extends PackList
	{
		/**
		 * 28 + 52 = 80, so the closed deck covers slots 80 to 131; the column passed to init does
		 * not move it.
		 */
		public static final int DECK_START_INDEX = 
			MAX_COLUMN * MAX_COLUMN_ROWS + MAX_HOME_ROWS;
		
		@Override
		public int columnSize() 
		{
			return 1;
		}

		@Override
		public int getColumnName() 
		{
			return 7;
		}

		@Override
		public int size() 
		{
			return MAX_CLOSEDDECK_ROWS;
		}

		@Override
		protected int getColumnStartIndex() 
		{
			return DECK_START_INDEX;
		}
	}
	
	private static final class OpenDeckColumn extends PackList
	{
		/**
		 * 28 + 52 + 52 = 132, so the open deck covers slots 132 to 155, the end of the array.
		 */
		public static final int DECK_START_INDEX = 
			MAX_COLUMN * MAX_COLUMN_ROWS + MAX_HOME_ROWS + MAX_CLOSEDDECK_ROWS;
		
		@Override
		public int columnSize() 
		{
			return 1;
		}

		@Override
		public int getColumnName() 
		{
			return 8;
		}

		@Override
		public int size() 
		{
			return MAX_OPENDECK_ROWS;
		}

		@Override
		protected int getColumnStartIndex() 
		{
			return DECK_START_INDEX;
		}
	}
	
	public static void release()
	{
		sColumnList = null;
		sHomeList = null;
		sClosedDeckList = null;
		sOpenDeckList = null;
	}
	
	/**
	 * Only name 6 uses col; the other regions ignore it, and an unknown name returns null.
	 */
	public static PackList getPackList(int[] packs, int col, int name)
	{
		// name: 5 home, 6 column, 7 closed deck, 8 open deck
		switch (name) 
		{
		case 6:
			return getColumnList(packs, col);
			
		case 5:
			return getHomeList(packs);
			
		case 7:
			return getClosedDeckList(packs);
			
		case 8:
			return getOpenDeckList(packs);

		default:
			return null;
		}
	}
	
	public static PackList getColumnList(int[] packs, int col)
	{
		if (sColumnList == null)
			sColumnList = new ColumnsColumn();
		
		sColumnList.init(packs, col);
		return sColumnList;
	}
	
	public static PackList getColumnList(int[] packs)
	{
		// Column 0 selects the view of the first column slot alone, not the whole column region.
		return getColumnList(packs, 0);
	}

	private static PackList getHomeList(int[] packs, int col)
	{
		if (sHomeList == null)
			sHomeList = new HomeColumn();
		
		sHomeList.init(packs, col);
		return sHomeList;
	}
	
	public static PackList getHomeList(int[] packs)
	{
		return getHomeList(packs, 0);
	}
	
	private static PackList getClosedDeckList(int[] packs, int col)
	{
		if (sClosedDeckList == null)
			sClosedDeckList = new ClosedDeckColumn();
		
		sClosedDeckList.init(packs, col);
		return sClosedDeckList;
	}
	
	public static PackList getClosedDeckList(int[] packs)
	{
		return getClosedDeckList(packs, 0);
	}
	
	private static PackList getOpenDeckList(int[] packs, int col)
	{
		if (sOpenDeckList == null)
			sOpenDeckList = new OpenDeckColumn();
		
		sOpenDeckList.init(packs, col);
		return sOpenDeckList;
	}
	
	public static PackList getOpenDeckList(int[] packs)
	{
		return getOpenDeckList(packs, 0);
	}
}

/*
 * Keeps the saved state of a pyramid game on top of GameFields: 28 column values, single home,
 * closed-deck and open-deck values, a Referee, and a pending moves-request flag. prepare checks
 * the restored fields, rebuilds what is unusable, and resets the per-game values. read and write
 * stream the same fields in the same order after the superclass data, so the two methods must
 * change together.
 */
package ru.belnotra.atlas.android.game.pyramid;

import android.util.Log;

import java.io.IOException;

import ru.belnotra.atlas.android.game.GameFields;
import ru.belnotra.atlas.android.game.solitaire.Referee;
import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;

public class GameSpace extends GameFields
{
	private static final String TAG = "pyramid.GameSpace";

	public static final byte
	serialVersionUID = 3;

	public int[] columnBlanks;

	public int homeBlank;
	public int closedDeckBlank;
	public int openDeckBlank;

	public Referee referee;

	public boolean mHasMovesRequest;
	
	@Override
	public int getViewsDeck() 
	{
		return referee.getViewsDeck();
	}
	
	@Override
	public boolean isValid(int fragment)
	{
		return super.isValid(fragment) && isValidInternal();
	}
	
	private boolean isValidInternal()
	{
		// 28 matches PacksFactory.MAX_COLUMN * MAX_COLUMN_ROWS, the number of column slots.
		return columnBlanks != null && columnBlanks.length == 28;
	}
	
	public void prepare(boolean isStart, int type, boolean simple)
	{		
		// If the superclass reports bad fields or the array has the wrong length, a fresh zeroed
		// array replaces it.
		boolean isValid = super.prepare(isStart) && isValidInternal();
		if (!isValid) 
		{
			Log.i(TAG, "Fields invalid");
			columnBlanks = new int[28];
		}
		
		// An existing referee is kept only when the fields are valid and its stats id matches this
		// type and simple combination; otherwise a new one is fetched for them.
		if (!isValid || referee == null || referee.currentStatsId != RefereePyramid.createStatsId(type, simple))
			referee = RefereePyramid.getInstance(type, simple);
		
		referee.prepare(false);
		
		mHasMovesRequest = false;
		
		// These three values are reset to -1 on every prepare, including when the restored state
		// was valid.
		closedDeckBlank = -1;
		openDeckBlank = -1;
		homeBlank = -1;
	}
	
	@Override
	public void read(ArgsInputStream is) throws IOException
	{
		// Field order must mirror write exactly, or every later value is read from the wrong
		// position.
		super.read(is);
		columnBlanks = is.readIntArray();
    	homeBlank = is.readInt();
    	closedDeckBlank = is.readInt();
    	openDeckBlank = is.readInt();
    	referee = (Referee) is.readStreaming();
    	mHasMovesRequest = is.readBoolean();
	}
	
	@Override
	public void write(ArgsOutputStream os) throws IOException
	{
		super.write(os);
		os.writeIntArray(columnBlanks);
    	os.writeInt(homeBlank);
    	os.writeInt(closedDeckBlank);
    	os.writeInt(openDeckBlank);
    	os.writeStreaming(referee);
    	os.writeBoolean(mHasMovesRequest);
	}
	
	@Override
	public byte getClassVersion()
	{
		return serialVersionUID;
	}
	
	@Override
	public byte getClassId()
	{
		return 108;
	}

	@Override
	protected int[] createPacks() 
	{
		// Sized to 156 slots: 28 column slots plus 52 home, 52 closed-deck and 24 open-deck slots.
		return new int[PacksFactory.PACKS_SIZE];
	}
}

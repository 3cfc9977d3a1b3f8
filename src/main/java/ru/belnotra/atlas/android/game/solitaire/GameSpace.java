/*
 * Holds the solitaire game state on top of the GameFields base: blank arrays for the columns and
 * home piles, the two deck blanks, an auto-move flag and the Referee that keeps time and score.
 * prepare checks the stored arrays and rebuilds them if they are wrong, then keeps the current
 * referee only while its stats id still matches the chosen game and scoring mode, and resets the
 * per-game fields. read and write stream these fields after the base fields in one fixed order, so
 * the two methods must always change together.
 */
package ru.belnotra.atlas.android.game.solitaire;

import android.util.Log;

import java.io.IOException;

import ru.belnotra.atlas.android.game.GameFields;
import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;

public class GameSpace extends GameFields {
	private static final String TAG = "solitaire.GameSpace";
	
	public static final byte serialVersionUID = 5;

	/**
	 * Allocates PACKS_SIZE (275) slots, the layout that every PacksFactory view indexes into.
	 */
	protected int[] createPacks() {
		return new int[ PacksFactory.PACKS_SIZE ];
	}

	public int[] columnBlanks;

	public int[] homeBlanks;

	public int closedDeckBlank;

	public int openDeckBlank;

	public boolean autoMoveRequest;

	public Referee referee;

	public GameSpace() {
	}

	public int getViewsDeck() {
		return referee.getViewsDeck();
	}

	@Override
	public boolean isValid( final int version ) {
		return super.isValid( version ) && isValidInternal();
	}

	private boolean isValidInternal() {
		// Both arrays must exist with exactly 7 column and 4 home entries, or the state counts as
		// invalid.
		return columnBlanks != null && columnBlanks.length == PacksFactory.MAX_COLUMN
			&& homeBlanks != null && homeBlanks.length == PacksFactory.MAX_HOME;
	}

	public void prepare( boolean newGame, int game, boolean scoreOnTime, boolean saveScore ) {
		// If the base fields or the arrays fail the check, both arrays are replaced with fresh
		// zeroed ones.
		boolean valid = super.prepare( newGame ) && isValidInternal();
		if ( !valid ) {
			Log.i( TAG, "Fields invalid" );
			columnBlanks = new int[ PacksFactory.MAX_COLUMN ];
			homeBlanks = new int[ PacksFactory.MAX_HOME ];
		}
		// A new referee is also built whenever the fields were invalid, even if the stats id
		// matches; e.g. game 1 with scoreOnTime true has id 0, and switching to false gives id 1,
		// so a new RefereeSolitaire replaces the old one.
		if ( !valid || referee == null || referee.currentStatsId != RefereeSolitaire.createStatsId( game, scoreOnTime )) {
			referee = RefereeSolitaire.getInstance( game, scoreOnTime );
		}
		// Runs on a reused referee too, resetting its timer and deck views; for Vegas, saveScore
		// decides whether the old score carries over.
		referee.prepare( saveScore );
		autoMoveRequest = false;
		closedDeckBlank = -1;
		openDeckBlank = -1;
	}

	@Override
	public void read( final ArgsInputStream src ) throws IOException {
		// The read order must mirror write exactly, starting with the base fields.
		super.read( src );
		columnBlanks = src.readIntArray();
		homeBlanks = src.readIntArray();
		closedDeckBlank = src.readInt();
		openDeckBlank = src.readInt();
		referee = (Referee) src.readStreaming();
		autoMoveRequest = src.readBoolean();
	}

	@Override
	public void write( final ArgsOutputStream dst ) throws IOException {
		super.write( dst );
		dst.writeIntArray( columnBlanks );
		dst.writeIntArray( homeBlanks );
		dst.writeInt( closedDeckBlank );
		dst.writeInt( openDeckBlank );
		dst.writeStreaming( referee );
		dst.writeBoolean( autoMoveRequest );
	}

	@Override
	public byte getClassId() {
		return 110;
	}

	@Override
	public byte getClassVersion() {
		return serialVersionUID;
	}

}

/*
 * Adds a score to the base referee, along with a 10-tick countdown that takes 2 points on every
 * tenth onTick, never going below 0. createStatus and copyFrom save and restore the score and deck
 * views. The stream adds fine10sec and score after the base fields.
 */
package ru.belnotra.atlas.android.game.solitaire;

import java.io.IOException;

import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;

public abstract class RefereeStandard extends Referee {

	public static final byte serialVersionUID = 2;

	private int fine10sec;

	public int score;

	public RefereeStandard() {
		fine10sec = 10;
	}

	protected RefereeStandard( final int statId ) {
		super( statId );
		fine10sec = 10;
	}

	public void prepare( final boolean saveScore ) {
		super.prepare( saveScore );
		fine10sec = 10;
		score = 0;
	}

	public void onTick() {
		super.onTick();

		// With the score at 7, ticks 10 and 20 bring it to 5 and then 3.
		fine10sec--;
		if ( fine10sec == 0 ) {
			fine10sec = 10;
			final int res = score - 2;
			score = res < 0 ? 0 : res;
		}
	}

	public int getScore() {
		return score;
	}

	public void read( final ArgsInputStream src ) throws IOException {
		super.read( src );
		// fine10sec stays between 1 and 10, so one byte holds it.
		fine10sec = src.readByte();
		score = src.readInt();
	}

	public void write( final ArgsOutputStream dst ) throws IOException {
		super.write( dst );
		dst.writeByte( fine10sec );
		dst.writeInt( score );
	}
	
	public Status createStatus() {
		return new Status( score, getViewsDeck() );
	}
	
	public void copyFrom( final Status s ) {
		super.copyFrom( s );
		if ( s != null ) {
			score = s.score;
		}
	}

	public byte getClassId() {
		return 22;
	}

	public byte getClassVersion() {
		return serialVersionUID;
	}
}

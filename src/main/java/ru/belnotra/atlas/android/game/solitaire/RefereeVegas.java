/*
 * Vegas scoring: each game starts at -52, a card moved into home earns 5 and one moved out costs
 * 5, no time fine is charged, and the deck can be viewed only a few times. With saveScore, the
 * score from the previous game carries into the next.
 */
package ru.belnotra.atlas.android.game.solitaire;

import java.io.IOException;
import java.util.List;

import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

public class RefereeVegas extends RefereeStandard {

	public static final byte serialVersionUID = 2;

	private boolean mScoreSaved;

	public RefereeVegas() {
	}

	protected RefereeVegas( final int statsId ) {
		super( statsId );
	}
	
	public void prepare( final boolean saveScore ) {
		// The old score must be read before super.prepare resets it to 0.
		final int temp = score;
		super.prepare( saveScore );

		score = -52;
		// Carry example: a score of 30 with both flags true gives -52 + 30 = -22. The first game
		// with saveScore only sets mScoreSaved, and a game without it clears the flag.
		if ( saveScore && mScoreSaved ) {
			score += temp;
		} else {
			mScoreSaved = saveScore;
		}
	}

	public void onTick() {
		// Skips RefereeStandard.onTick, so ticks only count time and never charge the 10-tick
		// fine.
		time++;
	}

	public boolean isAvailableViewDeck( final int returnDeckCount ) {
		// True while the view count is 0, 1 or 2; the argument is ignored.
		return getViewsDeck() <= 2;
	}

	// column name 5 = home
	public void move( final List<FlyAction> list, final int gravity ) {
		super.move( list, gravity );

		final FlyAction action = list.get( 0 );
		int s = 0;
		if ( action.fromName != 5 && action.toName == 5 ) {
			s = 5;
		} else if ( action.toName != 5 && action.fromName == 5 ) {
			s = -5;
		}
		// No floor here, so the score can stay negative.
		score += s;
	}

	public void read( final ArgsInputStream src ) throws IOException {
		super.read( src );
		// mScoreSaved comes after the RefereeStandard fields, matching write.
		mScoreSaved = src.readBoolean();
	}

	public void write( final ArgsOutputStream dst ) throws IOException {
		super.write( dst );
		dst.writeBoolean( mScoreSaved );
	}

	@Override
	public byte getClassId() {
		return 105;
	}

	@Override
	public byte getClassVersion() {
		return serialVersionUID;
	}
}

/*
 * Scores standard solitaire moves and also acts as the factory that maps a game number to a
 * referee class and a stats id. move looks only at the first FlyAction in the list and adds or
 * takes points by where the card moved from and to, never letting the score drop below zero.
 */
package ru.belnotra.atlas.android.game.solitaire;

import java.util.List;

import ru.belnotra.atlas.android.widget.animation.FlyAction;

public class RefereeSolitaire extends RefereeStandard {

	public static final byte serialVersionUID = 2;

	public RefereeSolitaire() {
	}
	
	protected RefereeSolitaire( final int statsId ) {
		super( statsId );
	}

	public static Referee getInstance( final int game, final boolean scoreOnTime ) {
		// Game 1 gives RefereeSolitaire, game 2 gives RefereeVegas, and any other game gives a
		// plain Referee with STAT_NOSCORE.
		switch ( game ) {
			case 1: {
				return new RefereeSolitaire( createStatsId( game, scoreOnTime ) );
			}
			case 2: {
				return new RefereeVegas( createStatsId( game, scoreOnTime ) );
			}
		}
		return new Referee( createStatsId( game, scoreOnTime ) );
	}

	// column names: 5 = home, 6 = columns, 7 = closed deck, 8 = open deck
	public void move( final List<FlyAction> list, final int gravity ) {
		// The super call starts the timer; only list.get(0) is then scored, so an empty list
		// throws.
		super.move( list, gravity );

		final FlyAction action = list.get( 0 );
		int s = 0;
		// Open deck to a column, or a column move where fromX equals toX, earns 5.
		if ( action.fromName == 8 && action.toName == 6
				|| action.fromName == 6 && action.toName == 6 && action.fromX == action.toX ) {
			s = 5;
		} else if ( action.fromName != 5 && action.toName == 5 ) {
			s = 10;
		} else if ( action.fromName == 5 && action.toName == 6 ) {
			s = -15;
		} else if ( action.fromName == 8 && action.toName == 7 ) {
			if ( gravity == 1 ) {
				s = -100;
			} else {
				// With other gravity, the first 4 deck views cost nothing; from the fifth on, each
				// costs 20.
				if ( getViewsDeck() <= 4 ) {
					return;
				}
				s = -20;
			}
		}
		// The score is held at 0 or above: a score of 10 with -15 gives 0.
		score = score + s < 0 ? 0 : score + s;
	}

	public static int createStatsId( final int game, final boolean scoreOnTime ) {
		int result;
		switch ( game ) {
		case 1:
			result = scoreOnTime ? STAT_SCORE_ON_TIME : STAT_SCORE ;
			break;
		case 2:
			result = STAT_VEGAS;
			break;
		default:
			result = STAT_NOSCORE;
		}
		return result;
	}

	@Override
	public byte getClassId() {
		return 104;
	}

	@Override
	public byte getClassVersion() {
		return serialVersionUID;
	}

}

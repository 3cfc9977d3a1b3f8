/*
 * Undoes the mover's card passing. It clears the hint and the move log, switches undo and redo
 * off, flies a card from each other seat back to the mover, then queues Billet(1) on the billet
 * stack.
 */
package ru.belnotra.atlas.android.game.thousand.phases;

import java.util.ArrayList;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.thousand.ThousandController;
import ru.belnotra.atlas.android.game.Billet;
import ru.belnotra.atlas.android.game.Phase;
import ru.belnotra.atlas.android.game.thousand.TPlayMechanics;
import ru.belnotra.atlas.android.game.thousand.environment.GameSpace;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

public final class CancelDownCards extends Phase {

	private static final String TAG = "CancelDownCards";
	
	private transient ThousandController mGameListener;
	private TPlayMechanics mPm;
	
	private GameSpace gs;
	
	public CancelDownCards(ThousandController gameController, TPlayMechanics pm) {
		mGameListener = gameController;
		mPm = pm;
		gs = mPm.gs;
	}

	public void run() {
		gs.gameHint = null;
		gs.moveLog.removeAllMoves();
		// The log was just emptied, so undo and redo are both disabled to match an empty history.
		mGameListener.setEnableUndoRedo(false, false);
		
		int playerMove = gs.playerMove;
		
		// the two cards given away go back to the moving player
		ArrayList<FlyAction> moveActions = new ArrayList<FlyAction>();
		// The loop walks three seats. For playerMove 1 it builds actions from seats 0 and 2.
		for (int i = 0; i < 3; i++) {
			if (i != playerMove) {
				FlyAction action = new FlyAction(i, 0, playerMove, -1, 1, 0);
				// Only a manually controlled mover gets toFace 1; for other movers the value set
				// by the constructor stands.
				if (mPm.isManualControl(playerMove)) {
					action.toFace = 1;
				}
				moveActions.add(action);
			}
		}
		mPm.relocatePack(moveActions, 0, false, R.raw.get_card_flip);
		
		mPm.pushBilletToStack(new Billet(1));

	}

	@Override
	public int getId() {
		return 10;
	}

	@Override
	public boolean isInvisible() {
		return false;
	}

}

/*
 * Handles a declined hidden game. It sets flag 23 instead of 22, opens the mover's cards through
 * the inherited openPlayerCards and queues Billet(5), without setting a tender value or passing
 * the move.
 */
package ru.belnotra.atlas.android.game.thousand.phases;

import ru.belnotra.atlas.android.activities.thousand.ThousandController;
import ru.belnotra.atlas.android.game.Billet;
import ru.belnotra.atlas.android.game.thousand.TPlayMechanics;

public final class DeclineHiddenGame extends HiddenGame {

	private static final String TAG = "DeclineHiddenGame";
	
	public DeclineHiddenGame(ThousandController gameController, TPlayMechanics pm) {
		super(gameController, pm);
	}

	public void run() {
		
		gs.flags.set(23);
		openPlayerCards();
		mPm.pushBilletToStack(new Billet(5));
		
	}
	

	@Override
	public int getId() {
		return 17;
	}

}

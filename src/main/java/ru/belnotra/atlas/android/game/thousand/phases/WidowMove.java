/*
 * Moves the three widow cards to the player to move with a card-flip sound, then chooses the next
 * step. Without retake6 it pushes Billet(1). With retake6 it pushes Billet(18), the number
 * Reshuffle6 returns from getId, holding Billet(69) under -1 and Billet(1) under -2 and -4.
 * Reshuffle6's path without a reshuffle therefore continues with Billet(1).
 */
package ru.belnotra.atlas.android.game.thousand.phases;

import java.util.ArrayList;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.game.Billet;
import ru.belnotra.atlas.android.game.Phase;
import ru.belnotra.atlas.android.game.thousand.TPlayMechanics;
import ru.belnotra.atlas.android.game.thousand.environment.Contract;
import ru.belnotra.atlas.android.game.thousand.environment.GameSpace;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

/**
 * прикуп: игрок забирает карты прикупа
 */
public final class WidowMove extends Phase {
	private static final String TAG = WidowMove.class.getSimpleName();
	private TPlayMechanics mPm;
	private GameSpace gs;
	private Contract mContract;

	public WidowMove(GameController gameListener, TPlayMechanics pm) {
		mPm = pm;
		gs = mPm.gs;
		mContract = mPm.getContract();
	}

	@Override
	public void run() {
		int num = gs.playerMove;
		ArrayList<FlyAction> list = new ArrayList<FlyAction>();
		// One FlyAction is built for each index 0 to 2, each with the current player num.
		for (int i = 0; i < 3; i++) {
			FlyAction action = new FlyAction(i, 0, num, -1, 1, 0);
			list.add(action);
		}
		mPm.relocatePack(list, 0, false, R.raw.get_card_flip);

		gs.gameHint = null;
		Billet nextBillet = new Billet(1);

		if (mContract.hasRetake6()) {
			Billet retakeBillet = new Billet(69);
			// Billet(69) gets entry 20 set to 1, the same as the reshuffle billet WidowOpen
			// builds.
			retakeBillet.put(20, 1);

			Billet fork = new Billet(18);
			fork.put(-1, retakeBillet);
			fork.put(-2, nextBillet);
			// Keys -2 and -4 share the one nextBillet instance.
			fork.put(-4, nextBillet);
			mPm.pushBilletToStack(fork);
		} else {
			mPm.pushBilletToStack(nextBillet);
		}
	}

	@Override
	public int getId() {
		return 14;
	}

	@Override
	public boolean isInvisible() {
		return false;
	}
}

/*
 * Starts a deal confirmation. It wipes any pending billets and the billet stack and resets the
 * shared directMoveBlanks array. It refreshes the move indicator for gs.playerMove, registers
 * Billet(7) under dialog key -1 and Billet(1) under -2, and shows a DistributionConfirm dialog for
 * that player.
 */
package ru.belnotra.atlas.android.game.thousand.phases;

import java.util.Arrays;

import ru.belnotra.atlas.android.activities.thousand.ThousandController;
import ru.belnotra.atlas.android.game.Billet;
import ru.belnotra.atlas.android.game.Phase;
import ru.belnotra.atlas.android.game.thousand.TGameDialog;
import ru.belnotra.atlas.android.game.thousand.TPlayMechanics;
import ru.belnotra.atlas.android.game.thousand.environment.GameSpace;

/**
 * диалог подтверждения раздачи карт
 */
public final class ShowDialogAssign extends Phase {
	private static final String TAG = "Dealing";

	private transient ThousandController mGameListener;
	private TPlayMechanics mPm;
	private GameSpace gs;

	public ShowDialogAssign(ThousandController gameListener, TPlayMechanics pm) {
		mGameListener = gameListener;
		mPm = pm;
		gs = mPm.gs;
	}

	@Override
	public void run() {
		mPm.clearNextPhaseBillets();
		// Clearing the stack first means the billet picked by the dialog answer is the only
		// continuation left.
		mPm.getBilletStack().clear();

		// directMoveBlanks is a static array shared with other phases, so it is reset here before
		// use.
		Arrays.fill(TPlayMechanics.directMoveBlanks, false);

		mGameListener.showTypeYourMove(gs.playerMove, 0, TPlayMechanics.directMoveBlanks);

		mPm.putDialogBillet(-1, new Billet(7));
		mPm.putDialogBillet(-2, new Billet(1));

		gs.gameDialog = new TGameDialog.DialogDistributionConfirm(gs.playerMove);
		mGameListener.showGameDialog(gs.gameDialog);
	}

	@Override
	public int getId() {
		return 12;
	}

	@Override
	public boolean isInvisible() {
		return false;
	}
}

/*
 * Offers the mover the choice that follows the discard. It sets a DownCards2Hint, clears the move
 * log and registers billets for the dialog results. It then shows a DialogAfterDownCards with the
 * current tender, the ceiling from Tools.getMaxWord, and whether distribution is banned.
 */
package ru.belnotra.atlas.android.game.thousand.phases;

import java.util.Arrays;

import ru.belnotra.atlas.android.activities.thousand.ThousandController;
import ru.belnotra.atlas.android.game.Billet;
import ru.belnotra.atlas.android.game.Phase;
import ru.belnotra.atlas.android.game.thousand.TGameDialog;
import ru.belnotra.atlas.android.game.thousand.TPlayMechanics;
import ru.belnotra.atlas.android.game.thousand.environment.Contract;
import ru.belnotra.atlas.android.game.thousand.environment.GameSpace;
import ru.belnotra.atlas.android.game.thousand.hints.DownCards2Hint;
import ru.belnotra.atlas.android.game.thousand.search.ContractExplain;
import ru.belnotra.atlas.android.game.thousand.search.Tools;

public class DownCards2 extends Phase {

	private static final String TAG = "DownCards2";
	
	private transient ThousandController mGameListener;
	protected TPlayMechanics mPm;

	protected GameSpace gs;
	private Contract mContract;

	public DownCards2(ThousandController gameController, TPlayMechanics pm) {
		mGameListener = gameController;
		mPm = pm;
		gs = mPm.gs;
		mContract = mPm.getContract();
	}

	public void run() {
		final int PLAYER = gs.playerMove;
		gs.gameHint = new DownCards2Hint(PLAYER);
		mPm.refreshScreenMenuButton(2);
		gs.moveLog.removeAllMoves();
		// After removeAllMoves, isUndo reflects the emptied log; redo is always off.
		mGameListener.setEnableUndoRedo(gs.moveLog.isUndo(), false);
		
		int max = Tools.getMaxWord(gs, mContract, PLAYER);
		// Dialog keys -1, -3 and -2 map to Billets 6, 7 and 10. DownCards1 uses the same -1 to
		// Billet(6) pairing after an AI discard.
		mPm.putDialogBillet(-1, new Billet(6));
		mPm.putDialogBillet(-3, new Billet(7));
		mPm.putDialogBillet(-2, new Billet(10));
		
		TGameDialog.DialogAfterDownCards dadc = new TGameDialog.DialogAfterDownCards();
		gs.gameDialog = dadc;
		dadc.player = PLAYER;
		dadc.currentTenderValue = gs.valueTender;
		dadc.maxTenderValue = max;
		boolean needOpen = !gs.flags.get(16) && !gs.flags.get(22);
		// Step is 5 only when neither flag 16 nor flag 22 is set, otherwise 0. This matches
		// DownCards1, which revises the stake only in that same case.
		dadc.step = needOpen ? 5 : 0;
		dadc.isAssign = ContractExplain.banDistribute(gs, mContract, PLAYER) == 0;
		Arrays.fill(TPlayMechanics.directMoveBlanks, false);
		mGameListener.showGameDialog(dadc);
		mGameListener.showTypeYourMove(PLAYER, getId(), TPlayMechanics.directMoveBlanks);
	}

	@Override
	public int getId() {
		return 15;
	}

	@Override
	public boolean isInvisible() {
		return false;
	}

}

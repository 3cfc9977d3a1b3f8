/*
 * Undoes moves for the player to move when that player is under manual control, and does nothing
 * otherwise. What is undone depends on the running visible phase. In phase 1 the previous move is
 * animated in reverse. In phase 3 every logged move is rolled back, and each step restores the
 * saved LogStatus into the game space before animating the reversed move. Other phase ids are
 * ignored.
 */
package ru.belnotra.atlas.android.game.thousand.phases;

import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.thousand.ThousandController;
import ru.belnotra.atlas.android.game.Move;
import ru.belnotra.atlas.android.game.Phase;
import ru.belnotra.atlas.android.game.thousand.TPlayMechanics;
import ru.belnotra.atlas.android.game.thousand.environment.GameSpace;
import ru.belnotra.atlas.android.game.thousand.environment.LogStatus;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

public final class Undo extends Phase {
	private static final String TAG = Undo.class.getSimpleName();
	private transient ThousandController mGameListener;
	private TPlayMechanics mPm;
	private GameSpace gs;

	public Undo(ThousandController gameListener, TPlayMechanics pm) {
		mGameListener = gameListener;
		mPm = pm;
		gs = mPm.gs;
	}

	@Override
	public void run() {
		int num = gs.playerMove;
		if (!mPm.isManualControl(num)) {
			return;
		}

		int fazeID = mPm.getRunningVisibleFazeId();

		switch (fazeID) {
		case 1:
			Move move = gs.moveLog.getPrevMove();
			if (move == null)
				return;

			List<FlyAction> list = FlyAction.createReverse(move.moveActions);
			// Undo/redo availability is refreshed from the log before the reverse animation
			// starts.
			mGameListener.setEnableUndoRedo(gs.moveLog.isUndo(), false);

			mPm.relocatePack(list, 0, false, R.raw.put_card_flip);
			break;
		case 3:
			Arrays.fill(TPlayMechanics.directMoveBlanks, false);
			mGameListener.showTypeYourMove(num, getId(), TPlayMechanics.directMoveBlanks);
			Bundle args = prepareArgs(num);
			mGameListener.onSystemMessage(args);

			/* откатываем все записанные ходы */
			while (true) {
				// The loop runs until the log returns null, so it rolls back every recorded move.
				move = gs.moveLog.getPrevMove();
				if (move == null)
					break;

				LogStatus logStatus = (LogStatus)move.currentStatus;
				// Restoring the status before refreshing the trump display makes that display show
				// the state as it was before the move.
				logStatus.copyTo(gs);

				move = move.createReverse();
				move.reverse = true;

				mGameListener.showDeclaringTrump(gs.playerSetTramp, gs.playerSetAceTrump, gs.suitTrump, gs.playerScore, true);
				mPm.relocatePack(move.moveActions, 0, false, R.raw.put_card_flip);
			}

			mGameListener.setEnableUndoRedo(gs.moveLog.isUndo(), false);

			Arrays.fill(TPlayMechanics.directMoveBlanks, false);
			// After the rollback only this player is marked in directMoveBlanks, and the indicator
			// is shown for phase 3 again.
			TPlayMechanics.directMoveBlanks[num] = true;
			mGameListener.showTypeYourMove(num, 3, TPlayMechanics.directMoveBlanks);
			break;
		}
	}

	@Override
	public int getId() {
		return 71;
	}
}

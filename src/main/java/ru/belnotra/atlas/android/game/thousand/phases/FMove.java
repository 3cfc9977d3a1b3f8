/*
 * Plays the inherited moveRoot's fly actions with the put-card sound, after setting undo from the
 * move log and switching redo off; getGameManager exposes the TPlayMechanics given at
 * construction.
 */
package ru.belnotra.atlas.android.game.thousand.phases;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.thousand.ThousandController;
import ru.belnotra.atlas.android.game.IGamePlayMechanics;
import ru.belnotra.atlas.android.game.PhaseMove;
import ru.belnotra.atlas.android.game.thousand.TPlayMechanics;
import ru.belnotra.atlas.android.game.thousand.environment.GameSpace;

public final class FMove extends PhaseMove {

	private static final String TAG = "FMove";
	
	private transient ThousandController mGameListener;
	private TPlayMechanics mPm;
	
	private GameSpace gs;
	
	public FMove(ThousandController gl, TPlayMechanics pm) {
		mGameListener = gl;
		mPm = pm;
		gs = mPm.gs;
	}

	@Override
	public IGamePlayMechanics getGameManager() {
		return mPm;
	}
	
	public void run() {
		mGameListener.setEnableUndoRedo(gs.moveLog.isUndo(), false);
		
		mPm.relocatePack(moveRoot.moveActions, 0, false, R.raw.put_card_flip);
	}

}

/*
 * Rebuilds the screen from the current GameSpace. Multiplayer games only refill the card
 * containers and repeat the move prompt. Other games first check the card count, then restore the
 * containers, undo state, scoresheet, player bar, menu button, any tap dialog, the prompt and the
 * saved game dialog.
 */
package ru.belnotra.atlas.android.game.thousand.phases;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.thousand.ThousandController;
import ru.belnotra.atlas.android.aima.environment.NumericList;
import ru.belnotra.atlas.android.game.AnimateAction;
import ru.belnotra.atlas.android.game.Billet;
import ru.belnotra.atlas.android.game.Phase;
import ru.belnotra.atlas.android.game.thousand.TPlayMechanics;
import ru.belnotra.atlas.android.game.thousand.environment.GameSpace;

public final class RefreshCardCont extends Phase {

    private static final String TAG = "WidowMove";

    private transient ThousandController mGc;

    private TPlayMechanics mPm;
    private GameSpace gs;

    public RefreshCardCont(ThousandController gamecon, TPlayMechanics pm) {
        mGc = gamecon;
        mPm = pm;
        gs = mPm.gs;

    }

    @Override
    public int getId() {
        return 70;
    }

    @Override
    public void run() {
        if (mPm.isMPGame()) {
            AnimateAction a = new AnimateAction(mPm);
            mGc.fillCardCont(gs, a, false);
            a.pause();
            mGc.showTypeYourMove(gs.playerMove, mPm.getRunningVisibleFazeId(), null);
        } else {
            int code = validateGame();
            // A failed check drops queued billets and pushes billet 68, the number Prepare returns
            // from getId, with 2 under key 20, the key Prepare reads as its game number.
            if (code != 0) {
                String validateMessage = " Invalid game." + " Code: " + code;
                Log.d(TAG, validateMessage);
                Crashlytics.log(TAG + validateMessage);
                mGc.showToast(R.string.toast_restore_saved_game_error, 0, 1);
                mPm.clearNextPhaseBillets();
                mPm.pushBilletToStack(new Billet(68).put(20, 2));
                return;
            }

            AnimateAction a = new AnimateAction(mPm);
            // Unlike the multiplayer branch, this uses the overload without the third argument.
            mGc.fillCardCont(gs, a);
            a.pause();
            mGc.setEnableUndoRedo(gs.moveLog.isUndo(), false);
            mGc.fillScoresheet(gs.scoreSheet, gs.numRound, gs.numGoldRound);
            mGc.setPlayerBar(-1, gs);
            mPm.refreshScreenMenuButton(gs.screenMenuButtonCode);
            if (gs.flags.get(21))
                mGc.showTapDialog();
            mGc.showTypeYourMove(gs.playerMove, mPm.getRunningVisibleFazeId(), null);
            mGc.showGameDialog(gs.gameDialog);
        }
    }


    /**
     * Returns 1 when NumericList.calculateCard over all packs does not give 24, else 0; the code
     * is only logged.
     */
    private int validateGame() {
        int card = NumericList.calculateCard(gs.packs);
        if (card != 24) return 1;

        return 0;
    }

}

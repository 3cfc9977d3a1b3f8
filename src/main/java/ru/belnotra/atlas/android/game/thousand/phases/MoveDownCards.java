/*
 * Finishes the widow stage for gs.playerWinWidow. For manual or remote players it takes their
 * stored response as the final bid. It then sends row 0 of every other player's column in one
 * animated batch, face up for manual players. It resets the trick counters, move log and hint
 * before play. The next step is billet 3, or, when the contract has hasRetake6, a billet 18 whose
 * answer slots lead to billet 69 or billet 3.
 */
package ru.belnotra.atlas.android.game.thousand.phases;

import android.os.Bundle;

import java.util.ArrayList;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.thousand.ThousandController;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.game.Billet;
import ru.belnotra.atlas.android.game.Phase;
import ru.belnotra.atlas.android.game.thousand.TPlayMechanics;
import ru.belnotra.atlas.android.game.thousand.environment.Contract;
import ru.belnotra.atlas.android.game.thousand.environment.GameSpace;
import ru.belnotra.atlas.android.game.thousand.environment.PacksFactory;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

public final class MoveDownCards extends Phase {
    private static final String TAG = "MoveDownCards";

    private transient ThousandController mGameListener;
    private Contract mContract;

    private TPlayMechanics mPm;
    private GameSpace gs;

    public MoveDownCards(ThousandController gameListener, TPlayMechanics pm) {
        mGameListener = gameListener;
        mPm = pm;
        gs = mPm.gs;
        mContract = mPm.getContract();
    }

    @Override
    public void run() {
        int player = gs.playerWinWidow;

        if (mPm.isManualControl(player) || mPm.isRemoteControl(player)) {
            // The response becomes both the current bid and this player's recorded bid, and is
            // reset to -1 so a stale answer is not reused.
            gs.valueTender = gs.humanResponse[player];
            gs.playerValueTender[player] = (short) gs.valueTender;
            gs.humanResponse[player] = -1; // Clear response
            mGameListener.showPlayerTenderValue(player, gs.valueTender, gs.flags.get(16), gs.flags.get(22));
        }

        Bundle extra = prepareArgs(player);
        extra.putInt("valueTender", gs.valueTender);
        mGameListener.onSystemMessage(extra);

        final boolean limit3 = mContract.hasLimit3();
        final ArrayList<FlyAction> actions = new ArrayList<>();
        final PackList movesList = PacksFactory.getMovesList(gs.packs);

        for (int i = 0; i < mPm.getPlayersSize(); i++)
            if (i != player) {
                final FlyAction action = new FlyAction(i, 0, i, -1, 1, 0);
                if (mPm.isManualControl(i))
                    action.toFace = 1;
                actions.add(action);

                // Without hasLimit3 the card in row 0 of column i gets attribute bit 131072;
                // setColumn must come first because get and set act on the selected column.
                if (!limit3) {
                    movesList.setColumn(i);
                    movesList.set(0, Pack.setAttr(movesList.get(0), 131072, true));
                }
            }

        mPm.relocatePack(actions, 0, false, R.raw.get_card_flip);

        // Move history is dropped, so undo cannot reach back past this point.
        gs.moveLog.removeAllMoves();
        mGameListener.setEnableUndoRedo(false, false);
        gs.numCardDrawing = 0;
        gs.numMove = 0;
        gs.gameHint = null;

        final Billet b = new Billet(3);

        if (mContract.hasRetake6()) {
            final Billet answer1Billet = new Billet(69).put(20, 1);

            // Slot -1 leads to billet 69 with 1 under key 20; slots -2 and -4 both continue to
            // billet 3.
            final Billet r = new Billet(18);
            r.put(-1, answer1Billet);
            r.put(-2, b);
            r.put(-4, b);

            mPm.pushBilletToStack(r);
        } else
            mPm.pushBilletToStack(b);
    }

    @Override
    public int getId() {
        return 6;
    }

    @Override
    public boolean isInvisible() {
        return false;
    }


}

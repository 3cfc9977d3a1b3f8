/*
 * Gathers the finished trick at gs.rowMove to gs.playerBeginDrawing, logs it for undo when the log
 * is in use, and moves on to the next row. run queues billet 3 after that, while action can be
 * called on its own.
 */
package ru.belnotra.atlas.android.game.thousand.phases;

import java.util.ArrayList;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.game.Billet;
import ru.belnotra.atlas.android.game.GameUtil;
import ru.belnotra.atlas.android.game.Move;
import ru.belnotra.atlas.android.game.Phase;
import ru.belnotra.atlas.android.game.thousand.TPlayMechanics;
import ru.belnotra.atlas.android.game.thousand.environment.GameSpace;
import ru.belnotra.atlas.android.game.thousand.environment.MoveTrickLogStatus;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

public final class MoveTrick extends Phase {
    private static final String TAG = "MoveTrick";

    private TPlayMechanics mPm;
    private GameSpace gs;

    public MoveTrick(TPlayMechanics pm) {
        mPm = pm;
        gs = mPm.gs;
    }

    @Override
    public void run() {
        action();

        mPm.pushBilletToStack(new Billet(3));
    }

    public void action() {
        final Move move = new Move();

        int player = gs.playerBeginDrawing;
        // Sources start with the player who began this trick and step through the seats with
        // GameUtil.nextPlayer, one card per player.
        int prev = gs.tricks[gs.rowMove].playerBeginDrawing;

        final int playerSize = gs.playerSize;
        move.moveActions = new ArrayList<FlyAction>(playerSize);

        // every card of the trick goes to the same player
        for (int i = 0; i < playerSize; i++) {
            final FlyAction a = new FlyAction(
                    prev, gs.rowMove,
                    player, -1,
                    1,
                    9
            );

            move.moveActions.add(a);

            prev = GameUtil.nextPlayer(playerSize, prev);
        }

        // The snapshot is taken before rowMove increments, so it holds the row being collected.
        if (gs.moveLog.size() > 0) {
            move.currentStatus = new MoveTrickLogStatus(gs);
            gs.moveLog.add(move);
        }

        mPm.relocatePack(move.moveActions, 0, false, R.raw.get_card_flip);
        // Must follow relocatePack, whose fly actions already captured the old row.
        gs.rowMove++;
    }

    @Override
    public int getId() {
        return 8;
    }

    @Override
    public boolean isInvisible() {
        return false;
    }
}

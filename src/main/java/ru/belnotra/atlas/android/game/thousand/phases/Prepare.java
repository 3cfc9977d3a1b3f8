/*
 * Starts a game from the number stored under key 20 of the billet that ran this phase.
 * TPlayMechanics.onPrepare does the setup, a system message goes out, and billet 69 is pushed with
 * the same number under key 20.
 */
package ru.belnotra.atlas.android.game.thousand.phases;

import android.os.Bundle;

import ru.belnotra.atlas.android.activities.thousand.ThousandController;
import ru.belnotra.atlas.android.game.Billet;
import ru.belnotra.atlas.android.game.Phase;
import ru.belnotra.atlas.android.game.thousand.TPlayMechanics;

public final class Prepare extends Phase {
    private static final String TAG = "Prepare";

    private transient ThousandController mGameListener;
    private TPlayMechanics mPm;

    public Prepare(ThousandController gameListener, TPlayMechanics pm) {
        mGameListener = gameListener;
        mPm = pm;
    }

    @Override
    public int getId() {
        return 68;
    }

    @Override
    public void run() {
        // RefreshCardCont pushes billet 68 with 2 here after a failed restore check.
        final int numberGame = getBillet().getInt(20);
        mPm.onPrepare(numberGame);

        Bundle extra = prepareArgs();
        mGameListener.onSystemMessage(extra);
        mPm.pushBilletToStack(new Billet(69)
                .put(20, numberGame)
        );
    }

    @Override
    public boolean isInvisible() {
        return false;
    }

}

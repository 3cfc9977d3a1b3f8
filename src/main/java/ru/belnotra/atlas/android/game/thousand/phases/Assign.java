/*
 * Ends a round without card play. It sets flag 20, which Calc reads as assignFinished to skip
 * trick scoring and the result dialog. It then pushes a Billet carrying 4, the id Calc reports.
 */
package ru.belnotra.atlas.android.game.thousand.phases;

import ru.belnotra.atlas.android.game.Billet;
import ru.belnotra.atlas.android.game.Phase;
import ru.belnotra.atlas.android.game.thousand.TPlayMechanics;
import ru.belnotra.atlas.android.game.thousand.environment.GameSpace;

public final class Assign extends Phase {
	private TPlayMechanics mPm;
	private GameSpace gs;
	private static final String TAG = "Assign";

	public Assign(TPlayMechanics pm) {
		mPm = pm;
		gs = mPm.gs;
	}

	@Override
	public void run() {
		gs.flags.set(20);
		mPm.pushBilletToStack(new Billet(4));
	}

	@Override
	public int getId() {
		return 7;
	}

	@Override
	public boolean isInvisible() {
		return false;
	}
}

/*
 * Ends the game by locking the UI and clearing the billet stack so that nothing queued runs
 * afterwards. It then passes the controller the players' statistics, ordered by
 * StatisticsComparator, together with the seat that began the last round.
 */
package ru.belnotra.atlas.android.game.thousand.phases;

import ru.belnotra.atlas.android.activities.thousand.ThousandController;
import ru.belnotra.atlas.android.game.Phase;
import ru.belnotra.atlas.android.game.thousand.TPlayMechanics;
import ru.belnotra.atlas.android.game.thousand.environment.GameSpace;
import ru.belnotra.atlas.android.statistics.StatisticsComparator;

public final class GameOver extends Phase {

	private static final String TAG = "GameOver";
	
	private transient ThousandController mGc;
	private TPlayMechanics mPm;
	
	private GameSpace gs;
	
	public GameOver(ThousandController gc, TPlayMechanics pm) {
		mGc = gc;
		mPm = pm;
		gs = mPm.gs;
	}

	public void run() {
		mPm.doLockUi();
		mPm.getBilletStack().clear();
		mGc.gameOver(mGc.getStatisticsList(new StatisticsComparator(), gs.playerSize), gs.playerBeginRound);
	}

	@Override
	public int getId() {
		return 13;
	}

	@Override
	public boolean isInvisible() {
		return false;
	}

}

package ru.belnotra.atlas.android.statistics;

import android.os.Bundle;

/**
 * Orders the Durak players' statistics bundles as DurakRateManager.RateComparator ordered rates.
 * There "winning" counts the games a player was left the durak, so the most games not lost
 * (totalGame - winning) come first and a player with no games comes last. Only the same "player"
 * compares equal; a tie goes to the lower player id, since GameController.getStatisticsList keeps
 * the bundles in a TreeSet.
 */
public class DurakStatisticsComparator extends StatisticsComparator {

	@Override
	protected long score(Bundle b) {
		long totalGame = b.getLong("totalGame");
		// Example: 10 games with 3 left the durak gives 7. No games gives -1, which ranks below a
		// player who lost every game (0).
		return totalGame == 0 ? -1 : totalGame - b.getLong("winning");
	}
}

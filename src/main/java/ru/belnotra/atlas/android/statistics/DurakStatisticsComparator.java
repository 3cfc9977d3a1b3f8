package ru.belnotra.atlas.android.statistics;

import android.os.Bundle;

import java.util.Comparator;

/**
 * Orders the Durak players' statistics bundles as DurakRateManager.RateComparator ordered rates.
 * There "winning" counts the games a player was left the durak, so the most games not lost
 * (totalGame - winning) come first and a player with no games comes last. Only the same "player"
 * compares equal; a tie goes to the lower player id, since GameController.getStatisticsList keeps
 * the bundles in a TreeSet.
 */
public class DurakStatisticsComparator implements Comparator<Bundle> {

	@Override
	public int compare(Bundle b1, Bundle b2) {
		long player1 = b1.getLong("player");
		long player2 = b2.getLong("player");
		if (player1 == player2) return 0;
		int c = Long.compare(notLost(b2), notLost(b1));
		return c != 0 ? c : Long.compare(player1, player2);
	}

	private static long notLost(Bundle b) {
		long totalGame = b.getLong("totalGame");
		return totalGame == 0 ? -1 : totalGame - b.getLong("winning");
	}
}

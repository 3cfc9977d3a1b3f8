package ru.belnotra.atlas.android.statistics;

import android.os.Bundle;

import java.util.Comparator;

/**
 * Orders the players' statistics bundles (GameStatistics.getStatisticsAsBundle) as
 * RateManager.RateComparator ordered rates: highest "totalScore" first. Only the same "player"
 * compares equal; a tie in score goes to the lower player id, since
 * GameController.getStatisticsList keeps the bundles in a TreeSet and would drop an equal one.
 */
public class StatisticsComparator implements Comparator<Bundle> {

	@Override
	public int compare(Bundle b1, Bundle b2) {
		long player1 = b1.getLong("player");
		long player2 = b2.getLong("player");
		// Checked before the score, so two bundles of one player are always equal and distinct
		// players never are.
		if (player1 == player2) return 0;
		// The arguments are swapped for descending order: scores 50 and 30 put 50 first.
		int c = Long.compare(score(b2), score(b1));
		return c != 0 ? c : Long.compare(player1, player2);
	}

	/** What ranks a player: the higher, the earlier. */
	protected long score(Bundle b) {
		return b.getLong("totalScore");
	}
}

/*
 * Each test builds players as Bundles carrying a player id and two long statistics, adds them to a
 * sorted set and reads the ids back in set order. A TreeSet keeps only one of two elements its
 * comparator calls equal, so the expected lists check both the ranking and that ties are broken
 * rather than merged.
 */
package ru.belnotra.atlas.android.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.belnotra.atlas.android.game.RateManager;
import ru.belnotra.atlas.android.game.durak.DurakRateManager;

/** Standings as GameController.getStatisticsList builds them: the players' bundles in a TreeSet. */
@RunWith(RobolectricTestRunner.class)
public class StandingsOrderTest {

    private static Bundle player(int id, String key1, long v1, String key2, long v2) {
        Bundle b = new Bundle();
        b.putLong("player", id);
        b.putLong(key1, v1);
        b.putLong(key2, v2);
        return b;
    }

    /**
     * Returns ids in the comparator's order; a player missing from the result means the comparator
     * returned 0 for it and an earlier player.
     */
    private static List<Long> standings(Comparator<Bundle> comparator, Bundle... players) {
        TreeSet<Bundle> set = new TreeSet<>(comparator);
        for (Bundle b : players) set.add(b);
        List<Long> order = new ArrayList<>();
        for (Bundle b : set) order.add(b.getLong("player"));
        return order;
    }

    @Test
    public void highestTotalScoreFirstAndTiedPlayersBothKept() {
        List<Long> order = standings(new StatisticsComparator(),
                player(0, "totalScore", 120, "currentScore", 0),
                player(1, "totalScore", 480, "currentScore", 0),
                player(2, "totalScore", 120, "currentScore", 0));
        // Player 1 ranks first with 480; players 0 and 2 share 120, yet both appear, with 0 ahead
        // of 2.
        assertEquals("[1, 0, 2]", order.toString());
    }

    @Test
    public void durakMostGamesNotLostFirstAndNoGamesLast() {
        // winning counts the games a player was left the durak
        List<Long> order = standings(new DurakStatisticsComparator(),
                player(0, "totalGame", 0, "winning", 0),
                player(1, "totalGame", 10, "winning", 7),
                player(2, "totalGame", 10, "winning", 2),
                player(3, "totalGame", 5, "winning", 2));
        // Games not lost: player 2 has 10 - 2 = 8, players 1 and 3 have 3 each, and player 0 has
        // played no games and so comes last.
        assertEquals("[2, 1, 3, 0]", order.toString());
    }

    @Test
    public void ratesTiedInRankAreAllFoundAgain() {
        // three new players: no score and no games, so every rate ties
        for (RateManager rates : new RateManager[] {new RateManager(), new DurakRateManager()}) {
            for (int id = 0; id < 3; id++) rates.putRate(new RateManager.Rate(id));
            SortedSet<RateManager.Rate> all = rates.getRatesAll();
            // contains looks an element up through the set's ordering, so each tied rate must
            // still compare unequal to the others to be found.
            for (int id = 0; id < 3; id++) assertTrue(all.contains(rates.getRate(id, null)));
        }
    }
}

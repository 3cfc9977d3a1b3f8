/*
 * Commits three games to TDBTools and loads the totals. Each statistic is summed per player index
 * and kept apart per person, with null as one person.
 */
package ru.belnotra.atlas.android.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Thousand detailed statistics: each finished game is added to the totals of its person. */
@RunWith(RobolectricTestRunner.class)
public class TDBToolsTest {

    /**
     * One game's result: player 0 takes the given tricks and player 2 has one win, while player 1
     * has no entry.
     */
    private static Map<Integer, Map<String, Long>> game(long tricks) {
        Map<Integer, Map<String, Long>> players = new TreeMap<>();
        players.put(0, new TreeMap<>(Collections.singletonMap("sum_trick", tricks)));
        players.put(2, new TreeMap<>(Collections.singletonMap("sum_wins", 1L)));
        return players;
    }

    @Test
    public void gamesAddUpPerPersonAndPlayer() {
        Context context = RuntimeEnvironment.getApplication();
        TDBTools.updateAndCommit(context, null, 1, game(5));
        TDBTools.updateAndCommit(context, null, 1, game(3));
        TDBTools.updateAndCommit(context, "person", 1, game(7));

        Map<Integer, Map<String, Long>> totals = TDBTools.load(context, null, 1);
        // 5 + 3 tricks from the two games under null; the person's 7 is not added.
        assertEquals(Long.valueOf(8), totals.get(0).get("sum_trick"));
        assertEquals(Long.valueOf(2), totals.get(2).get("sum_wins"));
        // A player never written in any game has no map at all, not a map of zeros.
        assertNull(totals.get(1));
        assertEquals(Long.valueOf(7), TDBTools.load(context, "person", 1).get(0).get("sum_trick"));
    }
}

/*
 * Checks how GameStatistics stores statistics, turns them into a Bundle and sends them as JSON.
 * statistics(id) builds a store named after the id and declares its long, long-array and boolean
 * fields; a store built again with the same id reads the same data. The first test records games
 * through edit() and reads them back as a Bundle, then resets them. The second sends a bundle of
 * bundles through bundleToJson and jsonToBundle.
 */
package ru.belnotra.atlas.android.statistics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.belnotra.atlas.android.configuration.defaults.DefaultValues;
import ru.belnotra.atlas.android.firebase.firestore.IStore;

@RunWith(RobolectricTestRunner.class)
public class GameStatisticsTest {

    // as the controllers' getStatistics(int) make them
    private static GameStatistics statistics(int id) {
        GameStatistics s = new GameStatistics(RuntimeEnvironment.getApplication(), "StatisticsTest" + id, new DefaultValues());
        s.setFieldsLong(new String[]{"totalGame", "winning", "totalScore"});
        s.setFieldsLongArray(new String[]{"recordValue"});
        s.setFieldsBool(new String[]{"lastResult"});
        return s;
    }

    @Test
    public void finishedDealIsReadBackInTheBundleAndResetClearsIt() {
        String uid = IStore.Companion.getJsonCollectionIsUid();
        GameStatistics s = statistics(2);
        // a won game, as the game managers record it
        s.edit().addLong("totalGame", 1, uid).addLong("winning", 1, uid).addLong("totalScore", 350, uid)
                .maxLongArray("recordValue", new long[]{350, 1000L}, uid).putBoolean("lastResult", true, uid).apply();
        // A second game adds only to totalGame, giving 2 games with 1 win, hence 50 percent below.
        s.edit().addLong("totalGame", 1, uid).apply();

        Bundle b = s.getStatisticsAsBundle(2);
        assertEquals(2L, b.getLong("player"));
        assertEquals(2L, b.getLong("totalGame"));
        assertEquals(1L, b.getLong("winning"));
        assertEquals(350L, b.getLong("totalScore"));
        assertArrayEquals(new long[]{350, 1000L}, b.getLongArray("recordValue"));
        assertTrue(b.getBoolean("lastResult"));
        assertEquals(50, GameStatistics.Companion.getWinningPercentage(b.getLong("totalGame"), b.getLong("winning")));

        s.reset();
        // A new instance with the same name is read, so the zeros come from storage and not from s
        // itself.
        Bundle r = statistics(2).getStatisticsAsBundle();
        assertEquals(0L, r.getLong("totalGame"));
        assertEquals(0L, r.getLong("totalScore"));
        // A cleared long array still reads back as an array, with 0 as its first element.
        assertEquals(0L, r.getLongArray("recordValue")[0]);
        assertFalse(r.getBoolean("lastResult"));
    }

    @Test
    public void standingsSentToClientsAsJsonComeBackWithLongs() {
        Bundle list = new Bundle();
        list.putBundle("0", statistics(0).getStatisticsAsBundle(0));
        list.putBundle("1", statistics(1).getStatisticsAsBundle(1));
        list.getBundle("1").putLong("totalScore", -120);

        // The round trip must keep numbers as longs: getLong on a value restored as another type
        // returns the default 0, so the player id and -120 would fail.
        Bundle back = GameStatistics.Companion.jsonToBundle(GameStatistics.Companion.bundleToJson(list));
        assertEquals(1L, back.getBundle("1").getLong("player"));
        assertEquals(-120L, back.getBundle("1").getLong("totalScore"));
        // An untouched record array comes back as two zeros.
        assertArrayEquals(new long[]{0, 0}, back.getBundle("0").getLongArray("recordValue"));
    }
}

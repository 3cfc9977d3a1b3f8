/*
 * Runs CalculateRound for two rounds of three players and checks the totals. Each total reaches a
 * ScoreSheet through the onSetTotalScore hook.
 */
package ru.belnotra.atlas.android.game.thousand;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.belnotra.atlas.android.game.thousand.environment.Contract;

/** Round score with the default contract: the bid is won or lost, passers keep their points rounded to 5, 555 resets. */
@RunWith(RobolectricTestRunner.class)
public class RoundScoreTest {

    @Test
    public void bidIsWonOrLostAndPassersKeepRoundedPoints() {
        Contract contract = new TContractConfiguration(RuntimeEnvironment.getApplication());
        final ScoreSheet sheet = new ScoreSheet(3);
        CalculateRound round = new CalculateRound() {
            @Override
            protected void onSetTotalScore(int row, int player, int score) {
                sheet.setScore(row, player, score);
            }
        };

        // Round 0: player 0 bid 120 but took 100, so the bid is lost and scores -120; the passers'
        // 57 and 23 round to 55 and 25.
        round.calculate(contract, sheet, 0, new short[]{100, 57, 23}, new short[]{120, 0, 0}, false, false, false);
        assertEquals(-120, sheet.getScore(0, 0));
        assertEquals(55, sheet.getScore(0, 1));
        assertEquals(25, sheet.getScore(0, 2));

        // Totals are cumulative. Player 0 wins the 115 bid: -120 + 115 = -5. Player 1 is set to
        // 500 so that 500 + 55 hits 555, which resets to 0.
        sheet.setScore(0, 1, 500);
        round.calculate(contract, sheet, 1, new short[]{120, 55, 0}, new short[]{115, 0, 0}, false, false, false);
        assertEquals(-5, sheet.getScore(1, 0));
        assertEquals(0, sheet.getScore(1, 1));
    }
}

/*
 * Checks the order DealingToPlayers.start reports through onDeal, recorded as index>player@row
 * strings: indexes count down from the last card, and the players take turns within each row.
 */
package ru.belnotra.atlas.android.game;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DealingToPlayersTest {

    @Test
    public void dealsWholeRowsFromTheLastIndexDown() {
        final List<String> dealt = new ArrayList<>();
        new DealingToPlayers() {
            @Override
            protected void onDeal(int index, int playerId, int row) {
                dealt.add(index + ">" + playerId + "@" + row);
            }
        }.start(2, 5);
        // 5 cards to 2 players: two whole rows, index 0 is never dealt
        assertEquals("[4>0@0, 3>1@0, 2>0@1, 1>1@1]", dealt.toString());
    }
}

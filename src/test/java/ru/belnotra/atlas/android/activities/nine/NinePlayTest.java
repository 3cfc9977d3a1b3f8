package ru.belnotra.atlas.android.activities.nine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.belnotra.atlas.android.activities.Screens.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.aima.environment.UCard;
import ru.belnotra.atlas.android.game.nine.GameSpace;
import ru.belnotra.atlas.android.game.nine.PacksFactory;

/** A Nine deal against two computer players: the player plays a card that fits a suit row, then both others play or pass. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class NinePlayTest {

    @Test
    public void playerMoveThenTheComputersMove() throws Exception {
        start(NineActivity.class);
        GameSpace gs = fields();
        // Player 0 is the human.
        until("the player's turn", () -> gs.playerIdMove == 0);
        int moves = gs.numMove, card = -1;
        // a double tap plays a card that fits; one that doesn't stays in the hand
        for (int i = 0; i < 12 && card == -1; i++) {
            int pack = PacksFactory.getPlayerList(gs.packs, 0).get(i);
            if (pack == -1) continue;
            // fits is taken before the tap, since a played card changes the table.
            boolean fits = fits(gs, pack);
            doubleTap(pack);
            until("the tap is done", () -> true);
            assertEquals(Pack.toString(pack), fits, onTable(gs, Pack.getCard(pack)));
            if (fits) card = pack;
        }
        assertTrue("a card was played", card != -1);
        // Three moves means the player's and the two computers'. A won round ends the wait as
        // well.
        until("both others had their turn", () -> gs.numMove >= moves + 3 && (gs.playerIdMove == 0 || gs.playerWonRound >= 0));
        PackList table = PacksFactory.getMoveList(gs.packs, -1);
        for (int i = 0; i < table.size(); i++)
            if (table.get(i) != -1) assertTrue("suit rows grow from their nines", fits(gs, table.get(i)));
    }

    /** A nine opens its suit (the first move is the nine of diamonds); any other card goes next to
     * its neighbour towards the nine (ace high). */
    private static boolean fits(GameSpace gs, int pack) {
        int card = Pack.getCard(pack), value = UCard.getValueQKA(card), suit = UCard.getSuit(card);
        // In this helper value 8 is the nine. Before any move only the nine of diamonds may go.
        if (value == 8) return gs.numMove > 0 || suit == UCard.DIAMOND;
        // the neighbour towards the nine, e.g. the ace (13) lies on the king
        return onTable(gs, UCard.getCard(value < 8 ? value + 1 : value - 1, suit));
    }

    private static boolean onTable(GameSpace gs, int card) {
        PackList table = PacksFactory.getMoveList(gs.packs, -1);
        for (int i = 0; i < table.size(); i++) if (Pack.getCard(table.get(i)) == card) return true;
        return false;
    }
}

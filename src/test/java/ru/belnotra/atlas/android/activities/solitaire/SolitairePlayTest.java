/*
 * Plays a Klondike deal through taps and drags. It draws until the waste's top card fits a column
 * whose top is one rank higher and of the other colour, plays it there, then undoes past the draw
 * and checks that the card lies face down on top of the stock again. Finally it draws the stock
 * out and taps once more to turn the waste over. tapStock and undoUntil each wait until the game
 * state has changed after a tap, and top() gives -1 for an empty pile.
 */
package ru.belnotra.atlas.android.activities.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.belnotra.atlas.android.activities.Screens.*;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.aima.environment.UCard;
import ru.belnotra.atlas.android.game.solitaire.GameSpace;
import ru.belnotra.atlas.android.game.solitaire.PacksFactory;

/** A Klondike deal: cards drawn from the stock show their faces and can be played onto a column; undo turns them back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class SolitairePlayTest {

    @Test
    public void aDrawnCardIsFaceUpAndPlaysOntoAColumn() throws Exception {
        SolitaireActivity activity = start(SolitaireActivity.class);
        GameSpace gs = fields();
        // 28 cards on the tableau and 24 left in the stock make 52.
        until("28 cards dealt, 24 left in the stock", () -> stock(gs).getPackCount() == 24);
        int card = -1, column = -1;
        while (column < 0) {
            // Fails rather than loops if the stock runs out before any drawn card fits; the waste
            // is not turned over to try again.
            assertTrue("a drawn card fits a column", stock(gs).getPackCount() > 0);
            tapStock(activity, gs);
            card = top(PacksFactory.getOpenDeckList(gs.packs));
            // Drawing must set FLAG_FACE on the pack value of the new waste top.
            assertTrue("face up on the waste", Pack.isFlag(card, Pack.FLAG_FACE));
            for (int c = 0; c < 7; c++) {
                int under = top(PacksFactory.getColumnList(gs.packs, c));
                // A column top one rank higher and of the other colour takes the card; aces are
                // excluded, as the game may send them home by itself.
                if (under != -1 && UCard.getValue(Pack.getCard(under)) == UCard.getValue(Pack.getCard(card)) + 1
                        && !UCard.compareColor(Pack.getCard(under), Pack.getCard(card))
                        && UCard.getValue(Pack.getCard(card)) != UCard.ACE) column = c;
            }
        }
        // Copied into effectively final locals for the lambdas; stockLeft is the stock size after
        // the draw, the mark that the second undo must pass.
        int drawn = card, col = column, stockLeft = stock(gs).getPackCount();
        // Dropping the card on the column's current top places it on that column.
        drag(drawn, top(PacksFactory.getColumnList(gs.packs, col)));
        until("played onto the column", () -> top(PacksFactory.getColumnList(gs.packs, col)) == drawn);

        // The first undo puts the card back on the waste; the second reverses the draw so the
        // stock grows again.
        undoUntil(activity, gs, () -> top(PacksFactory.getOpenDeckList(gs.packs)) == drawn);
        undoUntil(activity, gs, () -> stock(gs).getPackCount() > stockLeft);
        // After the draw is undone, the same card is on top of the stock with its face flag
        // cleared.
        assertFalse("face down on the stock", Pack.isFlag(top(stock(gs)), Pack.FLAG_FACE));
        assertEquals(Pack.getCard(drawn), Pack.getCard(top(stock(gs))));

        // the stock drawn out, a tap turns the waste over into a face-down stock
        while (stock(gs).getPackCount() > 0) tapStock(activity, gs);
        // With the stock empty, this tap turns the waste over: the waste is left empty and every
        // stock card is face down.
        tapStock(activity, gs);
        assertEquals(0, PacksFactory.getOpenDeckList(gs.packs).getPackCount());
        for (int i = 0; i < stock(gs).getPackCount(); i++) assertFalse(Pack.isFlag(stock(gs).get(i), Pack.FLAG_FACE));
    }

    private static void tapStock(SolitaireActivity activity, GameSpace gs) throws InterruptedException {
        // Count before the tap: a draw lowers it by one and a turn-over raises it from zero, and
        // either change ends the wait.
        int left = stock(gs).getPackCount();
        activity.findViewById(R.id.deck_back).findViewWithTag(gs.closedDeckBlank).performClick();
        until("drawn or turned over", () -> stock(gs).getPackCount() != left);
    }

    /** Undoes move after move (an ace the game sent home by itself is a move of its own) until done holds. */
    private static void undoUntil(SolitaireActivity activity, GameSpace gs, BooleanSupplier done) throws InterruptedException {
        // Each round snapshots all pack lists as a string and waits until that string differs, so
        // one tap means one finished undo; at most five undos are allowed.
        for (int taps = 0; !done.getAsBoolean(); taps++) {
            assertTrue("undone in a few moves", taps < 5);
            String before = Arrays.toString(gs.packs);
            tapMenu(activity, 10);
            until("undone", () -> !before.equals(Arrays.toString(gs.packs)));
        }
    }

    private static PackList stock(GameSpace gs) {
        return PacksFactory.getClosedDeckList(gs.packs);
    }

    /**
     * A pile's top is its last element; an empty pile gives -1, which matches no card.
     */
    private static int top(PackList list) {
        int n = list.getPackCount();
        return n == 0 ? -1 : list.get(n - 1);
    }
}

/*
 * Deals Spider and taps the stock until some column's top card is one rank below another column's
 * top. It then double-taps that card and checks that it lands on the higher card, that the column
 * it left shows a face-up card, and that the move count is 1 and the score 499. Undo from the menu
 * then restores both columns. count() reads any pack list by its name code, while top() reads only
 * columns.
 */
package ru.belnotra.atlas.android.activities.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.belnotra.atlas.android.activities.Screens.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.aima.environment.UCard;
import ru.belnotra.atlas.android.game.spider.GameSpace;
import ru.belnotra.atlas.android.game.spider.PacksFactory;
import ru.belnotra.atlas.android.game.spider.SpiderGameManager;

/** A Spider deal: draw from the stock, move a card onto one a rank higher, undo it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class SpiderPlayTest {

    @Test
    public void drawMoveAndUndo() throws Exception {
        SpiderActivity activity = start(SpiderActivity.class);
        GameSpace gs = ((SpiderGameManager) controller().getGamePlayMechanics()).gs;
        // List name 2 is read as the stock; 50 left means the first deal is done.
        until("54 cards dealt, 50 left in the stock", () -> count(gs, 2, 0) == 50);
        // each stock tap deals one card face up on every column, until a card fits on another
        int from = -1;
        while (true) {
            // Every ordered pair of columns is checked, so from ends as the last column with a
            // one-higher partner; a equal to b never matches, since no rank is one more than
            // itself.
            for (int a = 0; a < 10; a++)
                for (int b = 0; b < 10; b++)
                    if (rank(top(gs, b)) == rank(top(gs, a)) + 1) from = a;
            if (from >= 0) break;
            int stock = count(gs, 2, 0);
            // Tapping the face-down stock image, found by its blank tag, deals a row.
            activity.findViewById(R.id.deck).findViewWithTag(gs.deckBlank).performClick();
            // Waiting for exactly ten fewer ensures the whole row is dealt before the tops are
            // checked for FLAG_FACE.
            until("10 cards dealt from the stock", () -> count(gs, 2, 0) == stock - 10);
            for (int c = 0; c < 10; c++) assertTrue(Pack.isFlag(top(gs, c), Pack.FLAG_FACE));
        }
        // fromCount is the source column's size before the move, read through list name 6.
        int card = top(gs, from), fromCount = count(gs, 6, from);
        // A double tap lets the game pick the destination itself, so the test has to find it
        // afterwards.
        doubleTap(card);
        int f = from;
        until("moved", () -> count(gs, 6, f) == fromCount - 1);
        int to = 0;
        while (top(gs, to) != card) to++;
        int toCount = count(gs, 6, to);
        // Index toCount - 2 is the card directly under the moved one.
        assertEquals("on a card a rank higher", rank(card) + 1, rank(PacksFactory.getColumnList(gs.packs, to).get(toCount - 2)));
        // Checked only when a card was left under the moved one.
        if (fromCount > 1) assertTrue("the card under it turns face up", Pack.isFlag(top(gs, from), Pack.FLAG_FACE));
        assertEquals(1, gs.moveCount);
        assertEquals(499, gs.score);

        tapMenu(activity, 10);
        // Undo counts as done once the source column regains its size; the destination then holds
        // one card fewer again.
        until("undone", () -> count(gs, 6, f) == fromCount);
        assertEquals(card, top(gs, from));
        assertEquals(toCount - 1, count(gs, 6, to));
    }

    private static int count(GameSpace gs, int name, int col) {
        return PacksFactory.getPackList(gs.packs, col, name).getPackCount();
    }

    private static int rank(int pack) {
        return UCard.getValue(Pack.getCard(pack));
    }

    private static int top(GameSpace gs, int col) {
        PackList list = PacksFactory.getColumnList(gs.packs, col);
        // Expects a non-empty column; unlike the other top helpers there is no -1 case.
        return list.get(list.getPackCount() - 1);
    }
}

/*
 * Deals a Pyramid game and draws from the stock one tap at a time until two of the eight open
 * cards sum to 13. It then drags one of those cards onto the other and waits for both to appear in
 * the home list. Card values come from value(), which adds 1 to UCard's rank.
 */
package ru.belnotra.atlas.android.activities.pyramid;

import static ru.belnotra.atlas.android.activities.Screens.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.aima.environment.UCard;
import ru.belnotra.atlas.android.game.pyramid.GameSpace;
import ru.belnotra.atlas.android.game.pyramid.PacksFactory;

/** A Pyramid deal: draw from the stock until two open cards make 13, then drop one on the other: both go home. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class PyramidPlayTest {

    @Test
    public void pairOfThirteenGoesHome() throws Exception {
        PyramidActivity activity = start(PyramidActivity.class);
        GameSpace gs = fields();
        // 28 pyramid cards plus 24 in the stock make 52, so a stock of 24 means the deal has
        // finished.
        until("28 cards in the pyramid", () -> PacksFactory.getClosedDeckList(gs.packs).getPackCount() == 24);
        int a = -1, b = -1;
        while (a < 0) {
            // the open cards: the pyramid's bottom row and the top of the waste
            PackList waste = PacksFactory.getOpenDeckList(gs.packs);
            int[] open = new int[8];
            // Column lists 21 to 27 are read as the pyramid's bottom row, with element 0 holding
            // each one's card.
            for (int i = 0; i < 7; i++) open[i] = PacksFactory.getColumnList(gs.packs, 21 + i).get(0);
            // An empty waste contributes -1, which the pair search skips like any empty slot.
            open[7] = waste.getPackCount() == 0 ? -1 : waste.get(waste.getPackCount() - 1);
            // Every pair is checked and a later match overwrites an earlier one, so the last pair
            // found is the one played.
            for (int i = 0; i < 8; i++)
                for (int j = i + 1; j < 8; j++)
                    if (open[i] != -1 && open[j] != -1 && value(open[i]) + value(open[j]) == 13) {
                        a = open[i];
                        b = open[j];
                    }
            if (a >= 0) break;
            int stock = PacksFactory.getClosedDeckList(gs.packs).getPackCount();
            // Tapping the face-down stock image, found by its blank tag, draws one card to the
            // waste.
            activity.findViewById(R.id.deck_back).findViewWithTag(gs.closedDeckBlank).performClick();
            // stock was read before the tap, so the wait ends once exactly one card has left the
            // stock.
            until("a card drawn", () -> PacksFactory.getClosedDeckList(gs.packs).getPackCount() == stock - 1);
        }
        drag(a, b);
        // Effectively final copies for the lambda below.
        int x = a, y = b;
        until("the pair goes home", () -> home(gs, x) && home(gs, y));
    }

    private static boolean home(GameSpace gs, int pack) {
        PackList home = PacksFactory.getHomeList(gs.packs);
        // Compares cards through Pack.getCard rather than raw pack values, which also carry flags
        // such as FLAG_FACE.
        for (int i = 0; i < home.getPackCount(); i++) if (Pack.getCard(home.get(i)) == Pack.getCard(pack)) return true;
        return false;
    }

    private static int value(int pack) {
        return UCard.getValue(Pack.getCard(pack)) + 1;
    }
}

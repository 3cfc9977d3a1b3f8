package ru.belnotra.atlas.android.activities.freecell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.belnotra.atlas.android.activities.Screens.*;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.aima.environment.UCard;
import ru.belnotra.atlas.android.game.freecell.GameSpace;
import ru.belnotra.atlas.android.game.freecell.PacksFactory;
import ru.belnotra.atlas.android.gms.GmsSignInHelper;

/**
 * FreeCell signed in: a double-tapped card goes home, onto a column or to a free cell by the rules; New game
 * deals again; the statistics dialog counts the dropped deal as a lost game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class FreeCellPlayTest {

    @After
    public void signOut() {
        // Sign-out goes through a static helper, so each test starts signed out whatever the
        // previous one did.
        GmsSignInHelper.signOut();
    }

    @Test
    public void signInPlayNewGameStatistics() throws Exception {
        FreeCellActivity activity = start(FreeCellActivity.class);
        GameSpace gs = fields();
        // Stats asks to sign in first
        tapMenu(activity, 4);
        // The sign-in request is played through GoogleApiActivity. Its result is handed back as if
        // the system returned it.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        Activity hub = Robolectric.buildActivity(GoogleApiActivity.class, signIn.intent).setup().get();
        shadowOf(activity).receiveResult(signIn.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        until("signed in, 52 cards dealt to 8 columns", () -> GmsSignInHelper.isSignedIn(activity) && count(gs, -1) == 52);

        // preferably a card a column would take but for the colour
        int from = 0;
        // Keeps the last column whose top card has a same-colour card one rank higher on another
        // column, else column 0. Such a card cannot go onto a column.
        for (int c = 0; c < 8; c++) if (onto(gs, top(gs, c), true) >= 0) from = c;
        int card = top(gs, from), left = count(gs, from) - 1, to = onto(gs, card, false);
        // An ace (value 0) is expected home (5). A card with an other-colour column top one rank
        // higher is expected on that column (6). Anything else goes to a free cell (4).
        int expected = UCard.getValue(Pack.getCard(card)) == 0 ? 5 : to >= 0 ? 6 : 4;
        doubleTap(card);
        int f = from;
        // Wait on the count, not on one card: an uncovered ace leaving too can take the column
        // below left.
        until("moved", () -> count(gs, f) <= left); // an ace it uncovers goes home by itself
        assertEquals(expected, where(gs, card));
        if (expected == 6) assertEquals(card, top(gs, to));

        // The seed is compared to prove a fresh shuffle, not a replay of the same deal.
        long seed = gs.shuffleSeed;
        tapMenu(activity, 1);
        // A move count of 0 and all 52 cards back mark the new deal.
        until("dealt again", () -> gs.moveCount == 0 && count(gs, -1) == 52);
        assertNotEquals(seed, gs.shuffleSeed);

        tapMenu(activity, 4);
        // The dialog is a fragment looked up by tag "5". It appears asynchronously, so wait for
        // it.
        until("the statistics dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("5") != null);
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("5")).getDialog();
        // One move was made and then New game, so the statistics hold one game and one loss.
        assertEquals("the dropped deal is a game", "1", ((TextView) dialog.findViewById(R.id.solit_stats_total_game)).getText().toString());
        assertEquals("and a loss", "1", ((TextView) dialog.findViewById(R.id.solit_stats_max_loss)).getText().toString());
    }

    /** The column whose top card is a rank higher, of the same or the other colour, or -1. */
    private static int onto(GameSpace gs, int card, boolean sameColour) {
        for (int c = 0; c < 8; c++) {
            int t = Pack.getCard(top(gs, c));
            if (UCard.getValue(t) == UCard.getValue(Pack.getCard(card)) + 1
                    && (UCard.getColor(t) == UCard.getColor(Pack.getCard(card))) == sameColour) return c;
        }
        return -1;
    }

    /** Where a card lies: 6 top of a column, 4 free cell, 5 home, -1 elsewhere. */
    private static int where(GameSpace gs, int card) {
        for (int name : new int[] {6, 4, 5})
            for (int c = 0; c < (name == 6 ? 8 : 4); c++) {
                PackList list = PacksFactory.getPackList(gs.packs, c, name);
                // A column is searched from its top index only, and the loop ends after one step.
                // Free cells and home are searched card by card.
                for (int i = name == 6 ? list.getPackCount() - 1 : 0; i >= 0 && i < list.getPackCount(); i++)
                    if (Pack.getCard(list.get(i)) == Pack.getCard(card)) return name;
            }
        return -1;
    }

    private static int count(GameSpace gs, int col) {
        return PacksFactory.getColumnList(gs.packs, col).getPackCount();
    }

    private static int top(GameSpace gs, int col) {
        PackList list = PacksFactory.getColumnList(gs.packs, col);
        return list.getPackCount() == 0 ? -1 : list.get(list.getPackCount() - 1);
    }
}

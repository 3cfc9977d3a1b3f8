/*
 * Drives a real ThousandActivity under Robolectric through the bidding and play of one deal,
 * acting for player 0 the way its buttons would. Each loop pass advances the main looper 50 ms and
 * sleeps 10 ms so the game's own thread can work. A pass does nothing while billetStack has
 * entries; otherwise it answers an open dialog, or plays a card when the mechanics wait for a user
 * move. The first test checks the finished deal; the second stops at the bid dialog to test a
 * cleared bid field.
 */
package ru.belnotra.atlas.android.game.thousand;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.belnotra.atlas.android.App;
import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.thousand.ThousandActivity;
import ru.belnotra.atlas.android.aima.environment.NumericList;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.game.GameDialog;
import ru.belnotra.atlas.android.game.thousand.environment.GameSpace;
import ru.belnotra.atlas.android.game.thousand.environment.PacksFactory;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

/**
 * A deal of Thousand against the computer as the screen runs it: the user (player 0) answers the
 * dialogs as the buttons do, passes in the bidding and plays the first card the rules allow.
 */
@RunWith(RobolectricTestRunner.class)
public class ThousandDealTest {

    @Test
    public void dealIsBidPlayedAndWrittenToTheScoreSheet() throws Exception {
        ThousandActivity activity = Robolectric.buildActivity(ThousandActivity.class).setup().get();
        TPlayMechanics pm = (TPlayMechanics) App.getAc(activity.getApplication()).getGamePlayMechanics();
        GameSpace gs = pm.gs;

        // At most 2400 passes, 120 000 simulated ms; the loop stops as soon as numRound reaches 1.
        for (long t = 0; t < 120_000 && gs.numRound < 1; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            if (gs.numRound >= 1 || !gs.billetStack.isEmpty()) continue;
            GameDialog dialog = gs.gameDialog;
            if (dialog != null && !gs.dialogBillets.isEmpty()) {
                answer(pm, gs, dialog);
            } else if (pm.hasOnUiMove()) {
                playFirstAllowedCard(pm, gs);
            }
        }

        assertEquals(1, gs.numRound);
        // After the deal the whole 24-card Thousand deck is counted in packs again.
        assertEquals(24, NumericList.calculateCard(gs.packs));
        for (int p = 0; p < 3; p++) {
            // Only the player who began the round has an entry in row 0 of the tender column, as
            // large as valueTender; the others have 0. Math.abs accepts the bid as made or lost.
            assertEquals(p == gs.playerBeginRound ? gs.valueTender : 0, Math.abs(gs.scoreSheet.getTender(0, p)));
        }
    }

    /** The user may clear the bid field: OK then bids the lowest value the dialog offered. */
    @Test
    public void clearedBidFieldBidsTheLowestOffer() throws Exception {
        ThousandActivity activity = Robolectric.buildActivity(ThousandActivity.class).setup().get();
        TPlayMechanics pm = (TPlayMechanics) App.getAc(activity.getApplication()).getGamePlayMechanics();
        GameSpace gs = pm.gs;

        EditText field = null;
        for (long t = 0; t < 120_000 && field == null; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            if (!gs.billetStack.isEmpty()) continue;
            GameDialog dialog = gs.gameDialog;
            View shown = activity.findViewById(R.id.tenderText);
            if (dialog != null && dialog.getId() == TGameDialog.TENDER_WIDOW) {
                if (shown != null && shown.isShown()) field = (EditText) shown;
            } else if (dialog != null && !gs.dialogBillets.isEmpty()) {
                answer(pm, gs, dialog);
            } else if (pm.hasOnUiMove()) {
                playFirstAllowedCard(pm, gs);
            }
        }

        // The field first shows the lowest offer, so it is read before being cleared.
        int lowest = Integer.parseInt(field.getText().toString());
        field.setText("");
        Thread.sleep(250);
        activity.findViewById(R.id.positiveButton).performClick();
        // Waits up to 10 000 simulated ms for the bid to land in playerValueTender[0].
        for (long t = 0; t < 10_000 && gs.playerValueTender[0] != lowest; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertEquals("the player's bid", lowest, gs.playerValueTender[0]);
    }

    /**
     * Sets humanResponse[0] where the dialog takes a value, then calls onDialogAction with -1 or
     * -2 as its buttons do. The bid dialog gets 0 with -2 to pass, and AFTER_DOWN_CARDS confirms
     * valueTender. A reshuffle offer gets -2 if manual and -1 otherwise; any other dialog gets -1.
     */
    private static void answer(TPlayMechanics pm, GameSpace gs, GameDialog dialog) {
        switch (dialog.getId()) {
            case TGameDialog.TENDER_WIDOW:
                gs.humanResponse[0] = 0;
                pm.onDialogAction(-2);
                break;
            case TGameDialog.AFTER_DOWN_CARDS:
                gs.humanResponse[0] = (short) gs.valueTender;
                pm.onDialogAction(-1);
                break;
            case TGameDialog.RESHUFFLE:
                pm.onDialogAction(((TGameDialog.DialogReshuffle) dialog).manual ? -2 : -1);
                break;
            default:
                pm.onDialogAction(-1);
        }
    }

    /**
     * Moves the first of player 0's cards, skipping -1 entries, for which createActionsToMove
     * returns any fly actions. If no card yields any, nothing moves and the loop tries again on
     * its next pass.
     */
    private static void playFirstAllowedCard(TPlayMechanics pm, GameSpace gs) {
        PackList hand = PacksFactory.getPlayerList(gs.packs, 0);
        List<Integer> cards = new ArrayList<>();
        for (int i = 0; i < hand.size(); i++) {
            if (hand.get(0, i) != -1) cards.add(hand.get(0, i));
        }
        for (int pack : cards) {
            List<FlyAction> actions = new ArrayList<>();
            pm.createActionsToMove(pack, -1, actions);
            if (!actions.isEmpty()) {
                pm.move(actions, false);
                return;
            }
        }
    }
}

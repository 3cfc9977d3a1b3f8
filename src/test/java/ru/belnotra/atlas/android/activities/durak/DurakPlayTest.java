/*
 * Plays eight of the player's turns against the computer through taps. Each turn it waits for the
 * player, tries a card the test's own rules say may not go and checks that it stays in the hand.
 * It then plays a fitting card or taps the universal menu item and waits until the table changes.
 * Finally it checks that all 36 cards remain and that each defence card beats the attack card it
 * is paired with.
 */
package ru.belnotra.atlas.android.activities.durak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.belnotra.atlas.android.activities.Screens.*;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.aima.environment.UCard;
import ru.belnotra.atlas.android.game.durak.GameSpace;
import ru.belnotra.atlas.android.game.durak.PacksFactory;

/** Durak against the computer: the player attacks, beats, takes or ends the attack; a card that may not go is refused; the computer answers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class DurakPlayTest {

    @Test
    public void eightTurnsAgainstTheComputer() throws Exception {
        DurakActivity activity = start(DurakActivity.class);
        GameSpace gs = fields();
        for (int turn = 0; turn < 8; turn++) {
            until("the player's turn", () -> gs.billetAfterMove != null);
            // Each keeps the last hand card of its kind, with -1 meaning none; -1 entries in the
            // hand are empty places and are skipped.
            int fit = -1, misfit = -1;
            PackList hand = PacksFactory.getPlayerList(gs.packs, 0);
            for (int i = 0; i < hand.size(); i++)
                if (hand.get(i) != -1) {
                    if (fits(gs, hand.get(i))) fit = hand.get(i);
                    else misfit = hand.get(i);
                }
            if (misfit != -1) {
                doubleTap(misfit);
                until("refused", () -> true);
                assertTrue("a card that may not go stays in the hand", inHand(gs, misfit));
            }
            // A string copy of the table taken before the move; the wait below ends as soon as the
            // table differs from it.
            String table = Arrays.toString(gs.packs);
            if (fit == -1) tapMenu(activity, DurakController.MENU_UNIVERSAL_ID); // take, or done
            else doubleTap(fit);
            // the computer answers: it beats, takes or attacks by the rules, and no card gets lost
            until("the game goes on", () -> !Arrays.toString(gs.packs).equals(table));
            if (fit != -1) assertTrue(!inHand(gs, fit));
            // Deck, trash, both hands and both move columns together must hold the whole 36-card
            // pack after every turn.
            int cards = PacksFactory.getDeckList(gs.packs).getPackCount() + PacksFactory.getTrashList(gs.packs).getPackCount();
            for (int p = 0; p < 2; p++) cards += PacksFactory.getPlayerList(gs.packs, p).getPackCount() + count(gs, p);
            assertEquals(36, cards);
            for (int i = 0; i < count(gs, 1); i++)
                assertTrue("a defence card beats its attack card", beats(gs, Pack.getCard(PacksFactory.getMoveList(gs.packs, 1).get(i)),
                        Pack.getCard(PacksFactory.getMoveList(gs.packs, 0).get(i))));
        }
    }

    private static boolean inHand(GameSpace gs, int pack) {
        PackList hand = PacksFactory.getPlayerList(gs.packs, 0);
        // Matches by Pack.getCard of both values, not by the raw pack values.
        for (int i = 0; i < hand.size(); i++) if (Pack.getCard(hand.get(i)) == Pack.getCard(pack)) return true;
        return false;
    }

    /** Attack: any card on an empty table, else one of a rank on the table; defence: beats the first open attack card. */
    private static boolean fits(GameSpace gs, int pack) {
        // beaten counts the defence cards, so the attack card at that index is the first one still
        // open; with 2 attacks and 1 defence, that is attack card 1.
        int card = Pack.getCard(pack), beaten = count(gs, 1);
        int open = PacksFactory.getMoveList(gs.packs, 0).get(beaten);
        // A nonzero playerDefense is checked under the attack rules, where ranks are matched over
        // both move columns, attack and defence cards alike.
        if (gs.playerDefense != 0) {
            if (count(gs, 0) == 0) return true;
            for (int i = 0; i < 2; i++) for (int j = 0; j < count(gs, i); j++)
                if (UCard.getValue(Pack.getCard(PacksFactory.getMoveList(gs.packs, i).get(j))) == UCard.getValue(card)) return true;
            return false;
        }
        return open != -1 && beats(gs, card, Pack.getCard(open));
    }

    private static boolean beats(GameSpace gs, int card, int attack) {
        // Same suit compares getValueQKA; otherwise only a trump beats, so trump against trump
        // falls under the same-suit comparison.
        return UCard.getSuit(card) == UCard.getSuit(attack) ? UCard.getValueQKA(card) > UCard.getValueQKA(attack)
                : UCard.getSuit(card) == gs.suitTrump;
    }

    private static int count(GameSpace gs, int column) {
        return PacksFactory.getMoveList(gs.packs, column).getPackCount();
    }
}

package ru.belnotra.atlas.android.activities.kozel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static ru.belnotra.atlas.android.activities.Screens.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.UCard;
import ru.belnotra.atlas.android.game.Billet;
import ru.belnotra.atlas.android.game.GameManager;
import ru.belnotra.atlas.android.game.kozel.KozelPhases;
import ru.belnotra.atlas.android.game.kozel.environment.GameSpace;
import ru.belnotra.atlas.android.game.kozel.environment.PacksFactory;

/** A Kozel deal, the player and a computer partner against two computers: the player's card goes into the trick, whose winner's team counts it and leads next; the deal's winners score. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class KozelPlayTest {

    @Test
    public void firstTrick() throws Exception {
        KozelActivity activity = start(KozelActivity.class);
        GameSpace gs = fields();
        // Either the game waits for the player's move (billetAfterMove set) or a dialog asks for
        // the trump.
        until("the player's turn or trump choice", () -> gs.billetAfterMove != null || gs.gameDialog != null);
        if (gs.billetAfterMove == null) {
            // the player deals: choose spades as trump
            activity.findViewById(R.id.gameDialogCont).findViewWithTag("3").performClick();
            until("the player's turn", () -> gs.billetAfterMove != null);
            assertEquals(3, gs.suitTrump);
        }
        // a double tap plays a card; on a plain lead, one of its suit if the hand has one
        int lead = Pack.getCard(trick(gs, gs.playerBeginDrawing)), suit = UCard.getSuit(lead);
        boolean follow = false;
        // follow is true only when a non-trump lead lies on the table and the hand holds a plain
        // card of its suit.
        for (int i = 0; i < 8; i++) follow |= lead != -1 && !trump(gs, lead) && plain(gs, hand(gs, i), suit);
        int played = -1;
        // Two passes over the 8 hand slots: k < 8 taps cards off the led plain suit, k >= 8 taps
        // the rest. A refused card stays in the hand and the loop goes on.
        for (int k = 0; k < 16 && played == -1; k++) {
            // cards of other suits first: they must not go while the hand can follow
            int i = k % 8, pack = hand(gs, i);
            if (pack == -1 || (k < 8) == plain(gs, pack, suit)) continue;
            doubleTap(pack);
            until("the tap is done", () -> gs.billetAfterMove != null);
            // The slot turns -1 only when the card actually left the hand.
            if (hand(gs, i) == -1) played = pack;
        }
        if (follow) assertTrue("follows suit", plain(gs, played, suit));
        // The player's own slot in the first trick is 0.
        assertEquals("the card leads or follows in the first trick", Pack.getCard(played), Pack.getCard(trick(gs, 0)));
        assertEquals("the trick is over", 1, gs.rowMove);
        for (int p = 0; p < 4; p++) assertNotEquals(-1, trick(gs, p));
        // Once the trick closes, playerBeginDrawing holds its winner.
        int winner = gs.playerBeginDrawing;
        // Partners share parity (0 and 2, 1 and 3). Each member of the winning team counts the
        // trick.
        for (int p = 0; p < 4; p++) assertEquals("tricks of " + p, p % 2 == winner % 2 ? 1 : 0, gs.playerTrick[p]);
        // the winner leads the next trick: the player's turn, or the computer's card is out
        assertTrue("the winner leads the next trick", winner == 0 ? gs.playerMove == 0 : trick(gs, 4 + winner) != -1);
    }

    /** A deal won 90 to 30: the winning team gets 2 game points, the losers none. */
    @Test
    public void dealWinnersScore() throws Exception {
        start(KozelActivity.class);
        GameSpace gs = fields();
        GameManager game = (GameManager) controller().getGamePlayMechanics();
        until("the deal waits for the player", () -> gs.billetAfterMove != null || gs.gameDialog != null);
        // Scores are set directly and the CALC2 phase is pushed, so the deal is counted without
        // playing it out.
        gs.playerScore[0] = 90;
        gs.playerScore[1] = 30;
        game.pushBilletToStack(new Billet(KozelPhases.CALC2_PID));
        // The game thread only picks up the pushed billet once woken.
        game.notifyGameThread();
        until("the deal is counted", () -> gs.playerGameScore[0] + gs.playerGameScore[1] > 0);
        assertEquals(2, gs.playerGameScore[0]);
        assertEquals(0, gs.playerGameScore[1]);
    }

    /** Trumps: jacks, queens, the six and seven of clubs and the trump suit. */
    private static boolean trump(GameSpace gs, int card) {
        int value = UCard.getValue(card), suit = UCard.getSuit(card);
        // && binds tighter than ||, so only the six and seven of clubs join as extra trumps.
        return value == UCard.JACK || value == UCard.QUEEN || suit == gs.suitTrump || suit == UCard.CLUB && (value == UCard.SIX || value == UCard.SEVEN);
    }

    private static boolean plain(GameSpace gs, int pack, int suit) {
        return pack != -1 && UCard.getSuit(Pack.getCard(pack)) == suit && !trump(gs, Pack.getCard(pack));
    }

    /** Card i of the player's hand, -1 once played. */
    private static int hand(GameSpace gs, int i) {
        // Player 0 is the human.
        return PacksFactory.getPlayerList(gs.packs, 0).get(i);
    }

    /** The cards on the table, trick by trick, player by player. */
    private static int trick(GameSpace gs, int slot) {
        return PacksFactory.getMovesList(gs.packs).get(slot);
    }
}

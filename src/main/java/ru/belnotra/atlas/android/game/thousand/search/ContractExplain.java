/*
 * Derives rule checks and card weights for the game from the game state, the contract options and
 * the score sheet. banDistribute builds a mask of DISTRIBUTE_BAN_* bits with help from isBarrel,
 * and hasHiddenGame runs a chain of contract and turn checks. getCardTrumpWeight hands value 11
 * and 12 cards to getSuitTrumpWeight. Every method is static and keeps no state.
 */
package ru.belnotra.atlas.android.game.thousand.search;

import java.util.List;

import ru.belnotra.atlas.android.aima.environment.NumericList;
import ru.belnotra.atlas.android.aima.environment.UCard;
import ru.belnotra.atlas.android.game.GameUtil;
import ru.belnotra.atlas.android.game.thousand.ScoreSheet;
import ru.belnotra.atlas.android.game.thousand.environment.Contract;
import ru.belnotra.atlas.android.game.thousand.environment.GameSpace;

public class ContractExplain {

    /**
     * Each ban is its own power of two, so several can be ORed into one mask; zero means nothing
     * is banned.
     */
    public static final int DISTRIBUTE_BAN_NO = 0;
    public static final int DISTRIBUTE_BAN_4 = 1;
    public static final int DISTRIBUTE_BAN_5 = 2;
    public static final int DISTRIBUTE_BAN_6 = 4;
    public static final int DISTRIBUTE_BAN_7 = 8;
    public static final int DISTRIBUTE_BAN_8 = 16;

    private static final byte EMPTY = -1;

    public static int banDistribute(GameSpace gs, Contract contract, int turn) {
        int r = DISTRIBUTE_BAN_NO;

        // Flags 16 and 22 exclude each other here: when 16 is set, 22 is not checked.
        if (gs.flags.get(16) ) {
            if (!contract.hasPainting6()) r |= DISTRIBUTE_BAN_6;
        }
        else if (gs.flags.get(22)) {
            if (!contract.hasPainting7()) r |= DISTRIBUTE_BAN_7;
        }

        ScoreSheet scoreSheet = gs.scoreSheet;

        if (contract.hasPainting4()) {
            int X1 = scoreSheet.calculateColumnSum(gs.numGoldRound, turn, 7);
            int X2 = scoreSheet.calculateColumnSum(gs.numGoldRound, turn, 8);
            // Columns 7 and 8 of the gold round are summed for this player; for example 2 + 1 = 3
            // already sets the ban.
            if (X1 + X2 >= 3) r |= DISTRIBUTE_BAN_4;
        }

        // Looks at the previous round, numRound - 1, not the current one.
        if (isBarrel(scoreSheet, gs.numRound - 1, gs.playerSize)) {
            if (!contract.hasPainting5()) r |= DISTRIBUTE_BAN_5;
        }

        // Example: a tender of 125 without the distribute-8 option sets bit 16, while exactly 120
        // does not.
        if (!contract.hasDistribute8())
            if (gs.valueTender > 120) r |= DISTRIBUTE_BAN_8;

        return r;
    }

    /**
     * True only if dark4 is on, turn is the player after the dealer, the score in round reaches
     * getDark6 when dark6 is on, and either dark7 is on or round has no barrel flag.
     */
    public static boolean hasHiddenGame(GameSpace gs, Contract c, int round, int turn) {
        boolean r;
        if (!c.hasDark4()) return false;

        if (turn != GameUtil.nextPlayer(gs.playerSize, gs.playerDealing) )
            return false;

        if (c.hasDark6()) {
            if (gs.scoreSheet.getScore(round, turn) < c.getDark6())
                return false;
        }

        r = c.hasDark7() || !isBarrel(gs.scoreSheet, round, gs.playerSize);

        return r;
    }

    public static boolean isBarrel(ScoreSheet scoreSheet, int round, int playerSize) {
        for (int j = 0; j < playerSize; j++) {
            // Any player's flag 0 in the round is enough; with playerSize 0 the result is false.
            if (scoreSheet.getFlag(round, j, 0)) {
                return true;
            }
        }
        return false;
    }

    // РАСПОЗНАЕМ ПАРУ!
    public static int hasTrump(Contract contract, List<Integer> hand, int trump, boolean dummy) {
        // Gives the trump suit only if the hand holds both the value 11 and value 12 cards of it;
        // without trumps1 this also needs dummy, otherwise EMPTY (-1) is returned.
        if( NumericList.containsCards(hand, 11, trump, 12,
                                            trump)) { // Есть пара
            if (!contract.hasTrumps1()) {
                if (!dummy) {
                    return EMPTY;
                }
            }
            return trump;
        }
        return EMPTY;
    }

    public static int getCardTrumpWeight(Contract contract, int pack) {
        if (pack == EMPTY) return 0; // пусто

        int r = 0;

        // Example: a value 0 card weighs 200 in any suit, a value 12 card of suit 1 weighs 80, and
        // any other value weighs 0.
        int value = UCard.getValue(pack);
        switch (value) {
            case 0:
                r = 200;
                break;
            case 11:
            case 12:
                int suit = UCard.getSuit(pack);
                return getSuitTrumpWeight(contract, suit);
            default:
                break;
        }
        return r;
    }

    public static int getCardWeight(int pack) {
        if (pack == EMPTY)
            return EMPTY;

        // Values with no case keep EMPTY, so -1 comes back both for an empty slot and for an
        // unlisted value.
        int r = EMPTY;

        int value = UCard.getValue(pack);
        switch (value) {
            case 0:
                r = 11;
                break;
            case 10:
                r = 2;
                break;
            case 11:
                r = 3;
                break;
            case 12:
                r = 4;
                break;
            case 9:
                r = 10;
                break;
            case 8:
                r = 0;
                break;
        }

        return r;
    }

    public static int getSuitTrumpWeight(Contract contract, int suit) {
        int r = 0;
        switch (suit) {
            case 2:
                r = 100;
                break;
            case 1:
                r = 80;
                break;
            case 0:
                r = 60;
                break;
            case 3:
                r = 40;
                break;
        }
        return r;
    }

}

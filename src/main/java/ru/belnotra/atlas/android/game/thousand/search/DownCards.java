/*
 * Chooses the two cards the declaring player discards, or returns null when the distribute
 * strategy wins. downCards estimates the hand with Tools.getMaxScoreAuction, then strategySearch
 * runs the inherited round calculation several times with different declared scores and compares
 * the utility that the overridden callbacks add up for the declaring player. The winning strategy
 * picks cards either by per-card scores in marriageStrategy or by per-suit scores in
 * allMyStrategy. One DownCards instance is reused across simulations, so utility must be reset
 * before each calculate.
 */
package ru.belnotra.atlas.android.game.thousand.search;

import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import ru.belnotra.atlas.android.aima.environment.NumericList;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.aima.environment.UCard;
import ru.belnotra.atlas.android.game.thousand.CalculateRound;
import ru.belnotra.atlas.android.game.thousand.ScoreSheet;
import ru.belnotra.atlas.android.game.thousand.TPlayMechanics;
import ru.belnotra.atlas.android.game.thousand.environment.Contract;
import ru.belnotra.atlas.android.game.thousand.environment.GameSpace;
import ru.belnotra.atlas.android.game.thousand.environment.PacksFactory;
import ru.belnotra.atlas.android.util.Utilites;

public class DownCards extends CalculateRound {
    private static final String TAG = "DownCards";
    private static final int MARRIAGE_STRATEGY = 0;
    private static final int DISTRIBUTE_STRATEGY = 1;
    private static final int ALLMY_STRATEGY = 2;

    /**
     * Running total from masterPlayer's side: each callback adds for that player and subtracts for
     * everyone else.
     */
    public int utility = 0;
    public int masterPlayer;

    @Override
    protected void onJumpToBarrel(int round, int player) {
        super.onJumpToBarrel(round, player);
        // A barrel jump counts 5000 and a win 10000, so one win outweighs two barrel jumps.
        utility += player == masterPlayer ? 5000 : -5000;
    }

    @Override
    protected void onSetTotalScore( int round, int player, int totalScore) {
        super.onSetTotalScore(round, player, totalScore);
        utility += player != masterPlayer ? -totalScore : totalScore;
    }

    @Override
    protected void onWin( int round, int player) {
        super.onWin(round, player);
        utility += player == masterPlayer ? 10000 : -10000;
    }

    private DownCards(int masterPlayer) {
        this.masterPlayer = masterPlayer;
    }

    public static List<Integer> downCards(@NonNull TPlayMechanics pc, int handCopy[], int turn) {
        GameSpace gs = pc.gs;
        Contract contract = pc.getContract();
        ScoreSheet scsh = pc.getScoresheet();

        // Works on a clone of the caller's array from here on.
        handCopy = handCopy.clone();
        PackList handList = PacksFactory.getPlayerList(handCopy, turn);

        int suitPortrait[] = new int[5];
        // Fills suitPortrait as a side effect; maxScore is the estimated score the player can
        // declare.
        int maxScore = Tools.getMaxScoreAuction(pc, handCopy, turn, 0, 0, suitPortrait);
        // suitPortrait slots 0..3 hold per-suit trick counts and slot 4 holds the marriage flags
        // (Tools.MARRIAGES_FLAGS_INDEX).
        int totalPaint = Utilites.sum(suitPortrait, 0, 4);
        int marriageFlags = suitPortrait[Tools.MARRIAGES_FLAGS_INDEX];

        int strategy = strategySearch(contract, scsh, gs, turn, totalPaint, marriageFlags, maxScore);

        ArrayList<Integer> cardsDown = new ArrayList<>(2);

        switch(strategy) {
            case MARRIAGE_STRATEGY:
                marriageStrategy(contract, handList, turn , suitPortrait, totalPaint, cardsDown);
                break;
            case DISTRIBUTE_STRATEGY:
                // This strategy returns null instead of a list of cards.
                return null;
            case ALLMY_STRATEGY:
                allMyStrategy(handList, suitPortrait, cardsDown);
        }
        return cardsDown;
    }

    private static int strategySearch(Contract contract, ScoreSheet scsh, GameSpace gs,
                                      int turn, int totalPaint, int marriageFlags, int maxScore)
    {
        int playerSize = gs.playerSize;
        // Indexed by player: maxScoreRound holds the score each player is assumed to take in the
        // simulated round; in scoreTender only the declarer's slot is set.
        short maxScoreRound[] = new short[playerSize];
        short scoreTender[] = new short[playerSize];

        DownCards calcRound = new DownCards(turn);

        scoreTender[turn] = (short) gs.valueTender; // предложение играющего

        boolean isGold = gs.flags.get(16);
        boolean isHidden = gs.flags.get(22);

        int banDistribute = ContractExplain.banDistribute(gs, contract, turn);

        int resultStrategy;
        int valueFaverite;

        // With no ban, a first simulation declares 0 with the distribute flag true; against the
        // Integer.MIN_VALUE baseline DISTRIBUTE wins unless the utility itself equals
        // Integer.MIN_VALUE.
        if (banDistribute == ContractExplain.DISTRIBUTE_BAN_NO) {
            maxScoreRound[turn] = 0;
            calcRound.utility = 0;

            calcRound.calculate(contract, scsh, gs.numRound, maxScoreRound, scoreTender, true, isGold, isHidden);

            valueFaverite = Integer.MIN_VALUE;
            int value = calcRound.utility;
            if (value > valueFaverite) {
                valueFaverite = value;
                resultStrategy = DISTRIBUTE_STRATEGY;
            } else {
                resultStrategy = MARRIAGE_STRATEGY;
            }
        }
        else {
            // With any ban the distribute simulation is skipped and MARRIAGE is the default.
            valueFaverite = Integer.MIN_VALUE;
            resultStrategy = MARRIAGE_STRATEGY;
        }

        // Each opponent is assumed to take half the score of the tricks the declarer lacks; e.g.
        // totalPaint 6 gives approximateTrickToScore(2, 0) / 2.
        short scoreSup = (short)(Tools.approximateTrickToScore(8 - totalPaint, 0) / 2);

        for(int i = 0; i < gs.playerSize; i++) {
            if (i != turn) maxScoreRound[i] = scoreSup;
        }

        // The declared score is stored as a short, so it must fit in 16 bits.
        maxScoreRound[turn] = (short) maxScore; // объявление играющего

        // Reset because the callbacks only ever add to utility.
        calcRound.utility = 0;

        calcRound.calculate(contract, scsh, gs.numRound, maxScoreRound, scoreTender, false, isGold, isHidden);

        int value = calcRound.utility;

        // The declared-score line replaces the distribute line only if strictly better; a tie
        // keeps DISTRIBUTE.
        if (value > valueFaverite) {
            valueFaverite = value;
            resultStrategy = MARRIAGE_STRATEGY;
        }

        // Проверим, выгодно ли претендовать на максимум
        if (gs.valueTender <= 120) {
            // Claiming 120 is tried only with more than 7 tricks, a tender of at most 120 and no
            // marriage flags.
            if (totalPaint > 7) {
                if (marriageFlags == 0) {
                    maxScoreRound[turn] = 120; // Претендуем на максимум
                    calcRound.utility = 0;

                    calcRound.calculate(contract, scsh, gs.numRound, maxScoreRound, scoreTender, false, isGold, isHidden);

                    value = calcRound.utility;
                    // Compared with the best so far; valueFaverite is left as is because no later
                    // test reads it.
                    if (value > valueFaverite) {
                        resultStrategy = ALLMY_STRATEGY;
                    }
                }
            }
        }

        return resultStrategy;
    }

    // сбрасываем минимальную карту масти с наименьшей оценкой
    private static void allMyStrategy(@NonNull PackList handList, @NonNull int[] suitPortrait, @NonNull ArrayList<Integer> cardsDown) {
        // Scores carry over between passes, so the second pass adds the same per-suit amounts
        // again on top of the first.
        int[] evaluation = new int[4]; // оценка масти

        // Caps the loop at 1000 passes; normally two passes fill the list.
        int i = 1000; // предохранитель

        do {
            for (int j = 0; j < 4; j++) {
                // Example: suitPortrait 4 adds 1; a count of 3 without the value 12 card subtracts
                // 1; 5 cards of the suit in the list against suitPortrait 3 subtracts 2 * 3 = 6.
                if (suitPortrait[j] >= 4) evaluation[j]++;

                if (suitPortrait[j] == 3) {
                    if (!NumericList.containsCard(handList, 12, j)) {
                        evaluation[j]--;
                    }
                }

                int moreCardsInSuit = NumericList.calculateSuit(handList, j) - suitPortrait[j]; // Сколько всего в масти - сколько из них - наших
                if (moreCardsInSuit != 0) {
                    evaluation[j] -= moreCardsInSuit * 3;
                }
            }

            // The suit with the lowest score gives up its lowest card.
            int minSuit = Utilites.indexOfMin(evaluation);
            Integer pack = Tools.getMinPackBySuit(handList, minSuit);
            cardsDown.add(Pack.getCard(pack));
            handList.remove(pack);

        } while(cardsDown.size() < 2 && --i > 0);
    }

    private static void marriageStrategy(@NonNull Contract contract, @NonNull PackList handList, int turn,
                                         @NonNull int[] suitPortrait, int totalPaint, @NonNull ArrayList<Integer> cardsDown)
    {
        int paintMask = suitPortrait[Tools.MARRIAGES_FLAGS_INDEX];

        // weightMA and weightTT are fixed numbers taken from the value 0 card of suit 0; they
        // scale the per-card scores below.
        int aceCard = UCard.getCard(0, 0);
        int weightMA = ContractExplain.getCardWeight(aceCard); // ~ 11
        int weightTT = ContractExplain.getCardTrumpWeight(contract, aceCard); // ~ 200

        handList.setColumn(turn);

        // список с оценками
        TreeSet<Pair<Integer, Integer> > items = new TreeSet<>(new PairSecondComparator() );

        // Reads the distribute-8 bit from the marriage flags in slot 4 of suitPortrait, not from the
        // score returned by the auction.
        boolean hasDistribution8 = (paintMask & ContractExplain.DISTRIBUTE_BAN_8) > 0;

        cardsDown.clear();

        // Each pass removes one card, so the hand size bounds the passes.
        int attempts = handList.size(); // предохранитель

        while (cardsDown.size() < 2 && attempts > 0) {
            attempts--;
            for (int i = 0; i < handList.size(); i++) {
                int pack = handList.get(i);
                if (pack == -1) continue;

                int card = Pack.getCard(pack);

                final int suit = UCard.getSuit(card);
                int value = UCard.getValue(card);

                boolean touch6Suit = (paintMask & (1 << suit) ) > 0;
                int otherTouch6 = suitPortrait[suit];

                int touch6SuitCount = 0;
                if (otherTouch6 > 0) touch6SuitCount = 1;

                // Counts the cards of this suit still in the list, which shrinks after each
                // discard, so the second pass sees the new counts.
                int countByShit = NumericList.calculateSuit(handList, suit);

                int lengthWhipMA = ContractExplain.getCardTrumpWeight(contract, UCard.getCard(11, suit));
                // True when the list holds both the value 11 and value 12 cards of this suit.
                boolean paintMABan4 = NumericList.containsCards(handList, 11, suit, 12, suit);

                boolean suitShort = countByShit < 2;
                int evaluate;

                // Example: a value 10 card in a suit of two or more cards whose bit is set in
                // paintMask scores 0 + 2, then gains lengthWhipMA (100 for suit 2) and, if
                // suitPortrait for the suit is positive, weightMA plus that count.
                switch (value) {
                    case 10:
                        if (suitShort) {
                            evaluate = -2;
                            break;
                        }
                        evaluate = 0;
                        if (touch6Suit) {
                            evaluate += 2;
                        }
                        break;
                    case 9:
                        if (suitShort) {
                            evaluate = -3;
                            break;
                        }
                        evaluate = suitShort ? -1 : 10;
                        if (hasDistribution8 && !contract.hasTrumps1()) {
                            evaluate += weightTT;
                        }
                        break;
                    case 8:
                        if (suitShort) {
                            evaluate = -1;
                            break;
                        }
                        evaluate = 2;
                        if (touch6Suit) {
                            evaluate -= 2;
                        }
                        break;
                    case 0:
                        evaluate = 11 + weightTT / 2;
                        if (hasDistribution8) {
                            evaluate += weightTT;
                        }
                        break;
                    case 12:
                    case 11:
                        evaluate = 3;
                        // && binds tighter than ||: the bonus applies if the suit bit is set, or
                        // if totalPaint is under 6 and the 11-12 pair is not held.
                        if (touch6Suit || totalPaint < 6 && !paintMABan4) {
                            evaluate += lengthWhipMA / 3;
                        }
                        if (value == 12) evaluate += 1;
                        break;
                    default:
                        evaluate = 0;
                        break;
                }
                if (touch6Suit) {
                    evaluate += lengthWhipMA;
                }

                // Any positive suitPortrait count adds weightMA plus that count; suits of more
                // than three cards also add their length.
                if (touch6SuitCount != 0) {
                    evaluate += weightMA + otherTouch6;
                    if (countByShit > 3) {
                        evaluate += countByShit;
                    }
                }

                Log.d(TAG, "Search manualDownCards " + UCard.getCardName(card) + " " + evaluate);
                items.add(new Pair<Integer, Integer>(pack, evaluate));
            }

            Log.d(TAG, "Search manualDownCards ----------------");

            // Takes the lowest-scored pack, removes it and clears the set so the next pass scores
            // the remaining hand from scratch.
            Integer first = items.first().first;
            cardsDown.add(Pack.getCard(first));
            handList.remove(first);
            items.clear();
        }
    }
}

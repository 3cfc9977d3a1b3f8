/*
 * Runs one game of Kozel as a chain of phases, each of which does its work and then pushes a
 * Billet naming the next phase id onto mPm's stack, or stores it as a dialog billet until the user
 * answers. getPhase turns a popped billet into the phase to run. A round flows Dealing, then
 * ChooseTrump or automatic trump, ReDealing, the four-player trump exchange (LastTrumpExchange,
 * LastTrumpExchange2, LastTrumpLead1, LastTrumpLead2), then Lead, Calc and MoveTrick per trick,
 * then MoveLastTrick and Calc2. Calc2 starts the next Dealing or ends the game. All phases read
 * and write the shared GameSpace gs and the directMoveBlanks flag.
 */
package ru.belnotra.atlas.android.game.kozel;

import android.os.Bundle;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Arrays;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.kozel.KozelController;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.aima.environment.UCard;
import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.firebase.firestore.IStore;
import ru.belnotra.atlas.android.game.AnimateAction;
import ru.belnotra.atlas.android.game.Billet;
import ru.belnotra.atlas.android.game.DealingToPlayers;
import ru.belnotra.atlas.android.game.IGamePlayMechanics;
import ru.belnotra.atlas.android.game.MPPlayArgsDialog;
import ru.belnotra.atlas.android.game.MPPlayDialog;
import ru.belnotra.atlas.android.game.Move;
import ru.belnotra.atlas.android.game.Phase;
import ru.belnotra.atlas.android.game.PhaseMove;
import ru.belnotra.atlas.android.game.kozel.Search.ContractHelperKt;
import ru.belnotra.atlas.android.game.kozel.Search.SearchTools;
import ru.belnotra.atlas.android.game.kozel.environment.Contract;
import ru.belnotra.atlas.android.game.kozel.environment.GameSpace;
import ru.belnotra.atlas.android.game.kozel.environment.PacksFactory;
import ru.belnotra.atlas.android.game.kozel.hints.LastTrumpLead1Hint;
import ru.belnotra.atlas.android.game.kozel.hints.LastTrumpLead2Hint;
import ru.belnotra.atlas.android.game.kozel.hints.LeadHint;
import ru.belnotra.atlas.android.statistics.StatisticsComparator;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

public final class KozelPhases {

    public static final int BIT_CALC2_2 = 6;
    public static final int BIT_CALC2_4 = 8;
    public static final int BIT_CALC_1 = 5;
    public static final int BIT_REDEALING1 = 1;
    public static final int BIT_REDEALING2 = 2;
    public static final int BIT_REDEALING3 = 3;
    public static final int BIT_REDEALING4 = 4;
    public static final int CALC2_PID = 6;
    public static final int CALC_PID = 4;
    public static final int CHOOSE_TRUMP_PID = 1;
    public static final int GAME_OVER_PID = 13;
    public static final int LAST_TRUMP_EXCHANGE2_PID = 15;
    public static final int LAST_TRUMP_EXCHANGE_PID = 14;
    public static final int LAST_TRUMP_LEAD1_PID = 16;
    public static final int LAST_TRUMP_LEAD2_PID = 17;
    public static final int LEAD_PID = 3;
    public static final int MOVE_LAST_TRICK_PID = 10;
    public static final int MOVE_TRICK_PID = 8;
    public static final int REDEALING_PID = 5;

    private static final String TAG = "KozelPhases";

    /**
     * Milliseconds that Calc sleeps before moving a finished trick when the configured animation
     * time is 0.
     */
    private static final int TIME_BEFORE_MOVE_TRICK = 700;

    /**
     * Caches the play mechanics, its GameSpace and its Contract, so later contract changes in pm
     * are not seen here. It then registers one instance each of the seven phases that getPhase
     * never creates itself.
     */
    public KozelPhases(KozelController gc, KozelPlayMechanics pm) {
        mPm = pm;
        gs = pm.gs;
        mGc = gc;
        mGameConfig = gc.getGameConfig();
        mContract = pm.getContract();

        mPm.putPreloadedPhases(new ReDealing());
        mPm.putPreloadedPhases(new Calc());
        mPm.putPreloadedPhases(new Calc2());
        mPm.putPreloadedPhases(new Lead());
        mPm.putPreloadedPhases(new MoveTrick());
        mPm.putPreloadedPhases(new MoveLastTrick());
        mPm.putPreloadedPhases(new Undo());
    }

    /**
     * New phase objects are built only for ChooseTrump, Dealing (69), FMove (73), GameOver and the
     * four trump-exchange phases. Other ids, such as REDEALING_PID or LEAD_PID, return
     * currentPhase unchanged.
     */
    public Phase getPhase(Phase currentPhase, Billet billet) {
        // billet value 20 holds the phase argument
        switch (billet.phaseId) {
            case CHOOSE_TRUMP_PID:
                return new ChooseTrump(billet.getInt(20));
            // This case and the next reuse currentPhase, so it must already be a MoveTrick or
            // MoveLastTrick, or the cast throws ClassCastException. The billet argument becomes
            // the trick's start player, and the same phase object is returned.
            case MOVE_TRICK_PID:
                ((MoveTrick) currentPhase).startPlayer = billet.getInt(20);
                break;
            case MOVE_LAST_TRICK_PID:
                ((MoveLastTrick) currentPhase).startPlayer = billet.getInt(20);
                break;
            case 69:
                // dealing
                return new Dealing(billet.getInt(20));
            case 73:
                // move
                return new FMove((Move) billet.get(0));
            case GAME_OVER_PID:
                return new GameOver();
            case LAST_TRUMP_EXCHANGE_PID:
                return new LastTrumpExchange();
            case LAST_TRUMP_EXCHANGE2_PID:
                return new LastTrumpExchange2();
            case LAST_TRUMP_LEAD1_PID:
                return new LastTrumpLead1();
            case LAST_TRUMP_LEAD2_PID:
                return new LastTrumpLead2();
            default:
                break;
        }
        return currentPhase;
    }

    private GameSpace gs;

    private KozelPlayMechanics mPm;
    private transient KozelController mGc;
    private GameConfig_v3 mGameConfig;
    private Contract mContract;

    /**
     * Set to true in Lead and the trump-lead phases when the mover is not AI-controlled, and
     * passed to showTypeYourMove with the prompt.
     */
    boolean directMoveBlanks;

    /**
     * Runs after trump is fixed. It may deal the whole hand again and otherwise sends play on to
     * the trump exchange or the first lead.
     */
    public final class ReDealing extends Phase {

        @Override
        public int getId() {
            return KozelPhases.REDEALING_PID;
        }

        @Override
        public void run() {
            // With the third retake rule on, a hand holding five or more non-trump cards of one
            // suit forces a fresh Dealing in mode 0.
            if (mContract.hasRetake3()) {
                if (isReDealing3()) {
                    Billet dealingBillet = new Billet(69).put(20, 0);
                    mPm.pushBilletToStack(dealingBillet);
                    return;
                }
            }
            // Only four-player games go through the last-trump exchange before the first lead.
            if (gs.playerSize == 4) {
                mPm.pushBilletToStack(new Billet(KozelPhases.LAST_TRUMP_EXCHANGE_PID));
                return;
            }
            mPm.pushBilletToStack(new Billet(KozelPhases.LEAD_PID));
        }

        /**
         * Scans each suit, then each player's column of the player list, and counts non-trump
         * cards of that suit. It stops at the first count that reaches 5.
         */
        boolean isReDealing3() {
            PackList playerList = PacksFactory.getPlayerList(gs.packs);
            for (int suit = 0; suit < 4; ++suit) {
                for (int xx = 0; xx < gs.playerSize; ++xx) {
                    playerList.setColumn(xx);

                    int countSuit = 0;
                    for (int i = 0; i < playerList.size(); ++i) {
                        int cardCode = playerList.get(i);
                        // Empty slots hold -1 and are skipped.
                        if (cardCode == -1) {
                            continue;
                        }
                        int card = Pack.getCard(cardCode);
                        if (suit == UCard.getSuit(card)) {
                            // Cards the contract treats as trump do not count, even when their
                            // printed suit matches.
                            if (!mContract.isTrump(card, gs.suitTrump)) {
                                ++countSuit;
                                if (countSuit >= 5) {
                                    return true;
                                } // if
                            } // if
                        } // if
                    } // for
                } // for
            } // for
            return false;
        }
    }

    /**
     * Resets per-round state, shuffles and deals, fixes the dealer and trump, and then hands over
     * to ChooseTrump or ReDealing.
     */
    public final class Dealing extends Phase {

        @Override
        public int getId() {
            return 69;
        }

        @Override
        public boolean isInvisible() {
            return false;
        }

        /**
         * Passed to mPm.shuffle on each reshuffle.
         */
        int mode;

        public Dealing(int mode) {
            super();

            this.mode = mode;
        }

        @Override
        public void run() {
            mPm.refreshScreenMenuButton(2);

            // Clears, for every player and for the game flags, the marks set during the last
            // round. Flag 17 is set on a trick winner in Calc, and flag 20 is LastTrumpExchange's
            // first-entry marker.
            for (int i = 0; i < gs.playerSize; ++i) {
                gs.playerFlags[i].clear(17);
            }

            gs.flags.clear(20);
            gs.lastTrick.reset();
            gs.gameHint = null;

            Arrays.fill(gs.playerScore, (short)0);
            Arrays.fill(gs.playerTrick, (byte)0);
            Arrays.fill(gs.humanResponse, (short)-1);

            dealing();

            // In the first round the dealer is whoever holds the contract's start card:
            // ACE_DIAMOND when getGeneral3 is 1, otherwise JACK_CLUB. The fromX of that card's
            // location is taken as the player index.
            if (gs.numRound == 0) {
                int trumpCard = mContract.getGeneral3() == 1 ? UCard.ACE_DIAMOND : UCard.JACK_CLUB;

                FlyAction act = new FlyAction();
                mPm.getPackLocation(act, trumpCard, true);
                gs.playerDealing = act.fromX;
            }

            gs.rowMove = 0;
            gs.playerBeginRound = gs.playerDealing;
            gs.playerMove = gs.playerDealing;
            gs.playerBeginDrawing = gs.playerDealing;
            gs.numMove = 0;
            // Cleared before fillCardCont so the deal is drawn without a trump. It is filled in
            // again just below.
            gs.suitTrump = -1;

            AnimateAction act = new AnimateAction(mPm);
            mGc.fillCardCont(gs, act);
            act.pause();

            mGc.setPlayerBar(-1, gs);

            directMoveBlanks = false;
            mGc.showTypeYourMove(gs.playerBeginRound, getId(), directMoveBlanks);

            // A contract trump of -1 leaves the trump undecided, and postDealing then has it
            // chosen.
            gs.suitTrump = mContract.getTrump1();
            postDealing();

            Bundle bundle = prepareArgs();
            mGc.onSystemMessage(bundle);
        }

        /**
         * Fixes the trump when it is undecided. In the first round a human mover gets a dialog,
         * and an AI mover uses SearchTools.chooseTrump. In later rounds the suit of the last card
         * in the mover's list is used.
         */
        private void postDealing() {
            boolean needTrump = (gs.suitTrump == -1);

            int playerMove = gs.playerMove;

            if (gs.numRound == 0) {
                if (needTrump) {
                    // The dialog path returns early. The user's choice arrives as a ChooseTrump
                    // billet, and ChooseTrump goes straight on to the exchange or the lead, so
                    // ReDealing is skipped on this path.
                    if (!mPm.isAIControl(playerMove)) {
                        mGc.showDeclaringTrump(gs.playerDealing, gs.suitTrump);
                        gs.gameDialog = new MPPlayDialog(5, playerMove);
                        Billet b = new Billet(KozelPhases.CHOOSE_TRUMP_PID).put(20, 0);
                        mPm.putDialogBillet(-1, b);
                        mGc.showGameDialog(gs.gameDialog);
                        return;
                    } else {
                        gs.suitTrump = SearchTools.chooseTrump(gs, mContract, playerMove);
                    }
                }
            } else {
                if (needTrump) {
                    PackList playerList = PacksFactory.getPlayerList(gs.packs, playerMove);
                    int packCount = playerList.getPackCount();
                    // The card at index getPackCount()-1, the last dealt to the mover, decides the
                    // trump suit.
                    int lastCardCode = playerList.get(packCount - 1);
                    gs.suitTrump = UCard.getSuit(Pack.getCard(lastCardCode));
                }
            }

            mGc.showDeclaringTrump(gs.playerDealing, gs.suitTrump);
            // Every path that reaches this point continues with ReDealing.
            mPm.pushBilletToStack(new Billet(KozelPhases.REDEALING_PID));
        }

        /**
         * Builds the deck from the contract's values, reshuffles until no first or second retake
         * rule applies, and writes each dealt card into gs.packs with its owner and attribute
         * bits.
         */
        private void dealing() {
            int[] vd = mContract.deckValues();

            // fill
            byte[] cards = new byte[vd.length * 4];
            // Keeps only the codes 0 to 51 whose value is in deckValues. Arrays.binarySearch needs
            // deckValues sorted ascending. The array assumes four cards per value, so 8 values
            // give a 32-card deck.
            for (int xx = 0, zz=0; xx < 52; ++xx) {
                if (Arrays.binarySearch( vd, UCard.getValue((byte)xx) ) < 0) {
                    continue;
                }
                cards[zz++] = (byte)xx;
            } // for

            final int playerSize = gs.playerSize;

            // Shuffles in place and shuffles again while isReDealing1_2 finds a retake, so the
            // hand that is dealt below never triggers rules one or two.
            do {
                mPm.shuffle(mode, cards);
            } while (isReDealing1_2(cards, playerSize));

            // Every pack slot starts at -1, the empty marker the other phases test for.
            Arrays.fill(gs.packs, -1);
            PacksFactory.release();
            final PackList playerList = PacksFactory.getPlayerList(gs.packs);

            // DealingToPlayers calls onDeal once per card with its target player and position. The
            // stored id carries the card, the 4096 attribute, the linked player, and the 8192
            // attribute for manually controlled players.
            new DealingToPlayers() {
                @Override
                protected void onDeal(int iCard, int destinationPlayer, int numCard) {
                    byte card = cards[iCard];
                    playerList.setColumn(destinationPlayer);
                    int id = Pack.setAttr(card, 4096, true);
                    id = Pack.setLinkedPlayer(id, destinationPlayer);
                    if (mPm.isManualControl(destinationPlayer)) {
                        id = Pack.setAttr(id, 8192, true);
                    }
                    playerList.set(numCard, id);
                } // onDeal()
            }.start(playerSize, cards.length); // DealingToPlayers

            gs.moveBlank = Pack.setAttr(52, 8192, true);
        }

        /**
         * Replays the same dealing order without writing anything and tallies each player's card
         * points and queens (value 11). It returns true if any player's points fall below
         * getRetake1 under rule one, or if any player holds all four queens under rule two.
         */
        boolean isReDealing1_2(byte[] cards, final int playerSize) {
            if (!mContract.hasRetake1()
                && !mContract.hasRetake2()
            ) {
                return false;
            }

            // Only players who received at least one card get an entry, so the loops below check
            // just those players.
            final SparseIntArray playerQueen = new SparseIntArray();
            final SparseIntArray playerScore = new SparseIntArray();
            new DealingToPlayers() {
                @Override
                protected void onDeal(int iCard, int destinationPlayer, int numCard) {
                    byte card = cards[iCard];
                    // queen
                    if (UCard.getValue(card) == 11) {
                        int numQueen = playerQueen.get(destinationPlayer, 0);
                        ++numQueen;
                        playerQueen.put(destinationPlayer, numQueen);
                    }

                    int score = playerScore.get(destinationPlayer, 0);
                    score += mContract.getCardPoint(card);
                    playerScore.put(destinationPlayer, score);
                }
            }.start(playerSize, cards.length);

            if (mContract.hasRetake1()) {
                int retake1 = mContract.getRetake1();
                for (int i = 0; i < playerScore.size(); ++i) {
                    if (playerScore.valueAt(i) < retake1) {
                        return true;
                    }
                }
            }

            if (mContract.hasRetake2()) {
                for (int i = 0; i < playerQueen.size(); ++i) {
                    if (playerQueen.valueAt(i) == 4) {
                        return true;
                    }
                }
            }

            return false;
        }

    }

    /**
     * Applies the trump chosen in the first-round dialog, whose billet argument is the suit.
     */
    public final class ChooseTrump extends Phase {

        @Override
        public int getId() {
            return KozelPhases.CHOOSE_TRUMP_PID;
        }

        int suitTrump;

        public ChooseTrump(int suitTrump) {
            super();

            this.suitTrump = suitTrump;
        }

        @Override
        public void run() {
            gs.suitTrump = suitTrump;
            mGc.showDeclaringTrump(gs.playerDealing, gs.suitTrump);

            if (gs.playerSize == 4) {
                mPm.pushBilletToStack(new Billet(KozelPhases.LAST_TRUMP_EXCHANGE_PID));
            } else {
                mPm.pushBilletToStack(new Billet(KozelPhases.LEAD_PID));
            }
        }
    }

    /**
     * Fills one row of the moves list, one card per player in turn. It is re-pushed after each
     * card until numCardDrawing reaches playerSize and Calc takes over.
     */
    private final class Lead extends Phase {

        @Override
        public int getId() {
            return KozelPhases.LEAD_PID;
        }

        @Override
        public boolean isInvisible() {
            return false;
        }

        @Override
        public void run() {
            directMoveBlanks = false;
            int playerSize = gs.playerSize;
            PackList movePack = PacksFactory.getMovesList(gs.packs);

            // numCardDrawing counts the cards already in the current trick. Calc resets it to 0.
            if (gs.numCardDrawing >= playerSize) {
                mPm.pushBilletToStack(new Billet(KozelPhases.CALC_PID));
                return;
            }

            int playerMove = gs.playerMove;
            directMoveBlanks = !mPm.isAIControl(playerMove);
            if (!mPm.isAIControl(playerMove)) {
                // A human's slot is rowMove*playerSize+playerMove. A card other than -1 there
                // means the move was already made, so the turn just advances.
                int cardId = movePack.get(gs.rowMove * playerSize + playerMove);
                if (Pack.getCard(cardId) != -1) {
                    ++gs.numCardDrawing;
                    ++gs.numMove;
                    gs.playerMove = mContract.nextPlayer(playerMove);
                    mPm.pushBilletToStack(new Billet(KozelPhases.LEAD_PID));
                    return;
                }

                // Otherwise the phase stops and waits for input. The hint and billetAfterMove are
                // stored on gs for when the human's card is placed.
                gs.gameHint = new LeadHint();
                gs.billetAfterMove = new Billet(KozelPhases.LEAD_PID);
                mGc.showTypeYourMove(gs.playerMove, getId(), directMoveBlanks);
                return;
            }

            mGc.showTypeYourMove(playerMove, getId(), directMoveBlanks);
            // For an AI mover the card is chosen by search within mPm.getTimeLeadScan() and moved
            // at once.
            int selectMove = SearchTools.searchLead(gs, mContract, mPm.getTimeLeadScan());
            FlyAction act = new FlyAction();
            mPm.getPackLocation(act, selectMove, true);
            act.toName = 1;
            act.toX = 0;
            // Target slot in the moves list: with 4 players, row 2 and player 3 give slot 11.
            act.toY = gs.rowMove * playerSize + playerMove;
            act.toFace = 1;
            Move move = new Move();
            move.moveActions = new ArrayList<>(1);
            move.moveActions.add(act);
            // Runs the move inline instead of through a billet, so the counters below advance only
            // after the card has been relocated.
            new FMove(move).run();

            ++gs.numCardDrawing;
            ++gs.numMove;
            gs.playerMove = mContract.nextPlayer(gs.playerMove);

            mPm.pushBilletToStack(new Billet(KozelPhases.LEAD_PID));
        }
    }

    /**
     * Flies every card of the current row toward gs.playerBeginDrawing, which Calc has already set
     * to the trick winner. It then advances to the next row and the next Lead.
     */
    private class MoveTrick extends Phase {

        @Override
        public int getId() {
            return KozelPhases.MOVE_TRICK_PID;
        }

        @Override
        public boolean isInvisible() {
            return false;
        }


        /**
         * The first player of the finished trick, which getPhase copies from the billet Calc
         * pushes.
         */
        public int startPlayer;

        @Override
        public void run() {
            int playerBeginDrawing = gs.playerBeginDrawing;
            ArrayList<FlyAction> moveActions = new ArrayList<>();
            int playerSize = gs.playerSize;

            // Walks the row in play order from startPlayer, wrapping with nextPlayer, so the cards
            // are added in the order they were played.
            for (int y = startPlayer, xx = 0; xx < playerSize; ++xx, y = mContract.nextPlayer(y) ) {
                int idFrom = gs.rowMove * playerSize + y;
                FlyAction act = new FlyAction(0, idFrom, playerBeginDrawing, -1, 1, 9);
                moveActions.add(act);
            } // for
            Move move = new Move();
            move.moveActions = moveActions;
            move.zOrdering = 3;
            mPm.relocatePack(move, 0, mGameConfig.getAnimationMove(), false, R.raw.get_card_flip);

            postRun();
        }

        /**
         * rowMove is incremented only here, so the next Lead writes into a fresh row.
         */
        protected void postRun() {
            ++gs.rowMove;
            mPm.pushBilletToStack(new Billet(KozelPhases.LEAD_PID));
        }
    }

    /**
     * Same animation as MoveTrick, but rowMove is left unchanged and round scoring follows.
     */
    private final class MoveLastTrick extends MoveTrick {

        @Override
        public int getId() {
            return KozelPhases.MOVE_LAST_TRICK_PID;
        }

        @Override
        protected void postRun() {
            mPm.pushBilletToStack(new Billet(KozelPhases.CALC2_PID));
        }
    }

    private final class Calc extends Phase {

        @Override
        public int getId() {
            return KozelPhases.CALC_PID;
        }

        @Override
        public boolean isInvisible() {
            return false;
        }

        /**
         * Sums the contract points of the current row. If a suit-0 card of value 6 or 5 and a
         * suit-0 queen (value 11) are played by players who are not teammates, it returns
         * maxKocherga instead. When several such cards appear, the last player of each kind is the
         * one compared.
         */
        private int calTrick() {
            PackList movePack = PacksFactory.getMovesList(gs.packs);
            int playerSize = gs.playerSize;
            int low = -1; // lowTrumpPlayer
            int queen = -1; // queenPlayer
            int scoreInTrick = 0;
            for (int xx = 0; xx < playerSize; ++xx) {
                int cardCode = movePack.get(gs.rowMove * playerSize + xx);
                int card = Pack.getCard(cardCode);
                int suit = UCard.getSuit(card);
                int value = UCard.getValue(card);

                if (suit == 0) {
                    if (value == 6 || value == 5) {
                        low = xx;
                    } else if (value == 11) {
                        queen = xx;
                    }
                }

                scoreInTrick += mContract.getCardPoint(card);
            } // for

            if (low != -1 && queen != -1) {
                int queenFellow = mContract.nextTeamPlayer(low);
                if (queenFellow != queen) {
                    // case: low and queen.
                    return mContract.maxKocherga();
                } // if
            } // if
            return scoreInTrick;
        }

        @Override
        public void run() {
            // Scores a completed trick, records it as the last trick and picks the next phase. tt
            // is the deck size, the same count dealing() uses.
            gs.moveBlank = Pack.setAttr(gs.moveBlank, 4096, false);
            mGc.showMoveBlank(false);

            int playerSize = gs.playerSize;
            int playerBeginDrawing = gs.playerBeginDrawing;

            int postPid;
            int tt = mContract.deckValues().length * 4;
            // A row index whose start is at or past the deck size has no trick to score, so play
            // goes straight to the last-trick move.
            if (gs.rowMove * playerSize < tt) {
                int wins = SearchTools.whsTrick(gs, mContract);
                gs.playerFlags[wins].set(17);
                int valueTrick = calTrick();
                // A kocherga sets every player's score to minKocherga and the winner's to the
                // trick value. It also forces the last-trick path below, ending the round early.
                int isKocherga = (valueTrick >= mContract.maxKocherga()) ? 1 : 0;
                if (isKocherga != 0) {
                    Arrays.fill(gs.playerScore, (short)mContract.minKocherga());
                    gs.playerScore[wins] = (short)valueTrick;
                    mGc.showToast(R.string.kozel_kocherga_takes, 0, 0);
                } else {
                    gs.playerScore[wins] += valueTrick;
                }
                ++gs.playerTrick[wins];

                // Teammates share one score and trick count, so the winner's totals are copied to
                // the partner.
                int fellowWins = mContract.nextTeamPlayer(wins);
                gs.playerScore[fellowWins] = gs.playerScore[wins];
                gs.playerTrick[fellowWins] = gs.playerTrick[wins];

                gs.playerMove = wins;
                gs.playerBeginDrawing = wins;
                gs.numCardDrawing = 0;
                ++gs.numMove;

                mGc.setPlayerBar(-1, gs);

                // Called before rowMove changes, so it records the row that was just scored.
                fixingLastTrick(playerBeginDrawing, wins, gs.suitTrump, true);

                Bundle bundle = prepareArgs(5, wins);
                bundle.putInt("valueTrick", valueTrick);
                mGc.onSystemMessage(bundle);

                // Example: a 32-card deck with 4 players at rowMove 7 gives (7+1)*4 = 32, which is
                // not below 32, so this is the last trick.
                if (isKocherga == 0
                    && (gs.rowMove + 1) * playerSize < tt
                ) {
                    postPid = KozelPhases.MOVE_TRICK_PID;

                } else {
                    postPid = KozelPhases.MOVE_LAST_TRICK_PID;
                }

            } else {
                postPid = KozelPhases.MOVE_LAST_TRICK_PID;
            }

            // The billet argument is the player who began this trick and becomes
            // MoveTrick.startPlayer. With the trick-finish option on, play waits for a tap.
            // Otherwise the thread sleeps and the billet is pushed at once.
            if (mGameConfig.getBoolean("config_key_dialog_trick_finish", null)) {
                mPm.putDialogBillet(-1, new Billet(postPid).put(20, playerBeginDrawing));
                gs.flags.set(21);
                mGc.showTapDialog();
                mGc.showPlayerProgress(-1);
            } else {
                pauseBeforeMoveTrick();
                mPm.pushBilletToStack(new Billet(postPid).put(20, playerBeginDrawing));
            }

        } // run()

        /**
         * Copies the current row into gs.lastTrick, starting at beginPlayer and following
         * nextPlayer. It stores the trick's starter, winner and trump. When flip is set, it also
         * writes attribute 131072 back into the moves list.
         */
        void fixingLastTrick(int beginPlayer, int wins, int suitTrump, boolean flip) {
            gs.lastTrick.playerBeginDrawing = beginPlayer;
            gs.lastTrick.playerWinTrick = wins;
            gs.lastTrick.suitTrump = suitTrump;

            PackList movesList = PacksFactory.getMovesList(gs.packs);
            int playerSize = gs.playerSize;
            for (int i = 0; i < playerSize; ++i) {
                // copy to LastTrick class
                int offset = gs.rowMove * playerSize + beginPlayer;
                int cardAttr = movesList.get(offset);
                if (flip) {
                    cardAttr = Pack.setAttr(cardAttr, 131072, true);
                    movesList.set(offset, cardAttr);
                }

                gs.lastTrick.setValueAt(beginPlayer, cardAttr);
                beginPlayer = mContract.nextPlayer(beginPlayer);

            } // for
        } // fixingLastTrick()

        /**
         * Blocks the calling thread for twice the animation time, or 700 ms when that time is 0.
         * An interrupt only prints the stack trace.
         */
        void pauseBeforeMoveTrick() {
            try {
                int delay = mGameConfig.getAnimationMove() * 2;
                Thread.sleep(delay == 0 ? TIME_BEFORE_MOVE_TRICK : delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Visits each player once, starting from the dealer. A player who can exchange goes on to an
     * exchange dialog or the exchange leads, and one who cannot is skipped by pushing this phase
     * again.
     */
    private final class LastTrumpExchange extends Phase {
        @Override
        public int getId() {
            return KozelPhases.LAST_TRUMP_EXCHANGE_PID;
        }

        @Override
        public void run() {
            // Flag 20 is cleared at each deal, so the first entry keeps numMove 0 and the current
            // player. Each later entry moves to the next player.
            if (gs.flags.get(20)) {
                ++gs.numMove;
                gs.playerBeginDrawing = mContract.nextPlayer(gs.playerBeginDrawing);
                gs.playerMove = gs.playerBeginDrawing;
            }
            gs.flags.set(20);

            int playerSize = gs.playerSize;
            // After playerSize players, for example on the fifth entry with 4 players, the
            // counters return to the dealer and the first Lead starts.
            if (gs.numMove >= playerSize) {
                gs.numMove = 0;
                gs.playerMove = gs.playerBeginDrawing = gs.playerDealing;
                mPm.pushBilletToStack(new Billet(KozelPhases.LEAD_PID));
                return;
            }

            int playerMove = gs.playerMove;
            if (ContractHelperKt.hasTrumpExchange(gs, mContract, playerMove)) {
                if (mPm.isAIControl(playerMove)) {
                    int fellowPlayer = mContract.nextTeamPlayer(playerMove);
                    // When both partners are AI the exchange goes ahead without a dialog, and only
                    // a toast is shown. An AI player with a human partner goes to
                    // LastTrumpExchange2.
                    if (mPm.isAIControl(fellowPlayer)) {
                        // skip last trump exchange
                        gs.gameToast = new MPPlayDialog(0, playerMove);
                        mGc.showGameToast(gs.gameToast);

                        mPm.pushBilletToStack(new Billet(KozelPhases.LAST_TRUMP_LEAD1_PID));
                    } else {
                        // human can exchange
                        mPm.pushBilletToStack(new Billet(KozelPhases.LAST_TRUMP_EXCHANGE2_PID));
                    }
                    return;
                }

                // For a human mover, the dialog billets lead to LastTrumpExchange2 (-1) or back to
                // this phase for the next player (-2).
                mPm.putDialogBillet(-1, new Billet(KozelPhases.LAST_TRUMP_EXCHANGE2_PID));
                mPm.putDialogBillet(-2, new Billet(KozelPhases.LAST_TRUMP_EXCHANGE_PID));
                gs.gameDialog = new MPPlayDialog(1, playerMove);
                mGc.showGameDialog(gs.gameDialog);
                return;
            }
            mPm.pushBilletToStack(new Billet(KozelPhases.LAST_TRUMP_EXCHANGE_PID));
        }
    }

    /**
     * Brings in the partner of the player who can exchange. An AI partner goes straight to the
     * exchange leads, and a human partner gets a dialog whose billets lead to LastTrumpLead1 (-1)
     * or to the next player's LastTrumpExchange (-2).
     */
    private final class LastTrumpExchange2 extends Phase {

        @Override
        public int getId() {
            return KozelPhases.LAST_TRUMP_EXCHANGE2_PID;
        }

        @Override
        public void run() {
            int playerMove = gs.playerMove;
            int fellowPlayer = mContract.nextTeamPlayer(playerMove);
            if (mPm.isAIControl(fellowPlayer)) {
                mPm.pushBilletToStack(new Billet(KozelPhases.LAST_TRUMP_LEAD1_PID));
                return;
            }

            mPm.putDialogBillet(-1, new Billet(KozelPhases.LAST_TRUMP_LEAD1_PID));
            mPm.putDialogBillet(-2, new Billet(KozelPhases.LAST_TRUMP_EXCHANGE_PID));
            gs.gameDialog = new MPPlayDialog(2, playerMove);
            mGc.showGameDialog(gs.gameDialog);
        }
    }

    /**
     * The exchanging player lays a card into their slot of the current row. A human is prompted
     * and waits, and an AI card is found by searchLastTrumpLead1. The turn then passes to the
     * partner for LastTrumpLead2.
     */
    private final class LastTrumpLead1 extends Phase {

        @Override
        public int getId() {
            return KozelPhases.LAST_TRUMP_LEAD1_PID;
        }

        @Override
        public boolean isInvisible() {
            return false;
        }

        @Override
        public void run() {
            int playerSize = gs.playerSize;

            int playerMove = gs.playerMove;

            directMoveBlanks = !mPm.isAIControl(playerMove);
            // A card already in the human's slot means the choice was made, so the phase finishes
            // without prompting again.
            if (!mPm.isAIControl(playerMove)) {
                PackList movePack = PacksFactory.getMovesList(gs.packs);
                int cardId = movePack.get(gs.rowMove * playerSize + playerMove);
                if (Pack.getCard(cardId) != -1) {
                    finish(playerMove);
                    return;
                }

                gs.gameHint = new LastTrumpLead1Hint();
                gs.billetAfterMove = new Billet(KozelPhases.LAST_TRUMP_LEAD1_PID);
                mGc.showTypeYourMove(gs.playerMove, getId(), directMoveBlanks);
                return;
            }

            mGc.showTypeYourMove(playerMove, getId(), directMoveBlanks);
            int selectMove = SearchTools.searchLastTrumpLead1(gs, mContract);
            FlyAction act = new FlyAction();
            mPm.getPackLocation(act, selectMove, true);
            act.toName = 1;
            act.toX = 0;
            act.toY = gs.rowMove * playerSize + playerMove;
            act.toFace = 2;
            Move move = new Move();
            move.moveActions = new ArrayList<>(1);
            move.moveActions.add(act);
            new FMove(move).run();

            finish(playerMove);
        }

        private void finish(int playerMove) {
            gs.playerMove = mContract.nextTeamPlayer(playerMove);
            mPm.pushBilletToStack(new Billet(KozelPhases.LAST_TRUMP_LEAD2_PID));
        }
    }

    /**
     * The partner lays a card in the same way, and finish then swaps the two cards between the
     * partners.
     */
    private final class LastTrumpLead2 extends Phase {

        @Override
        public int getId() {
            return KozelPhases.LAST_TRUMP_LEAD2_PID;
        }

        @Override
        public boolean isInvisible() {
            return false;
        }

        @Override
        public void run() {
            int playerSize = gs.playerSize;
            int playerMove = gs.playerMove;
            int fellowPlayer = mContract.nextTeamPlayer(playerMove);

            directMoveBlanks = !mPm.isAIControl(playerMove);
            if (!mPm.isAIControl(playerMove)) {
                PackList movePack = PacksFactory.getMovesList(gs.packs);
                int cardId = movePack.get(gs.rowMove * playerSize + playerMove);
                if (Pack.getCard(cardId) != -1) {
                    finish(fellowPlayer, playerMove, playerSize);
                    return;
                }

                gs.gameHint = new LastTrumpLead2Hint();
                gs.billetAfterMove = new Billet(KozelPhases.LAST_TRUMP_LEAD2_PID);
                mGc.showTypeYourMove(gs.playerMove, getId(), directMoveBlanks);
                return;
            }

            mGc.showTypeYourMove(playerMove, getId(), directMoveBlanks);
            int selectMove = SearchTools.searchLastTrumpLead2(gs, mContract);
            FlyAction act = new FlyAction();
            mPm.getPackLocation(act, selectMove, true);
            act.toName = 1;
            act.toX = 0;
            act.toY = gs.rowMove * playerSize + playerMove;
            act.toFace = 2;
            Move move = new Move();
            move.moveActions = new ArrayList<>(1);
            move.moveActions.add(act);
            new FMove(move).run();

            finish(fellowPlayer, playerMove, playerSize);
        }

        /**
         * Relinks each laid card to the other partner and flies it to that player. Here playerMove
         * is the partner set by LastTrumpLead1, and fellowPlayer is the original player. A card
         * shows face 1 only for a manually controlled receiver. Play then returns to
         * LastTrumpExchange for the next player.
         */
        private void finish(int fellowPlayer, int playerMove, int playerSize) {
            Move move = new Move();
            move.moveActions = new ArrayList<>(2);

            PackList pack = PacksFactory.getMovesList(gs.packs);

            int offset1 = gs.rowMove * playerSize + playerMove;
            int id = pack.get(offset1);
            id = Pack.setLinkedPlayer(id, fellowPlayer);
            pack.set(offset1, id);
            FlyAction act = new FlyAction(0,
                offset1,
                fellowPlayer,
                -1,
                1, 0);
            if (mPm.isManualControl(fellowPlayer)) {
                act.toFace = 1;
            }

            int offset2 = gs.rowMove * playerSize + fellowPlayer;
            id = pack.get(offset2);
            id = Pack.setLinkedPlayer(id, playerMove);
            pack.set(offset2, id);
            FlyAction act2 = new FlyAction(0,
                offset2,
                playerMove,
                -1,
                1, 0);
            if (mPm.isManualControl(playerMove)) {
                act2.toFace = 1;
            }

            move.moveActions.add(act2);
            move.moveActions.add(act);
            move.zOrdering = 3;
            mPm.relocatePack(move, 0, mGameConfig.getAnimationMove(), false, R.raw.get_card_flip);

            Bundle bundle = prepareArgs(fellowPlayer);
            mGc.onSystemMessage(bundle);

            mPm.pushBilletToStack(new Billet(KozelPhases.LAST_TRUMP_EXCHANGE_PID));
        }
    }

    /**
     * Ends a round. It awards game points and then either deals again after a dialog or finishes
     * the game.
     */
    private final class Calc2 extends Phase {

        @Override
        public int getId() {
            return KozelPhases.CALC2_PID;
        }

        @Override
        public boolean isInvisible() {
            return false;
        }

        @Override
        public void run() {
            mGc.setPlayerBar(-1, gs);
            mGc.showPlayerProgress(-1);

            int val = calculateGameScore();

            // A round that does not end the game rotates the dealer, and the dialog's -2 billet
            // starts a new Dealing in mode 0.
            if (!hasGameOver()) {
                ++gs.numRound;
                gs.playerDealing = mContract.nextPlayer(gs.playerDealing);

                gs.gameDialog = new MPPlayArgsDialog(7, -1).setArg1(val);
                Billet b = new Billet(69).put(20, 0);
                mPm.putDialogBillet(-2, b);
                mGc.showGameDialog(gs.gameDialog);

                Bundle bundle = prepareArgs(8, gs.playerBeginRound);
                bundle.putShortArray("playerScore", gs.playerScore);
                mGc.onSystemMessage(bundle);

                return;
            }

            doGameOver(val);
        }

        int calculateGameScore() {
            if (gs.playerScore[0] != gs.playerScore[1]) {
                // The team with the higher score receives the points, rated by the other team's
                // score: 0 points gives 6, under 30 gives 4, otherwise 2; e.g. scores 90 and 30
                // give 2 to team 0.
                int wins = (gs.playerScore[0] >= gs.playerScore[1]) ? 0 : 1;

                int val = (gs.playerScore[1 - wins] <= 0)
                    ? 6
                    : (gs.playerScore[1 - wins] < 30) ? 4 : 2;

                gs.playerGameScore[wins] += val;
                // Winner index and points are packed into one int for the dialog argument. Equal
                // scores give 0 and award nothing.
                return Util.packScore(wins, val);
            }
            return 0;
        }

        /**
         * Updates each player's statistics unless gs flag 5 is set. It credits a win to both
         * members of the winning team, then records accomplishments, shows the final dialog and
         * queues GameOver.
         */
        private void doGameOver(int val) {
            // Equal game scores count as a win for index 1, the same rule GameOver uses.
            int wins = (gs.playerGameScore[0] > gs.playerGameScore[1]) ? 0 : 1;

            for (int xx = 0; xx < gs.playerSize; ++xx) {
                if (!gs.flags.get(5)) {
                    IStore.IEditor editor = mGc.getStatistics(xx).edit();
                    editor.addLong("totalGame", 1L, IStore.Companion.getJsonCollectionIsUid());
                    if (xx == wins || xx == mContract.nextTeamPlayer(wins)) {
                        editor.addLong("winning", 1L, IStore.Companion.getJsonCollectionIsUid());
                    }
                    editor.apply();
                }

            } // for

            mPm.checkForAccomplishments(mGameConfig.getDifficulty(), -1);

            gs.setCalculateStatistic(false);
            mPm.onFinishGame();

            mPm.putDialogBillet(-2, new Billet(KozelPhases.GAME_OVER_PID));
            gs.gameDialog = new MPPlayArgsDialog(7, -1).setArg1(val);
            mGc.showGameDialog(gs.gameDialog);

            Bundle bundle = prepareArgs(6, gs.playerBeginRound);
            mGc.onSystemMessage(bundle);
        }

        /**
         * The game ends once either index reaches 12 game points.
         */
        boolean hasGameOver() {
            if (gs.playerGameScore[0] >= 12
                || gs.playerGameScore[1] >= 12
            ) {
                return true;
            }
            return false;
        }
    }

    private final class GameOver extends Phase {

        @Override
        public int getId() {
            return KozelPhases.GAME_OVER_PID;
        }

        @Override
        public boolean isInvisible() {
            return false;
        }

        @Override
        public void run() {
            mPm.doLockUi();
            // Clearing the billet stack stops every queued phase before the result is shown.
            mPm.getBilletStack().clear();

            int wins = (gs.playerGameScore[0] <= gs.playerGameScore[1]) ? 1 : 0;
            mGc.gameOver(mGc.getStatisticsList(
                new StatisticsComparator(), gs.playerSize
            ), wins);
        }
    }

    /**
     * Its run does nothing, so a billet for id 71 performs no action.
     */
    public final class Undo extends Phase {

        @Override
        public int getId() {
            return 71;
        }

        @Override
        public void run() {

        }
    }


    /**
     * Plays a prepared Move by relocating its cards. Lead and the trump-lead phases run it inline
     * for AI cards, and getPhase builds it for id 73 billets.
     */
    private final class FMove extends PhaseMove {

        @Override
        public IGamePlayMechanics getGameManager() {
            return mPm;
        }

        private FMove(Move move) {
            super(move);
        }

        @Override
        public void run() {
            // The undo and redo controls are refreshed from the move log before the cards are
            // relocated.
            mGc.setEnableUndoRedo(gs.moveLog.isUndo(), false);
            mPm.relocatePack(moveRoot.moveActions, 0, false, R.raw.put_card_flip);
        }
    }

}

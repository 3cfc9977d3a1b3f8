/*
 * Runs one table of a card game as a chain of phases. Each phase is queued as a Billet on the
 * stack, and the game thread runs it. Prepare resets the GameSpace and queues Dealing, Dealing
 * queues Lead, and then Lead and Calculation alternate until a player's hand is empty. Lead asks
 * SearchTools for a move and then either passes and pays into the bank when none exists, waits for
 * a manual player's move to arrive through move(), or plays the move at once. All phases share the
 * GameSpace gs, which holds the packs, scores, bank, current player and the move log that Undo and
 * Redo walk.
 */
package ru.belnotra.atlas.android.game.nine;

import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.nine.NineController;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.aima.environment.UCard;
import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.customization.NineCustom;
import ru.belnotra.atlas.android.firebase.firestore.BaseEditor;
import ru.belnotra.atlas.android.firebase.firestore.IStore;
import ru.belnotra.atlas.android.game.AnimateAction;
import ru.belnotra.atlas.android.game.Billet;
import ru.belnotra.atlas.android.game.DealingToPlayers;
import ru.belnotra.atlas.android.game.GameFields;
import ru.belnotra.atlas.android.game.MPPlayArgsDialog;
import ru.belnotra.atlas.android.game.Move;
import ru.belnotra.atlas.android.game.OnlineGameManager;
import ru.belnotra.atlas.android.game.Phase;
import ru.belnotra.atlas.android.game.PhaseMove;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

public final class NineGameManager extends OnlineGameManager {
    /**
     * Same object as the inherited gf, cast once so every phase can reach the Nine-specific state;
     * the phases read and change it directly.
     */
    private GameSpace gs;

    private transient GameConfig_v3 mGameConfig;
    private transient NineController mAc;
    private NineCustom mGameCustom;

    /**
     * Dialog id passed with the round winner to MPPlayArgsDialog when a hand becomes empty.
     */
    public static final int ROUND_WON_DID = 0;

    /**
     * Phase ids for Lead, Calculation and CalculateTotalScore; together with the literal ids 68 to
     * 73 of the other phases, these are the keys that billets resolve through getPreloadedPhases.
     */
    public static final int LEAD_FID = 1;
    public static final int CALCULATION_FID = 2;
    public static final int CALCULATE_TOTAL_SCORE_FID = 3;



    private static final String TAG = "NineGameManager";

    public NineGameManager(NineController activityController, GameFields gf) {
        super(activityController, gf);
        gs = (GameSpace)this.gf;
        this.mGameConfig = activityController.getGameConfig();
        this.mGameCustom = (NineCustom) activityController.getGameCustom();
        this.mAc = activityController;


        // Phases without arguments are registered once and reused; FMove, Dealing and Prepare are
        // built per billet in getPreloadedPhases because they carry a Move or a dealing mode.
        putPreloadedPhases(new Undo());
        putPreloadedPhases(new Redo());
        putPreloadedPhases(new RefreshCardCont());
        putPreloadedPhases(new Lead());
        putPreloadedPhases(new Calculation());
        putPreloadedPhases(new CalculateTotalScore());

    }

    @Override
    protected GameFields createGameFields(GameController c) {
        // Builds a fresh GameSpace sized from the configured player count and starting credit.
        GameSpace gs = new GameSpace();
        GameConfig_v3 config = c.getGameConfig();
        gs.prepare(c.getController().getApp().isNetworkConnected(), config.getPlayersSize(), config.getCredit());

        return gs;
    }

    @Override
    public Phase getPreloadedPhases(Billet b) {
        // These billets carry data, either the Move at key 0 or the dealing mode at key 20; other
        // ids fall back to the registered phases.
        switch(b.phaseId) {
            case 73:
                return new FMove((Move) b.get(0));
            case 69:
                return new Dealing(b.getInt(20));
            case 68:
                return new Prepare(b.getInt(20));


            default:
                return super.getPreloadedPhases(b);
        }
    }

    @Override
    public void createActionsToMove(int c1, int c2, List<FlyAction> actions) {
        // No actions are produced while UI moves are locked.
        if(!hasOnUiMove())
            return;

        FlyAction a = new FlyAction();

        // pl is the pack value of c1 as a source, used below to test whether it may be led.
        int pl = SearchTools.searchPackLocation(gs, a, c1, true);


        // Only a card in the player area (column name 0) of a manually controlled player can be
        // dragged.
        if(a.fromName != 0 || !isManualControl(a.fromX)) return;

        boolean useC2 = c2 != -1;

        // With c2 == -1 each move blank is tried and the first column that accepts the card wins;
        // with a target given, only c2 is checked once, and its row goes to checkLead instead of
        // -1.
        for(int i : gs.moveBlanks) {
            if(useC2) i = c2;

            SearchTools.searchPackLocation(gs, a, i, false);

            // A target outside the move area (column name 1) ends the search with no action.
            if(a.toName != 1) return;

            int ri = (useC2) ? a.toY : -1;


            if(SearchTools.checkLead(gs, pl, a.toX, ri)) {
                int packAttr = Pack.getCard(pl);

                // The row comes from the card's value, not from where it was dropped.
                a.toY = SearchTools.calculateMoveRow(UCard.getValueQKA(packAttr));

                actions.add(a);

                break;
            }
            if(useC2) break;

        }
    }

    @Override
    public void createDisableCardNDecks(int playerId, Collection<Integer> results) {
        // Collects each card in playerId's hand for which checkLead fails in all four move
        // columns, i.e. cards that cannot be played now; empty slots (-1) are skipped.
        PackList list = PacksFactory.getPlayerList(gs.packs, playerId);

        for(int i = 0; i < list.size(); i++) {
            int p = list.get(playerId, i);
            if(p == -1) continue;

            boolean fill = true;

            for(int c = 0; c < 4; c++) {
                if(SearchTools.checkLead(gs, p, c, -1)) {
                    fill = false;
                    break;
                }
            }

            if(fill) results.add(Pack.getCardNDeck(p));

        }
    }

    @Override
    public List<Integer> getSubPacks(int parent) {
        // subPacks is reused between calls, so callers must read it before calling again; it holds
        // parent alone, and only when parent sits in the manual player's hand.
        subPacks.clear();

        FlyAction a = new FlyAction();
        SearchTools.searchPackLocation(gs, a, parent, true);

        if(a.fromName == 0 && a.fromX == getManualPlayer())
            subPacks.add(parent);

        return subPacks;
    }

    @Override
    public Collection<FlyAction> getTargetActions(int cardNDeck) {
        // Gathers drop targets for every move column whatever card is dragged; cardNDeck is not
        // read.
        targetActions.clear();

        PackList mList = PacksFactory.getMoveList(gs.packs);

        for(int i = 0; i <  PacksFactory.MAX_MOVE; i++)
            fillTargetActions(mList, i, targetActions);


        return targetActions;
    }

    /**
     * A column with fewer than two cards offers one target: row -1 when empty, or the row
     * calculateMoveRow gives for value 8 when it holds one card. Otherwise it offers its lowest
     * card unless that has value 5, and its highest unless that has value 0, so it can offer zero,
     * one or two targets.
     */
    private void fillTargetActions(PackList list, int column, Collection<FlyAction> actions) {
        list.setColumn(column);

        int size = list.getPackCount();

        if(size < 2) {
            int row = (size == 1) ? SearchTools.calculateMoveRow(8) : -1;

            actions.add(new FlyAction(column, row, column, row, 1, 1));

            return;
        }

        int index = SearchTools.indexOfMinCard(list);

        if(UCard.getValue(list.get(index)) != 5)
            actions.add(new FlyAction(column, index, column, index, 1, 1));

        index = SearchTools.indexOfMaxCard(list);

        if(UCard.getValue(list.get(index)) != 0)
            actions.add(new FlyAction(column, index, column, index, 1, 1));
    }

    @Override
    public int getPack(int column, int row, int parentAttr) {
        // parentAttr picks the area (0 players, 1 moves); any other value yields no list and -1.
        PackList list = PacksFactory.getPackList(gs.packs, column, parentAttr);

        return (list == null) ? -1 : list.get(row);
    }

    @Override
    public void move(List<FlyAction> actions, boolean netAction) {
        // Locks the UI until the queued phases run; flag 20 turns on move logging for the rest of
        // the round, and Dealing clears it.
        doLockUi();

        gs.flags.set(20);

        Move move = new Move();
        move.moveActions = new ArrayList<>(actions);
        // currentStatus is the state before the move, which Undo restores; Calculation later
        // stores futureStatus for Redo.
        move.currentStatus = gs.createMoveLogStatus();
        gs.moveLog.add(move);

        // FMove animates the move and Calculation then passes the turn; neither runs until the
        // game thread is woken.
        pushBilletToStack(new Billet(73).put(0, move));

        pushBilletToStack(new Billet(CALCULATION_FID));

        notifyGameThread();
    }


    @Override
    public boolean hasOnUiMove() {
        // UI moves are allowed unless lock flag 6 is set; UI actions likewise depend on flag 7.
        return !getLockUiFlag(6);
    }

    @Override
    public boolean hasOnUiAction() {
        return !getLockUiFlag(7);
    }

    /**
     * Deals a new round: it shuffles until the deal is acceptable, lays out the move blanks and
     * hands, picks who starts, takes the stake into the bank and queues Lead.
     */
    private final class Dealing extends Phase {
        /**
         * Shuffle mode handed to shuffle; the round-end dialog queues mode 1.
         */
        int mode;

        Dealing(int mode) {
            this.mode = mode;
        }

        void fillBlanks() {
            // Blanks take ids from 52 upward, past the card indices 0 to 51 used below, so they
            // never equal a card.
            int c = 52;

            for(int i = 0; i < gs.moveBlanks.length; i++, c++)
                gs.moveBlanks[i] = Pack.setAttr(c, 12288, true);
        }

        @Override
        public void run() {
            // Keeps only cards whose QKA value is 5 or more, filling the 36 slots.
            byte[] cards = new byte[36];

            for(int i = 0, j = 0; i < 52; i++) {
                if(UCard.getValueQKA(i) >= 5)
                    cards[j++] = (byte)i;

            }

            final int playersSize = gs.playerSize;

            // Both this loop and isReDealing deal through DealingToPlayers with the same player
            // count and card count, so the checked deal is the one laid out below.
            do {
                shuffle(mode, cards);

            } while(isReDealing(cards, playersSize));

            fillBlanks();

            // Every slot is cleared and the shared lists dropped before dealing, so nothing from
            // the last round remains.
            Arrays.fill(gs.packs, -1);
            PacksFactory.release();

            final PackList p = PacksFactory.getPlayerList(gs.packs);

            new DealingToPlayers(){

                @Override
                protected void onDeal(int n, int col, int row) {
                    int c = cards[n];
                    p.setColumn(col);

                    // Every dealt card gets attribute 4096, and cards of manual players also get
                    // 8192.
                    c = Pack.setAttr(c, 4096, true);

                    if(isManualControl(col)) c = Pack.setAttr(c, 8192, true);

                    p.set(row, c);
                }
            }.start(playersSize, cards.length);


            AnimateAction a = new AnimateAction(NineGameManager.this);
            mAc.fillCardCont(gs, a);
            a.pause();


            // The player holding this card leads first; fromX is the player column where it was
            // found.
            int c = UCard.getCard(8, 1);

            FlyAction fa = new FlyAction();
            SearchTools.searchPackLocation(gs, fa, c, true);

            gs.playerIdBeginRound = gs.playerIdMove = fa.fromX;
            gs.numMove = 0;
            gs.playerWonRound = -1;
            gs.flags.clear(20);

            // Each player pays the default rate into the bank, which is set rather than added to.
            // Example: 3 players and a rate of 10 give a bank of 30, and each score drops by 10.
            int score = mGameCustom.getRateDefault();

            gs.bank = playersSize * score;

            for(int i = 0; i < playersSize; i++)
                gs.playerScore[i] -= score;

            // The round starts with an empty log, so Undo and Redo are disabled.
            gs.moveLog.removeAllMoves();
            mAc.setEnableUndoRedo(false, false);
            mAc.setPlayerBar(-1, gs);

            pushBilletToStack(new Billet(LEAD_FID));
        }

        /**
         * Counts value-5 and value-0 cards per player in the deal. Any player with more than three
         * value-0 cards forces a redeal. For the manual player both counts are summed into six and
         * compared with a limit set by difficulty: above 1 at difficulty 1, above 3 at difficulty
         * 2, and never at other levels. Example: one of each gives 2, which is redealt at
         * difficulty 1 and kept at 2.
         */
        boolean isReDealing(byte[] cards, int playersSize) {
            final SparseIntArray iSix = new SparseIntArray();
            final SparseIntArray iAce = new SparseIntArray();

            new DealingToPlayers(){

                @Override
                protected void onDeal(int n, int col, int row) {
                    int c = cards[n];

                    if(UCard.getValue(c) ==5)
                        iSix.put(col, iSix.get(col, 0) + 1);
                    else if(UCard.getValue(c) ==0)
                        iAce.put(col, iAce.get(col, 0) + 1);
                }
            }.start(playersSize, cards.length);


            int mode = mGameConfig.getDifficulty();
            int userId = getManualPlayer();
            int six = 0;

            for(int i = 0; i < iAce.size(); i++) {
                int v = iAce.valueAt(i);

                if(iAce.keyAt(i) == userId)
                    six += v;

                if(v > 3) return true;
            }

            for(int i = 0; i < iSix.size(); i++) {
                int v = iSix.valueAt(i);

                if(iSix.keyAt(i) == userId) {
                    six += v;
                    break;
                }
            }

            switch(mode) {
                case 1:
                    return six > 1;
                case 2:
                    return six > 3;
                default: return false;
            }
        }

        @Override
        public int getId() {
            return 69;
        }
    }

    /**
     * Resets the GameSpace for a new game, turns statistics on, syncs the UI, hides any dialog and
     * queues Dealing with the same mode.
     */
    private final class Prepare extends Phase {
        int mode;

        private Prepare(int mode) {
            this.mode = mode;
        }

        @Override
        public void run() {
            gs.prepare(getController().getApp().isNetworkConnected(), getPlayersSize(), mGameConfig.getCredit());

            setGameInProgress(true);

            gs.setCalculateStatistic(true);
            mAc.setEnableUndoRedo(gs.moveLog.isUndo(), gs.moveLog.isRedo());

            mAc.setPlayerBar(-1, gs);
            mAc.showGameDialog(null);

            pushBilletToStack(new Billet(69).put(20, mode));
        }

        @Override
        public int getId() {
            return 68;
        }
    }

    /**
     * Plays one Move: it refreshes the undo/redo buttons, then animates moveRoot with the
     * configured duration and card sound; Undo hands it a reversed move.
     */
    private final class FMove extends PhaseMove {

        public FMove(Move move) {
            super(move);
        }

        @Override
        public void run() {
            mAc.setEnableUndoRedo(gs.moveLog.isUndo(), gs.moveLog.isRedo());
            relocatePack(moveRoot, 0,  mGameConfig.getAnimationMove(), false,  R.raw.put_card_flip);
        }
    }

    /**
     * Redraws the table from gs without changing it: the cards, whose turn it is, the player bar
     * and any pending dialog.
     */
    private final class RefreshCardCont extends Phase {

        @Override
        public void run() {
            validateLockUi();
            mAc.setEnableUndoRedo(gs.moveLog.isUndo(), gs.moveLog.isRedo());

            AnimateAction a = new AnimateAction(NineGameManager.this);
            mAc.fillCardCont(gs, a);
            a.pause();

            mAc.showTypeYourMove(gs.playerIdMove, getRunningVisibleFazeId());

            mAc.setPlayerBar(-1, gs);

            mAc.showGameDialog(gs.gameDialog);

        }

        @Override
        public int getId() {
            return 70;
        }
    }

    private final class Redo extends Phase {

        @Override
        public void run() {
            redo();
        }

        /**
         * Steps forward through the log, copying each entry's futureStatus into gs. Entries
         * without actions are passes and are only shown; the others are animated. It continues
         * through passes and other players' moves, and stops after a move that leaves player 0 to
         * play or when the log has no next entry.
         */
        public void redo() {
            mAc.showTypeYourMove(-1, 0);

            boolean isInformation;

            // replay moves until a pass or the turn of player 0
            do {
                Move move = gs.moveLog.getNextMove();
                if(move == null) return;

                FMove fm = new FMove(move);

                isInformation = move.moveActions == null;

                gs.copyFrom((GameSpace.MoveLogStatus) move.futureStatus);

                if(isInformation) {
                    GameSpace.MoveLogStatus status = (GameSpace.MoveLogStatus) move.currentStatus;

                    mAc.showPass(status.playerIdMove, gs.playerScore, gs.bank, true);
                    mAc.setPlayerBar(status.playerIdMove, gs);
                } else {
                    fm.run();
                }

            } while(isInformation || gs.playerIdMove != 0);

            mAc.showTypeYourMove(0, 1);
        }

        @Override
        public int getId() {
            return 72;
        }
    }

    private final class Undo extends Phase {

        @Override
        public void run() {
            undo();
        }

        /**
         * Steps back through the log, restoring each entry's currentStatus and animating the
         * reversed move, with the same stopping rule as redo, so one undo goes back to an earlier
         * turn of player 0.
         */
        public void undo() {
            mAc.showTypeYourMove(-1, 0);

            boolean isInformation;

            // roll back moves until a pass or the turn of player 0
            do {
                Move move = gs.moveLog.getPrevMove();
                if(move == null) return;

                Move inverseMove = move.createReverse();
                FMove fm = new FMove(inverseMove);

                isInformation = move.moveActions == null;

                gs.copyFrom((GameSpace.MoveLogStatus) move.currentStatus);

                if(isInformation) {

                    mAc.showPass(gs.playerIdMove, gs.playerScore, gs.bank, true);
                    mAc.setPlayerBar(gs.playerIdMove, gs);
                } else {
                    fm.run();
                }

            } while(isInformation || gs.playerIdMove != 0);

            mAc.showTypeYourMove(0, 1);
        }

        @Override
        public int getId() {
            return 71;
        }
    }

    private final class Lead extends Phase {

        @Override
        public void run() {
            // A null action means the current player has no legal lead at the configured
            // difficulty.
            FlyAction action = SearchTools.lead(gs,
                    gs.playerIdMove,
                    mGameConfig.getDifficulty());

            if(action == null) {
                // A pass is logged as a Move without actions, but only once logging has been
                // turned on.
                if(gs.flags.get(20)) {
                    Move move = new Move();
                    move.currentStatus = gs.createMoveLogStatus();

                    gs.moveLog.add(move);
                }
                boolean score = addScore(gs.playerIdMove);
                mAc.showPass(gs.playerIdMove, gs.playerScore, gs.bank, score);

                pushBilletToStack(new Billet(CALCULATION_FID));
            } else {
                mAc.showTypeYourMove(gs.playerIdMove, getId());

                // For a manual player billet 64 is queued and the chain waits for move(); any
                // other player plays the found action at once.
                if(isManualControl(gs.playerIdMove))
                    pushBilletToStack(new Billet(64));
                else {
                    Move move = new Move();
                    move.moveActions = new ArrayList<>();
                    move.moveActions.add(action);

                    FMove fMove = new FMove(move);

                    if(gs.flags.get(20)) {
                        move.currentStatus = gs.createMoveLogStatus();
                        gs.moveLog.add(move);
                    }

                    fMove.run();

                    // Calculation runs inline rather than being queued, so the turn passes within
                    // this phase.
                    Calculation calculation = (Calculation)getPreloadedPhases(new Billet(CALCULATION_FID));

                    calculation.run();

                }

            }
        }

        /**
         * Charges the default rate into the bank only when the player's score is above zero, and
         * reports whether it did. Example: a score of 5 and a rate of 10 leave -5 and add 10 to
         * the bank, while a score of 0 pays nothing.
         */
        public boolean addScore(int id) {
            int score = 0;

            if(gs.playerScore[id] > 0)
                score = mGameCustom.getRateDefault();

            if(score > 0) {
                gs.playerScore[id] -= score;
                gs.bank += score;

                return true;
            } else return false;
        }

        @Override
        public int getId() {
            return LEAD_FID;
        }

        @Override
        public boolean isInvisible() {
            return false;
        }
    }

    private final class Calculation extends Phase {

        @Override
        public void run() {
            // Runs for the player who just led or passed: an empty hand wins the round, and
            // otherwise the turn passes on.
            PackList seat = PacksFactory.getPlayerList(gs.packs, gs.playerIdMove);

            int size = seat.getPackCount();
            boolean lastRound = false;

            if(size == 0) {
                // The winner takes the whole bank. The next round (Dealing mode 1) is queued
                // behind the round-won dialog, and so is the final tally when any score is zero or
                // below.
                gs.playerScore[gs.playerIdMove] += gs.bank;
                gs.numRound++;

                putDialogBillet(-1, new Billet(69).put(20, 1));

                for(int i = 0, score; i < getPlayersSize(); i++) {
                    score = gs.playerScore[i];
                    if(score <= 0) {
                        lastRound = true;

                        putDialogBillet(-1, new Billet(CALCULATE_TOTAL_SCORE_FID));
                        break;
                    }
                }

                gs.moveLog.removeAllMoves();
                gs.playerWonRound = gs.playerIdMove;

                gs.gameDialog = new MPPlayArgsDialog(ROUND_WON_DID, gs.playerWonRound).setArg1(lastRound);
                mAc.showTypeYourMove(-1, 0);
                mAc.showGameDialog(gs.gameDialog);
            } else {
                // The turn passes in seat order and wraps: with 3 players, player 2 hands to
                // player 0.
                gs.numMove++;
                gs.playerIdMove++;

                if(gs.playerIdMove >= getPlayersSize())
                    gs.playerIdMove = 0;

                // Stored after the turn has moved on, so Redo lands on the state where the next
                // player is to move.
                Move move = gs.moveLog.getCurrentMove();
                if(move != null)
                    move.futureStatus = gs.createMoveLogStatus();

                pushBilletToStack(new Billet(LEAD_FID));
            }
        }

        @Override
        public int getId() {
            return CALCULATION_FID;
        }
    }

    private final class CalculateTotalScore extends Phase {

        @Override
        public void run() {
            // Subtracts the starting credit from each score to get the game result. Example: a
            // score of 130 with a credit of 100 gives 30, which is added to totalScore and written
            // as currentScore for that player.
            for(int i = 0, score; i < getPlayersSize(); i++) {
                score = gs.playerScore[i];

                score -= mGameConfig.getCredit();

                gs.playerScore[i] = (short)score;

                BaseEditor stat = mAc.getStatistics(i).edit();

                stat.addLong("totalScore", score, IStore.Companion.getJsonCollectionIsUid())
                        .putLong("currentScore", score, IStore.Companion.getJsonCollectionIsUid())
                        .apply();
            }

            doLockUi();
            // Clearing queued phases keeps anything from running after the game ends.
            gs.billetStack.clear();
            gs.moveLog.removeAllMoves();
            gs.setCalculateStatistic(false);

            onFinishGame();

            checkForAccomplishments(-1, -1);
            mAc.gameOver(gs.playerWonRound);
        }

        @Override
        public int getId() {
            return CALCULATE_TOTAL_SCORE_FID;
        }


    }
}

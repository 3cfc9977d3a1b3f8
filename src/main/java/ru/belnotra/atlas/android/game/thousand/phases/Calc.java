/*
 * Runs after each trick and at round end. When neither AllMy (flag 18) nor Assign (flag 20) closed
 * the round and tricks remain, it scores the trick for its winner, gives that player the lead, and
 * queues Billet 8 behind a tap dialog or after a short pause. After the last trick, or when a flag
 * closed the round, it clears undo history and lets CalcRoundListener write results through
 * calculateRound.calculate. It then either finishes the game, writing per-player score statistics,
 * or advances round and dealer and queues Billet 69. All state lives in the shared GameSpace.
 */
package ru.belnotra.atlas.android.game.thousand.phases;

import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;
import java.util.Map;

import ru.belnotra.atlas.android.activities.thousand.ThousandController;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.firebase.firestore.BaseEditor;
import ru.belnotra.atlas.android.firebase.firestore.IStore;
import ru.belnotra.atlas.android.game.Billet;
import ru.belnotra.atlas.android.game.GameUtil;
import ru.belnotra.atlas.android.game.MPPlayArgsDialog;
import ru.belnotra.atlas.android.game.Phase;
import ru.belnotra.atlas.android.game.Trick;
import ru.belnotra.atlas.android.game.thousand.CalculateRound;
import ru.belnotra.atlas.android.game.thousand.TPlayMechanics;
import ru.belnotra.atlas.android.game.thousand.environment.Contract;
import ru.belnotra.atlas.android.game.thousand.environment.GameSpace;
import ru.belnotra.atlas.android.game.thousand.environment.PacksFactory;
import ru.belnotra.atlas.android.game.thousand.search.ContractExplain;
import ru.belnotra.atlas.android.game.thousand.search.Tools;
import ru.belnotra.atlas.android.statistics.TDBTools;
import ru.belnotra.atlas.android.statistics.TStatistics;

public final class Calc extends Phase {
    /**
     * Pause in milliseconds before the next trick when no tap dialog is shown.
     */
    private final static int TIME_BEFORE_MOVE_TRICK = 400;
    private transient ThousandController mGc;
    private GameConfig_v3 mGameConfig;
    private TPlayMechanics mPm;
    private GameSpace gs;
    private Contract mContract;
    private CalculateRound calculateRound;
    private static final String TAG = "Calc";

    public Calc(ThousandController gc, TPlayMechanics pm) {
        mGc = gc;
        mGameConfig = gc.getGameConfig();
        mPm = pm;
        gs = mPm.gs;
        mContract = mPm.getContract();

        // Built once with this phase as the source of message arguments. Its callbacks write the
        // scoresheet during calculate.
        calculateRound = new CalcRoundListener(mGc, gs, mContract, this);
    }

    @Override
    public void run() {
        MoveTrick moveTrick;

        boolean assignFinished = gs.flags.get(20);
        boolean myFinished = gs.flags.get(18);

        // Trick scoring is skipped when AllMy or Assign ended the round, or when eight rows have
        // already been played.
        if (!(myFinished || gs.rowMove >= 8 || assignFinished)) {
            int winPlayer = Tools.whsTrick(gs);
            TStatistics.update(gs, winPlayer, "sum_trick", 1);

            int row = gs.rowMove;
            Trick trick = gs.tricks[row];
            // Trick slots are filled on first use, so a null entry is normal here.
            if (trick == null) {
                trick = new Trick();
                gs.tricks[row] = trick;
            }

            TPlayMechanics.fixingLastTrick(gs, trick, gs.playerBeginDrawing, winPlayer, gs.suitTrump, row, true);

            // The trick's points go to the winner's running score, and the winner leads next with
            // the card count reset.
            int scoreTake = calTrick();
            gs.playerScore[winPlayer] += scoreTake;
            gs.playerMove = winPlayer;
            gs.playerBeginDrawing = winPlayer;
            gs.numCardDrawing = 0;
            gs.numMove++;
            mGc.setPlayerBar(winPlayer, gs);

            Bundle args = prepareArgs(5, winPlayer);
            args.putInt("valueTrick", scoreTake);
            mGc.onSystemMessage(args);

            // With rowMove 0 to 6, more tricks remain and the phase returns here. At rowMove 7 the
            // code falls through to round settlement.
            if (gs.rowMove + 1 < 8) {
                // Flag 21 is set only on the dialog path. There, Billet 8 waits behind the tap
                // dialog instead of being pushed after the pause.
                if (mGameConfig.getBoolean("config_key_dialog_trick_finish", null)) {
                    mPm.putDialogBillet(-1, new Billet(8));
                    gs.flags.set(21);
                    mGc.showTapDialog();
                }
                else {
                    pauseBeforeMoveTrick();
                    mPm.pushBilletToStack(new Billet(8));
                }
                return;
            }
        }

        // After the last trick (rowMove 7), MoveTrick's action is run in place rather than queued,
        // so the trick is cleared before settlement.
        if (gs.rowMove + 1 == 8) {
            moveTrick = (MoveTrick) mPm.getPreloadedPhases(new Billet(8));
            moveTrick.action();
        }

        gs.moveLog.removeAllMoves();
        mGc.setEnableUndoRedo(false, false);
        mGc.setPlayerBar(-1, gs);

        // Clearing flag 18 here means the next round's tricks are scored normally.
        gs.flags.clear(18);

        // Returns true when the game has ended. Flags 16 and 22 and the assign case are passed in
        // to change how the round is scored.
        boolean gameOver = calculateRound.calculate(mContract, gs.scoreSheet, gs.numRound, gs.playerScore, gs.playerValueTender, assignFinished, gs.flags.get(16), gs.flags.get(22));
        if (gameOver) {
            // numRound is advanced before doGameOver, which reads the final scores from row
            // numRound - 1.
            gs.numRound++;
            doGameOver();
            return;
        }

        // incGoldRound runs before the normal increment below, so it can skip one extra round
        // number.
        if (mContract.hasDark1()) {
            incGoldRound();
        }

        gs.numRound++;
        gs.playerDealing = GameUtil.nextPlayer(gs.playerSize, gs.playerDealing);
        mGc.fillScoresheet(gs.scoreSheet, gs.numRound, gs.numGoldRound);

        // directMoveBlanks is a static array shared across phases, so it is reset to all false
        // before being shown.
        Arrays.fill(TPlayMechanics.directMoveBlanks, false);
        mGc.showTypeYourMove(gs.playerMove, getId(), TPlayMechanics.directMoveBlanks);
        Billet billet = new Billet(69);
        billet.put(20, 1);

        // After an Assign, the next billet is pushed at once. Otherwise it waits behind a result
        // dialog that shows whether the round's player reached valueTender.
        if (assignFinished) {
            Bundle args = prepareArgs(7, gs.playerBeginRound);
            mGc.onSystemMessage(args);
            mPm.pushBilletToStack(billet);
        }
        else {
            mPm.putDialogBillet(-1, billet);
            int winPlayer = gs.playerBeginRound;
            int scoreNew = mContract.roundScorePlayerPlay(gs.playerScore[winPlayer]);
            boolean won = scoreNew >= gs.valueTender;
            gs.gameDialog = new MPPlayArgsDialog(7, winPlayer).setArg1(won);
            mGc.showGameDialog(gs.gameDialog);

            Bundle args = prepareArgs(8, winPlayer);
            args.putShortArray("playerScore", gs.playerScore);
            mGc.onSystemMessage(args);
        }
    }

    /**
     * This only acts while flag 16 is set. Once two rounds have passed since numGoldRound, flag 16
     * is cleared: without hasDark2 this happens directly, and with hasDark2 it happens if flag 17
     * (set by onGoldPlayed) is on. If flag 17 is off, another round is inserted with zeroed scores
     * and flags moved 3→4, 5→6 and 7→8. Example: numRound 5, numGoldRound 3 gives numRound 6 and
     * numGoldRound 7, and run then raises numRound to 7.
     */
    private void incGoldRound() {
        if (!gs.flags.get(16)) {
            return;
        }

        if (mContract.hasDark2()) {
            if (gs.numRound - gs.numGoldRound >= 2) {
                if (gs.flags.get(17)) {
                    gs.flags.set(16, false);
                }
                else {
                    gs.numRound++;
                    gs.numGoldRound = gs.numRound + 1;
                    for (int playerId = 0; playerId < mPm.getPlayersSize(); playerId++) {
                        gs.scoreSheet.setScore(gs.numRound, playerId, 0);
                        gs.scoreSheet.moveFlags(playerId, 3, 4);
                        gs.scoreSheet.moveFlags(playerId, 5, 6);
                        gs.scoreSheet.moveFlags(playerId, 7, 8);
                    }
                }
            }
        }
        else {
            if (gs.numRound - gs.numGoldRound >= 2) {
                gs.flags.set(16, false);
            }
        }
    }

    @Override
    public int getId() {
        return 4;
    }

    @Override
    public boolean isInvisible() {
        return false;
    }

    /**
     * Blocks the calling thread for 400 ms. An interruption ends the pause early and prints the
     * stack trace.
     */
    void pauseBeforeMoveTrick() {
        try {
            Thread.sleep(TIME_BEFORE_MOVE_TRICK);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums the card weight of each player's card in row rowMove of the moves list, one card per
     * player.
     */
    private int calTrick() {
        int take = 0;

        PackList moves = PacksFactory.getMovesList(gs.packs);

        for (int playerId = 0; playerId < mPm.getPlayersSize(); playerId++) {
            int pack = moves.get(playerId, gs.rowMove);
            take += ContractExplain.getCardWeight(Pack.getCard(pack));
        }

        return take;
    }

    /**
     * The round's player is treated as winner. Each other player is charged 1000 minus their final
     * score, and the winner is credited the total. Example with losers at 620 and 480: they get
     * -380 and -520 and the winner +900, written as an added totalScore and a replaced
     * currentScore.
     */
    private void doGameOver() {
        mPm.onFinishGame();

        int playersSize = mPm.getPlayersSize();
        TStatistics.doGameOver(gs, playersSize);
        int winPlayer = gs.playerBeginRound;
        int lossPlayerScoreSum = 0;

        for (int playerId = 0; playerId < playersSize; playerId++) {
            if (playerId == winPlayer) {
                continue;
            }
            int lossPlayerScore = (1000 - gs.scoreSheet.getScore(gs.numRound - 1, playerId));
            lossPlayerScoreSum += lossPlayerScore;
            int lossPlayerScoreOpposite = -1 * lossPlayerScore;

            BaseEditor editor = mGc.getStatistics(playerId).edit();
            editor.addLong("totalScore", lossPlayerScoreOpposite,
                    IStore.Companion.getJsonCollectionIsUid())
                    .putLong("currentScore", lossPlayerScoreOpposite,
                    IStore.Companion.getJsonCollectionIsUid())
                    .apply();

            TStatistics.set(gs, playerId, "sum_score_v0", lossPlayerScoreOpposite);
        }
        TStatistics.set(gs, winPlayer, "sum_score_v0", lossPlayerScoreSum);

        IStore.IEditor editor = mGc.getStatistics(winPlayer).edit()
                .putLong("rating", gs.playerAccuracyOfOrders[winPlayer], IStore.Companion.getJsonCollectionIsUid())
                .addLong("totalScore", lossPlayerScoreSum, IStore.Companion.getJsonCollectionIsUid())
                .putLong("currentScore", lossPlayerScoreSum, IStore.Companion.getJsonCollectionIsUid());
        editor.apply();

        // Local statistics are committed only outside multiplayer games.
        if (!mPm.isMPGame()) {
            updateStatistics(playersSize);
        }

        mGc.fillScoresheet(gs.scoreSheet, gs.numRound, gs.numGoldRound);

        int accuracyOfOrders = gs.playerAccuracyOfOrders[winPlayer];
        // A zero accuracy, or a winner not under manual control, is passed on as -1.
        if (accuracyOfOrders == 0 || !mPm.isManualControl(winPlayer)) {
            accuracyOfOrders = -1;
        }
        mPm.checkForAccomplishments(mGameConfig.getDifficulty(), accuracyOfOrders);

        gs.setCalculateStatistic(false);
        // Billet 13 waits behind the final result dialog, which uses the same won test as a normal
        // round end.
        mPm.putDialogBillet(-1, new Billet(13));
        int scoreNew = mContract.roundScorePlayerPlay(gs.playerScore[winPlayer]);
        boolean won = scoreNew >= gs.valueTender;
        gs.gameDialog = new MPPlayArgsDialog(7, winPlayer).setArg1(won);
        mGc.showGameDialog(gs.gameDialog);
        Bundle args = prepareArgs(6, winPlayer);
        mGc.onSystemMessage(args);
    }

    /**
     * Commits only when statistics exist and report ready for this player count. The players map
     * is logged before the update.
     */
    private void updateStatistics(int playersSize) {
        if (gs.statistics != null) {
            if (gs.statistics.isPrepare(playersSize)) {
                Map players = gs.statistics.getPlayers();
                Log.d(TAG, "До апдейта\n" + TDBTools.toString(players));

                TDBTools.updateAndCommit(mGc.getActivity(), mPm.getController().getConfiguration().getPersonId(), 1, players);
            }
        }
    }
}

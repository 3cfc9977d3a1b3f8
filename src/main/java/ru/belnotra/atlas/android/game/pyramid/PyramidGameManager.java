/*
 * Runs one Pyramid solitaire game on the shared game-thread framework. UI calls such as drawDeck
 * and move change the referee state at once, log a Move, then push billets onto the stack and wake
 * the game thread. That thread turns each billet into a Phase through the preloaded phases or
 * getPreloadedPhases, and the phase animates and checks the result. Prepare records a loss for an
 * unfinished game, resets the fields and queues Dealing. When a move empties the first column
 * slot, initGameOver records a win. A one-second Timer advances the referee clock only while the
 * game is running, focused and not paused.
 */
package ru.belnotra.atlas.android.game.pyramid;

import android.os.CountDownTimer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.pyramid.PyramidController;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.firebase.firestore.IStore;
import ru.belnotra.atlas.android.game.AnimateAction;
import ru.belnotra.atlas.android.game.Billet;
import ru.belnotra.atlas.android.game.GameFields;
import ru.belnotra.atlas.android.game.GameManager;
import ru.belnotra.atlas.android.game.Move;
import ru.belnotra.atlas.android.game.MoveLog;
import ru.belnotra.atlas.android.game.Phase;
import ru.belnotra.atlas.android.game.PhaseMove;
import ru.belnotra.atlas.android.game.solitaire.Referee;
import ru.belnotra.atlas.android.game.solitaire.Status;
import ru.belnotra.atlas.android.statistics.GameStatistics;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

public final class PyramidGameManager extends GameManager {

    /**
     * Phase id used both for the DrawDeck billet and for DrawDeck.getId, so the billet pushed in
     * drawDeck resolves to the preloaded DrawDeck phase.
     */
    private static final int DRAW_DECK_FID = 2;
    private static final String TAG = "PyramidGameManager";

    private final GameSpace gs;
    /**
     * Scratch buffer for AutoMove. Its first 156 entries are copied from gs.packs, so the
     * auto-move search works on a copy and never touches the live packs.
     */
    private int[] mClonePacks = new int[156];

    private PyramidController mAc;
    private CountDownTimer mTimer;
    private GameConfig_v3 mGameConfig;
    private boolean mHasMenuOpen;
    private boolean mHasWindowFocus;

    /**
     * Registers the phases that need no billet data. Dealing, Prepare and PhaseMoveImp carry
     * arguments, so getPreloadedPhases builds them from each billet instead.
     */
    public PyramidGameManager(PyramidController controller, GameFields gameFields) {
        super(controller, gameFields);
        mAc = controller;
        // gf is the GameFields from the superclass, created by createGameFields, so this cast
        // always sees a GameSpace.
        gs = (GameSpace) gf;
        mGameConfig = controller.getGameConfig();
        putPreloadedPhases(new AutoMove());
        putPreloadedPhases(new Undo());
        putPreloadedPhases(new Redo());
        putPreloadedPhases(new RefreshCardCont());
        putPreloadedPhases(new DrawDeck());
    }

    @Override
    protected GameFields createGameFields(GameController ac) {
        GameConfig_v3 gameConfig = ac.getGameConfig();

        GameSpace gamefields = new GameSpace();
        gamefields.prepare(
                ac.getController().getApp().isNetworkConnected(),
                gameConfig.getDifficulty(),
                gameConfig.isCountTime());
        return gamefields;
    }

    @Override
    public Phase getPreloadedPhases(Billet billet) {
        switch (billet.phaseId) {
            default:
                return super.getPreloadedPhases(billet);
            case Dealing.ID:
                return new Dealing(billet.getInt(Dealing.MODE));
            case Prepare.ID:
                return new Prepare(billet.getInt(Dealing.MODE));
            case PhaseMoveImp.ID:
                return new PhaseMoveImp((Move) billet.get(0));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mHasWindowFocus = hasFocus;
        if (gs.referee != null)
            gs.referee.pauseTimer = !mHasWindowFocus || mHasMenuOpen;
    }

    @Override
    public void onMenu(boolean state) {
        super.onMenu(state);
        mHasMenuOpen = state;
        if (gs.referee != null)
            gs.referee.pauseTimer = !mHasWindowFocus || mHasMenuOpen;
    }

    /**
     * Queues a deck draw, optionally an auto-move pass, then billet 64, in that order. It does
     * nothing when the referee reports viewing option 0 unavailable, so the UI is never locked
     * without work queued.
     */
    public void drawDeck() {
        if (!gs.referee.isAvailableViewDeck(0))
            return;
        doLockUi();
        pushBilletToStack(new Billet(DRAW_DECK_FID));
        if (mGameConfig.isAutoMove())
            pushBilletToStack(new Billet(AutoMove.ID));
        pushBilletToStack(new Billet(64));
        notifyGameThread();
    }

    @Override
    public List<Integer> getSubPacks(int x) {
        FlyAction from = new FlyAction();
        int packLocation = SearchTools.packLocation(gs, from, x, true);
        subPacks.clear();
        SearchTools.getSubPacks(gf.packs, from, packLocation, subPacks);
        return subPacks;
    }

    @Override
    public Collection<FlyAction> getTargetActions(int x) {
        long t = System.currentTimeMillis();
        targetActions.clear();
        PackList closedDeckList = PacksFactory.getColumnList(gs.packs);
        // куда перемещаем
        for (int i = 0; i < 28; i++) {
            if (!SearchTools.hasAccess(closedDeckList, i))
                continue;
            if (closedDeckList.get(i, 0) != -1) {
                FlyAction to = new FlyAction(i, 0, i, 0, 6, 6);
                targetActions.add(to);
            }
        }

        closedDeckList = PacksFactory.getOpenDeckList(gs.packs);
        if (closedDeckList.get(0, 0) != -1) {
            int i = closedDeckList.getPackCount() - 1;
            FlyAction to = new FlyAction(0, i, 0, i, 8, 8);
            targetActions.add(to);
        }

        closedDeckList = PacksFactory.getHomeList(gs.packs);
        int i = closedDeckList.get(0, 0) != -1 ? closedDeckList.getPackCount() - 1 : -1;
        FlyAction to = new FlyAction(0, i, 0, i, 5, 5);
        targetActions.add(to);
        return targetActions;
    }

    /**
     * Only pyramid cards (name 6) can be blocked: they are selectable when SearchTools.hasAccess
     * allows their column index. Cards anywhere else are always selectable.
     */
    public boolean hasSelectablePack(int x) {
        FlyAction from = new FlyAction();
        SearchTools.packLocation(gs, from, x, true);
        if (from.fromName == 6) {
            PackList packList = PacksFactory.getColumnList(gs.packs);
            return SearchTools.hasAccess(packList, from.fromX);
        }
        return true;
    }

    @Override
    public int getPack(int name, int index, int fromX) {
        PackList packList = PacksFactory.getPackList(gs.packs, name, fromX);
        return packList == null ? -1 : packList.get(index);
    }

    @Override
    protected String gameOptionsToString() {
        return "level [" + String.valueOf(mGameConfig.getDifficulty()) + "]";
    }

    public int getStatisticId() {
        return gs.referee.currentStatsId;
    }

    @Override
    public void move(List<FlyAction> moveActions, boolean faster) {
        doLockUi();
        boolean autoMove = mGameConfig.isAutoMove();
        Move move = new Move();
        move.zOrdering = 3;
        move.moveActions = new ArrayList<>(moveActions);
        move.currentStatus = gs.referee.createStatus();
        gs.referee.move(moveActions, 1);
        move.futureStatus = gs.referee.createStatus();
        gs.moveLog.add(move);
        pushBilletToStack(new Billet(PhaseMoveImp.ID).put(0, move));
        if (autoMove)
            pushBilletToStack(new Billet(AutoMove.ID));
        pushBilletToStack(new Billet(64));
        notifyGameThread();
    }

    @Override
    public void createActionsToMove(int selName, int selX, List<FlyAction> moveActions) {
        long t = System.currentTimeMillis();
        if (!hasOnUiMove())
            return;
        FlyAction from = new FlyAction();
        SearchTools.packLocation(gs, from, selName, true);
        if (SearchTools.searchToPackLocation(gs, selName, selX, targetActions, from) == -1)
            return;

        SearchTools.getFromPacks(gf.packs, from, moveActions);
        if (moveActions.size() > 0)
            SearchTools.getToPacks(gf.packs, from, moveActions);
    }

    @Override
    public void onStartGameThread() {
        super.onStartGameThread();
        mAc.getActivity().runOnUiThread(() -> {
            if (mTimer != null)
                mTimer.cancel();
            mTimer = new Timer(Long.MAX_VALUE, 1000);
            mTimer.start();
        });
    }

    @Override
    public void cancelGameThread() {
        if (mTimer != null)
            mTimer.cancel();
        super.cancelGameThread();
    }

    @Override
    public void onFinallyGameThread() {
        if (mTimer != null)
            mTimer.cancel();
        super.onFinallyGameThread();
    }

    /**
     * Clears pending billets and the undo history before recording the win, so no queued phase or
     * undo can act on a finished game. Statistics are marked as done so Prepare will not count
     * this game again as a loss. A score of 0 or flag 3 reports -1 to checkForAccomplishments.
     */
    private void initGameOver() {
        doLockUi();
        gs.billetStack.clear();
        gs.moveLog.removeAllMoves();

        int statisticId = getStatisticId();
        GameStatistics statistics = mAc.getStatistics(statisticId);
        int curTotalScore = calculateStatistic(statistics, statisticId);
        gs.setCalculateStatistic(false);
        onFinishGame();
        checkForAccomplishments(statisticId, curTotalScore == 0 || gs.flags.get(3) ? -1 : curTotalScore);
        mAc.gameOver(statistics, statisticId);
    }

    /**
     * Records a win and returns the total score. Under statistic id 0 a time above 29 earns a
     * bonus of 700000 / time, so 100 s gives 7000, added to the score. A profit run restarts at 1
     * after a stored loss and otherwise grows by 1. recordValue keeps the larger of the stored
     * pair and (score, now).
     */
    private int calculateStatistic(GameStatistics statistics, int statisticId) {
        gs.referee.startTimer = false;
        int curTime = gs.referee.time;
        IStore.IEditor editor = statistics.edit();
        int curBonus = 0;
        if (statisticId == 0) {
            if (curTime > 29) {
                curBonus = 700000 / curTime;
                if (curBonus < 0)
                    curBonus = 0;
                editor.putLong("bonus", curBonus, IStore.Companion.getJsonCollectionIsUid());
            }
        }
        editor.putLong("currentScore", gs.referee.getScore(), IStore.Companion.getJsonCollectionIsUid());
        int curTotalScore = gs.referee.getScore() + curBonus;
        editor.addLong("totalGame", 1, IStore.Companion.getJsonCollectionIsUid());
        editor.addLong("winning", 1, IStore.Companion.getJsonCollectionIsUid());
        if (statistics.getLong("totalGame", IStore.Companion.getJsonCollectionIsUid()) != 0
                && statistics.getBoolean("lastResult", IStore.Companion.getJsonCollectionIsUid()) == false)
            editor.putLong("profit", 1, IStore.Companion.getJsonCollectionIsUid());
        else
            editor.addLong("profit", 1, IStore.Companion.getJsonCollectionIsUid());
        editor.putBoolean("lastResult", true, IStore.Companion.getJsonCollectionIsUid());
        long recordValue[] = new long[]{curTotalScore, System.currentTimeMillis()};
        editor.putLong("totalScore", curTotalScore, IStore.Companion.getJsonCollectionIsUid())
                .maxLongArray("recordValue", recordValue, IStore.Companion.getJsonCollectionIsUid());
        editor.putLong("currentTime", curTime, IStore.Companion.getJsonCollectionIsUid())
                .apply();
        return curTotalScore;
    }

    /**
     * Plays every automatic move found on the packs copy. Each action becomes its own logged Move
     * so undo steps back one card at a time.
     */
    private final class AutoMove extends Phase {

        static final int ID = 75;

        @Override
        public int getId() {
            return ID;
        }

        @Override
        public void run() {
            List<FlyAction> moveActions = new ArrayList<>();
            System.arraycopy(gs.packs, 0, mClonePacks, 0, mClonePacks.length);
            SearchTools.createAutoActions(mClonePacks, moveActions);
            if (moveActions.size() == 0)
                return;
            for (int i = 0; i < moveActions.size(); i++) {
                ArrayList<FlyAction> list = new ArrayList<>(1);
                list.add(moveActions.get(i));
                Move move = new Move();
                move.moveActions = list;
                move.currentStatus = gs.referee.createStatus();
                gs.referee.move(list, 1);
                move.futureStatus = gs.referee.createStatus();
                gf.moveLog.add(move);
                PhaseMoveImp phaseMoveImp = new PhaseMoveImp(move);
                // Runs synchronously with skip set, so the game-over check still runs but the
                // no-moves prompt is not raised in the middle of an auto-move pass.
                phaseMoveImp.faster = true;
                phaseMoveImp.skip = true;
                phaseMoveImp.run();
            }
        }
    }

    private final class Undo extends Phase {
        static final int ID = 71;

        @Override
        public int getId() {
            return ID;
        }

        /**
         * Restores the referee to the status saved before the move, then animates the reverse of
         * that move. A null previous move means there is nothing to undo.
         */
        @Override
        public void run() {
            Move root = gs.moveLog.getPrevMove();
            if (root == null)
                return;
            Move undoMove = root.createReverse();
            gs.referee.copyFrom((Status) root.currentStatus);
            PhaseMove phaseMove = new PhaseMoveImp(undoMove);
            phaseMove.run();
        }
    }

    private final class Redo extends Phase {
        static final int ID = 72;

        @Override
        public int getId() {
            return ID;
        }

        /**
         * Restores the referee to the status saved after the move and replays the move forward. It
         * stops when the log has no next move.
         */
        @Override
        public void run() {
            Move root = gs.moveLog.getNextMove();
            if (root == null)
                return;
            gs.referee.copyFrom((Status) root.futureStatus);
            PhaseMove phaseMove = new PhaseMoveImp(root);
            phaseMove.run();
        }
    }

    private final class RefreshCardCont extends Phase {
        static final int ID = 70;

        @Override
        public int getId() {
            return ID;
        }

        /**
         * Rebuilds the whole screen from the current fields: time, score, undo and redo buttons,
         * cards, deal button and any open dialog. It re-derives the timer pause only while a game
         * is in progress.
         */
        @Override
        public void run() {
            validateLockUi();
            mAc.initTimeScore(mGameConfig.isCountTime(), mGameConfig.getDifficulty() != 0, mGameConfig.getDifficulty());
            mAc.setScreenInfoOnUiThread(gs.referee.time, gs.referee.getScore());
            mAc.setEnableUndoRedo(gs.moveLog.isUndo(), gs.moveLog.isRedo());

            AnimateAction aa = new AnimateAction(PyramidGameManager.this);
            mAc.fillCardCont(gs, aa);
            aa.pause();

            mAc.setEnableDealCross(!gs.referee.isAvailableViewDeck(1));

            if (isGameInProgress())
                gs.referee.pauseTimer = !mHasWindowFocus || mHasMenuOpen;
            mAc.showGameDialog(gs.gameDialog);
        }
    }

    private final class DrawDeck extends Phase {

        @Override
        public int getId() {
            return DRAW_DECK_FID;
        }

        /**
         * Needs viewing option 1 to be available. When the click yields no draw actions, it logs
         * the actions from getOpenDeckActions as a reversed Move that starts with a delay of 40,
         * or does nothing if there are none.
         */
        @Override
        public void run() {
            if (!gs.referee.isAvailableViewDeck(1))
                return;
            List<FlyAction> moveActions = new ArrayList<>();
            SearchTools.getResponseToClick(gs.packs, moveActions);
            if (moveActions.size() == 0) {
                List<FlyAction> list = new ArrayList<>();
                SearchTools.getOpenDeckActions(gs.packs, list);
                if (list.size() == 0)
                    return;
                Move move = new Move();
                move.reverse = true;
                move.startOffset = 40;
                move.moveActions = list;
                move.currentStatus = gs.referee.createStatus();
                gs.referee.move(list, 1);
                move.futureStatus = gs.referee.createStatus();
                gs.moveLog.add(move);
                new PhaseMoveImp(move).run();
                return;
            }


            Move move = new Move();
            move.moveActions = moveActions;
            // If this draw takes as many cards as the closed deck holds, for example 3 actions
            // with 3 cards left, the referee records a deck pass with onViewDeck and the deal
            // button is refreshed. Otherwise it is an ordinary onDrawDeck. Both cases save status
            // before and after for undo.
            PackList closedDeckList = PacksFactory.getClosedDeckList(gs.packs);
            if (closedDeckList.getPackCount() - moveActions.size() <= 0) {
                move.currentStatus = gs.referee.createStatus();
                gs.referee.onViewDeck();
                move.futureStatus = gs.referee.createStatus();
                mAc.setEnableDealCross(!gs.referee.isAvailableViewDeck(1));
            } else {
                move.currentStatus = gs.referee.createStatus();
                gs.referee.onDrawDeck();
                move.futureStatus = gs.referee.createStatus();
            }
            move.zOrdering = 3;
            gs.moveLog.add(move);
            new PhaseMoveImp(move).run();
        }
    }

    private final class PhaseMoveImp extends PhaseMove {
        static final int ID = 73;
        boolean skip = false;

        PhaseMoveImp(Move moveRoot) {
            super(moveRoot);
        }

        /**
         * Animates the move, then counts it and checks whether the game is over. A composite move
         * with id 1 is replayed sub-move by sub-move. A sub-move whose first action starts and
         * ends in the same place is relocated in mode 1 with the other sound.
         */
        @Override
        public void run() {
            mAc.setScreenInfoOnUiThread(gs.referee.time, gs.referee.getScore());
            mAc.setEnableUndoRedo(gs.moveLog.isUndo(), gs.moveLog.isRedo());

            switch (moveRoot.getId()) {
                default:
                    relocatePack(moveRoot, 0, mGameConfig.getAnimationMove(), faster, R.raw.put_card_flip);
                    break;
                case 1:
                    MoveLog root = (MoveLog) moveRoot;
                    for (int i = 0; i < root.size(); i++) {
                        Move move = root.getMoveAt(i);
                        boolean withoutAnimation = false;
                        FlyAction action = move.moveActions.get(0);
                        if (action.fromName == action.toName && action.fromX == action.toX)
                            withoutAnimation = true;
                        int sound = withoutAnimation ? R.raw.get_card_flip : R.raw.put_card_flip;
                        relocatePack(
                                move,
                                withoutAnimation ? 1 : 0,
                                mGameConfig.getAnimationMove(),
                                faster,
                                sound);
                    }
            }


            gs.moveCount++;

            // The game is won once the first slot of the first column list is -1. initGameOver
            // then takes over and the no-moves check is skipped.
            if (PacksFactory.getColumnList(gs.packs, 0).get(0) == -1) {
                initGameOver();
                return;
            }

            // Asks the UI about the lack of moves at most once, guarded by mHasMovesRequest.
            // Auto-move steps are excluded.
            if (!skip && !gs.mHasMovesRequest &&
                    !SearchTools.hasMoves(gs.packs, gs.referee.getReturnDeckCount())) {
                gs.mHasMovesRequest = true;
                mAc.requestHasMoves();
            }
        }
    }

    /**
     * Runs for Long.MAX_VALUE with a one-second interval, so in practice it only stops when
     * cancelled.
     */
    private final class Timer extends CountDownTimer {

        Timer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Referee referee = gs.referee;
            // Time advances only when the referee exists, has started, is not paused, the game is
            // in progress and time counting is enabled.
            if (referee == null || !referee.startTimer || !PyramidGameManager.this.isGameInProgress()
                    || referee.pauseTimer || !mGameConfig.isCountTime())
                return;
            referee.onTick();
            mAc.setScreenInfoOnUiThread(gs.referee.time, gs.referee.getScore());
        }

        @Override
        public void onFinish() {
        }
    }

    private final class Dealing extends Phase {
        static final int ID = 69;
        static final int MODE = 20;

        int mode;

        private Dealing(int mode) {
            this.mode = mode;
        }

        @Override
        public int getId() {
            return ID;
        }

        /**
         * Resets all packs to -1 and puts cards 0 to 51 into the closed deck. It shuffles them
         * with the given mode, then deals the top 28 (closed-deck indices 51 down to 24) onto the
         * 28 pyramid slots, name 7 to name 6. Billet 64 is queued after the dealing animation.
         */
        @Override
        public void run() {
            fillBlanks();
            Arrays.fill(gf.packs, -1);
            PacksFactory.release();

            PackList closedDeckList = PacksFactory.getClosedDeckList(gf.packs);
            for (int i = 0; i < 52; i++)
                closedDeckList.set(i, Pack.setAttr(i, 4096, true));
            shuffle(mode, closedDeckList);

            AnimateAction aa = new AnimateAction(PyramidGameManager.this);
            mAc.fillCardCont(gf, aa);
            aa.pause();
            Move move = new Move();
            move.moveActions = new ArrayList<>();
            move.startOffset = 80;
            move.zOrdering = 0;
            for (int i = 51, j = 0; j < 28; i--, j++) {
                FlyAction from = new FlyAction(0, i, j, 0, 7, 6);
                move.moveActions.add(from);
            }
            relocatePack(move, 0, mGameConfig.getAnimationDealing(), false, R.raw.put_card_flip);
            pushBilletToStack(new Billet(64));
        }

        /**
         * Blank ids continue after the 52 cards. With n column blanks, those get 52 to 51+n, and
         * home, closed deck and open deck get the next three ids.
         */
        void fillBlanks() {
            int cardId = 52;
            for (int i = 0; i < gs.columnBlanks.length; i++, cardId++)
                gs.columnBlanks[i] = Pack.setAttr(cardId, 4096, false);
            gs.homeBlank = Pack.setAttr(cardId++, 4096, true);
            gs.closedDeckBlank = Pack.setAttr(cardId++, 4096, true);
            gs.openDeckBlank = Pack.setAttr(cardId, 4096, true);
        }
    }

    private final class Prepare extends Phase {
        static final int ID = 68;

        int mode;

        private Prepare(int mode) {
            this.mode = mode;
        }

        @Override
        public int getId() {
            return ID;
        }

        /**
         * Records the unfinished previous game as a loss, unless the mode is DRAW_DECK_FID or the
         * statistics were already counted by initGameOver. It resets the fields, starts the game
         * and queues Dealing with the same mode.
         */
        @Override
        public void run() {
            if (gs.hasCalculateStatistic() && mode != DRAW_DECK_FID)
                calculateStatistic();

            gs.prepare(getController().getApp().isNetworkConnected(),
                    mGameConfig.getDifficulty(), mGameConfig.isCountTime());

            setGameInProgress(true);
            gs.setCalculateStatistic(true);

            // Mode 3 sets flag 3 and mode 0 clears it. Any other mode leaves the flag as it was.
            boolean special = mode == 3;
            if (special || mode == 0)
                gs.flags.set(3, special);

            mAc.initTimeScore(mGameConfig.isCountTime(), mGameConfig.getDifficulty() != 0, mGameConfig.getDifficulty());
            mAc.setScreenInfoOnUiThread(gs.referee.time, gs.referee.getScore());
            mAc.setEnableUndoRedo(gs.moveLog.isUndo(), gs.moveLog.isRedo());
            mAc.setEnableDealCross(!gs.referee.isAvailableViewDeck(1));
            pushBilletToStack(new Billet(Dealing.ID).put(Dealing.MODE, mode));
        }

        /**
         * Records a loss with the current score as totalScore. A loss run restarts at 1 after a
         * stored win and otherwise grows by 1. It is skipped when no referee exists yet.
         */
        private void calculateStatistic() {
            if (gs.referee == null)
                return;
            int statisticId = getStatisticId();
            GameStatistics statistics = mAc.getStatistics(statisticId);
            IStore.IEditor editor = statistics.edit();
            int curTotalScore = gs.referee.getScore();
            editor.addLong("totalGame", 1, IStore.Companion.getJsonCollectionIsUid())
                    .putLong("totalScore", curTotalScore, IStore.Companion.getJsonCollectionIsUid())
                    .maxLongArray("recordValue", new long[]{curTotalScore, System.currentTimeMillis()},
                            IStore.Companion.getJsonCollectionIsUid());
            if (statistics.getLong("totalGame", IStore.Companion.getJsonCollectionIsUid()) != 0
                    && statistics.getBoolean("lastResult", IStore.Companion.getJsonCollectionIsUid()))
                editor.putLong("loss", 1, IStore.Companion.getJsonCollectionIsUid());
            else
                editor.addLong("loss", 1, IStore.Companion.getJsonCollectionIsUid());
            editor.putBoolean("lastResult", false, IStore.Companion.getJsonCollectionIsUid()).apply();
        }
    }
}

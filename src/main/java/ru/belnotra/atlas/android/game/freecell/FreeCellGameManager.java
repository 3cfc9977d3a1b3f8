/*
 * Runs a FreeCell-style game (8 columns, 4 stores, 4 homes, 52 cards) on top of GameManager. UI
 * calls such as getTargetActions, createActionsToMove and move turn a card drag into a Move. move
 * then queues billets, which getPreloadedPhases or the preloaded phases turn into Phase objects
 * that run later. Prepare resets the GameSpace and queues Dealing; PMove animates each move,
 * updates score and move count, and detects the win. All phases share the GameSpace gs: its packs
 * array holds every card position and its moveLog is what Undo and Redo walk.
 */
package ru.belnotra.atlas.android.game.freecell;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.freecell.FreeCellController;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.firebase.firestore.IStore;
import ru.belnotra.atlas.android.game.AnimateAction;
import ru.belnotra.atlas.android.game.Billet;
import ru.belnotra.atlas.android.game.GameDialogList;
import ru.belnotra.atlas.android.game.GameFields;
import ru.belnotra.atlas.android.game.GameManager;
import ru.belnotra.atlas.android.game.Move;
import ru.belnotra.atlas.android.game.Phase;
import ru.belnotra.atlas.android.game.PhaseMove;
import ru.belnotra.atlas.android.game.spider.Status;
import ru.belnotra.atlas.android.statistics.GameStatistics;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

public final class FreeCellGameManager extends GameManager {
    @SuppressWarnings("unused")
    private static final String TAG = "FreeCellGameManager";

    /**
     * The same controller passed to super, kept with its FreeCellController type for the
     * game-specific calls.
     */
    private FreeCellController mGc;
    /**
     * super.gf viewed as a GameSpace; the cast needs whatever GameFields the base class holds to
     * be a GameSpace, as createGameFields returns.
     */
    private GameSpace gs;

    private GameConfig_v3 mGameConfig;

    /**
     * Scratch copy of gs.packs, sized like the 276-entry array from GameSpace.createPacks, so
     * AutoMove and getAllMy can search without touching the live layout.
     */
    private int[] mClonePacks = new int[276];
    /**
     * Illumination setting seen on the last PMove, so turning the option off still triggers one
     * refresh that clears the highlights.
     */
    private boolean mIsIllumination;

    public FreeCellGameManager(@NonNull final FreeCellController fcc,
                               @Nullable final GameFields gf) {
        super(fcc, gf);
        mGc = fcc;
        gs = (GameSpace) super.gf;
        mGameConfig = fcc.getGameConfig();
        // Phases that need no billet payload are registered once here; phases that need billet
        // data are built per billet in getPreloadedPhases.
        putPreloadedPhases(new AutoMove());
        putPreloadedPhases(new Undo());
        putPreloadedPhases(new Redo());
        putPreloadedPhases(new RefreshCardCont());
    }

    @Override
    protected GameFields createGameFields(final GameController gc) {
        final GameSpace result = new GameSpace();
        result.prepare(gc.getController().getApp().isNetworkConnected());
        return result;
    }

    @Override
    public Phase getPreloadedPhases(final Billet poll) {
        final Phase phase;
        switch (poll.phaseId) {
            case 69:
                phase = new Dealing(poll.getInt(20));
                break;
            case 68:
                phase = new Prepare(poll.getInt(20));
                break;
            case 73:
                phase = new PMove((Move) poll.get(0));
                break;
            case 76:
                phase = new AutoMoveAll((List) poll.get(10));
                break;
            default:
                phase = super.getPreloadedPhases(poll);
        }
        return phase;
    }

    @Override
    public List<Integer> getSubPacks(final int packNumber) {
        final FlyAction action = new FlyAction();
        SearchTools.packLocation(gs, action, packNumber, true);
        subPacks.clear();
        SearchTools.getSubPacks(super.gf.packs, action, packNumber, subPacks);
        return subPacks;
    }

    @Override
    public void createActionsToMove(final int fromPack,
                                    final int toCell,
                                    final List<FlyAction> actions) {
        if (!hasOnUiMove()) {
            return;
        }
        FlyAction action = new FlyAction();
        SearchTools.packLocation(gs, action, fromPack, true);
        int packPos = SearchTools.searchToPackLocation(gs, fromPack, toCell, targetActions, action);
        if (packPos == -1) {
            return;
        }
        SearchTools.getFromPacks(gf.packs, action, actions);
        if (actions.size() > 0) {
            SearchTools.getToPacks(gf.packs, action, actions);
        }
    }

    public void createDisableCardNDecks(final boolean showIllegalDecks,
                                        final Map<Integer, List<Integer>> cache) {
        final int[] packs = gs.packs;
        final int packCount = 8;
        for (int i = 0; i < packCount; i++) {
            List<Integer> disableDecks = cache.get(i);
            if (disableDecks == null) {
                disableDecks = new ArrayList<>();
                cache.put(i, disableDecks);
            } else {
                disableDecks.clear();
            }
            if (showIllegalDecks) {
                SearchTools.getSubColumnsCardNDeck(packs, i, disableDecks);
            }
        }
    }

    @Override
    public Collection<FlyAction> getTargetActions(final int fromPack) {
        targetActions.clear();
        //locate Column
        PackList columns = PacksFactory.getColumnList(gs.packs);
        int columnCount = 8;
        for (int i = 0; i < columnCount; i++) {
            int packPosition = columns.get(i, 0) == -1
                    ? -1
                    : columns.getPackCount() - 1;
            FlyAction action =
                    new FlyAction(i, packPosition, i, packPosition, 6, 6);
            targetActions.add(action);
        }
        //locate Store
        PackList stores = PacksFactory.getStoreList(gs.packs);
        int storeCount = 4;
        for (int i = 0; i < storeCount; i++) {
            // Only stores whose slot 0 reads -1 become drop targets.
            if (stores.get(i, 0) == -1) {
                FlyAction action =
                        new FlyAction(i, -1, i, -1, 4, 4);
                targetActions.add(action);
            }
        }
        //locate Home
        PackList homes = PacksFactory.getHomeList(gs.packs);
        int homeCount = 4;
        for (int i = 0; i < homeCount; i++) {
            int packPosition = homes.get(i, 0) == -1
                    ? -1
                    : homes.getPackCount() - 1;
            FlyAction action =
                    new FlyAction(i, packPosition, i, packPosition, 5, 5);
            targetActions.add(action);
        }
        return targetActions;
    }

    /**
     * Blank placeholders are always selectable. A card located with fromName 6, the code
     * getTargetActions gives column targets, is selectable when getSubPacks finds a run under it;
     * any other card depends on attribute 8192.
     */
    public boolean hasSelectablePack(final int pack) {
        if (Pack.isBlank(pack)) {
            return true;
        }
        final FlyAction action = new FlyAction();
        SearchTools.packLocation(gs, action, pack, true);
        if (action.fromName == 6) {
            List<Integer> deck = getSubPacks(pack);
            return deck.size() > 0;
        }
        return Pack.isFlag(pack, 8192);
    }

    @Override
    public int getPack(final int fromPack,
                       final int fromPos,
                       final int subPos) {
        PackList packList = PacksFactory.getPackList(super.gf.packs, fromPack, subPos);
        return packList != null ? packList.get(fromPos) : -1;
    }

    @Override
    public void move(final java.util.List<FlyAction> moveActions, final boolean auto) {
        doLockUi();
        Move move = prepareMove(moveActions);
        pushBilletToStack(new Billet(73).put(0, move));
        if (mGameConfig.isAutoMove()) {
            pushBilletToStack(new Billet(75));
        }
        pushBilletToStack(new Billet(64));
        notifyGameThread();
    }

    /**
     * Appends the move to moveLog and snapshots the status before and after the score change, so
     * Undo restores currentStatus and Redo restores futureStatus. Example: at score 500 a move
     * whose first action has toName 5 (the home code) gives currentStatus 500 and futureStatus
     * 510; PMove then subtracts 1 and shows 509.
     */
    private Move prepareMove(final java.util.List<FlyAction> moveActions) {
        Move move = new Move();
        move.moveActions = new ArrayList<>(moveActions);
        gs.moveLog.add(move);
        move.currentStatus = gs.createStatus();
        switch (moveActions.get(0).toName) {
            case 5:
                gs.score += 10;
                break;
        }
        move.futureStatus = gs.createStatus();
        return move;
    }

    /**
     * 52 minus the cards counted in the home lists; zero or below ends the game in PMove and
     * AutoMoveAll.
     */
    private int calculateRemainsCards() {
        return 52 - PacksFactory.getHomeList(super.gf.packs, -1).getPackCount();
    }

    /**
     * Clears the billet stack and move log so no queued phase or undo runs after the win. The
     * accomplishment value is -1 when the score is 0 or flag 3 is set (the flag Prepare sets for
     * mode 3), and the score otherwise.
     */
    private void initGameOver() {
        doLockUi();
        gf.billetStack.clear();
        gs.moveLog.removeAllMoves();
        GameStatistics gameStatistics = mGc.getStatistics(0);
        int score = calculateStatistic(gameStatistics);
        gs.setCalculateStatistic(false);
        onFinishGame();
        checkForAccomplishments(0,
                score == 0 ? -1 : gs.flags.get(3) ? -1 : score);
        mGc.gameOver(gameStatistics.getStatisticsAsBundle());
    }

    /**
     * Records a win: score, move count as currentTime, a max record paired with the current time,
     * and game and win totals. "profit" is incremented when the stored lastResult is true and
     * otherwise reset to 1, so it counts consecutive wins. All edits go through one editor and are
     * applied together.
     */
    private int calculateStatistic(final GameStatistics gameStatistics) {
        int score = gs.score;

        IStore.IEditor editor = gameStatistics.edit();
        editor.putLong("currentScore",
                        score,
                        IStore.Companion.getJsonCollectionIsUid())
                .putLong("totalScore",
                        score,
                        IStore.Companion.getJsonCollectionIsUid())
                .putLong("currentTime",
                        gs.moveCount,
                        IStore.Companion.getJsonCollectionIsUid())
                .maxLongArray("recordValue",
                        new long[]{score, System.currentTimeMillis()},
                        IStore.Companion.getJsonCollectionIsUid())
                .addLong("totalGame",
                        1,
                        IStore.Companion.getJsonCollectionIsUid())
                .addLong("winning",
                        1,
                        IStore.Companion.getJsonCollectionIsUid());
        if (gameStatistics.getLong("totalGame", IStore.Companion.getJsonCollectionIsUid()) == 0) {
            editor.addLong("profit", 1, IStore.Companion.getJsonCollectionIsUid());
        } else {
            if (gameStatistics.getBoolean("lastResult", IStore.Companion.getJsonCollectionIsUid())) {
                editor.addLong("profit", 1, IStore.Companion.getJsonCollectionIsUid());
            } else {
                editor.putLong("profit", 1, IStore.Companion.getJsonCollectionIsUid());
            }

            editor.putBoolean("lastResult", true, IStore.Companion.getJsonCollectionIsUid());
        }
        editor.apply();
        return score;
    }

    private final class Prepare extends Phase {
        int mode;

        private Prepare(final int mode) {
            this.mode = mode;
        }

        @Override
        public int getId() {
            return 68;
        }

        @Override
        public void run() {
            // A game still flagged for statistics is counted as a loss before the state is reset,
            // except in mode 2.
            if (gs.hasCalculateStatistic() && mode != 2) {
                calculateStatistic();
            }
            // Resets the layout and sets the score to 500 before dealing; setting the statistics
            // flag makes the next reset or win record this game.
            gs.prepare(getController().getApp().isNetworkConnected());
            setGameInProgress(true);
            gs.setCalculateStatistic(true);
            boolean redeal = mode == 3;
            // Flag 3 becomes true for mode 3 and false for mode 0; any other mode keeps its old
            // value.
            if (redeal || mode == 0) {
                gs.flags.set(3, redeal);
            }
            mGc.setEnableUndoRedo(gf.moveLog.isUndo(), gf.moveLog.isRedo());
            mGc.setScore(gs.score);
            mGc.setCountMove(gs.moveCount);
            pushBilletToStack(new Billet(69).put(20, mode));
        }

        /**
         * Loss counterpart of the win statistics: it adds a game, extends "loss" after a loss,
         * resets it to 1 after a win, then stores lastResult false.
         */
        private void calculateStatistic() {
            GameStatistics gameStatistics = mGc.getStatistics(0);
            IStore.IEditor editor = gameStatistics.edit();
            editor.addLong("totalGame",
                    1,
                    IStore.Companion.getJsonCollectionIsUid());
            long aLong = gameStatistics.getLong("totalGame", IStore.Companion.getJsonCollectionIsUid());
            if (aLong == 0) {
                editor.addLong("loss", 1,
                        IStore.Companion.getJsonCollectionIsUid());
            } else {
                if (gameStatistics.getBoolean("lastResult", IStore.Companion.getJsonCollectionIsUid())) {
                    editor.putLong("loss", 1,
                            IStore.Companion.getJsonCollectionIsUid());
                } else {
                    editor.addLong("loss", 1,
                            IStore.Companion.getJsonCollectionIsUid());
                }
                editor.putBoolean("lastResult", false,
                        IStore.Companion.getJsonCollectionIsUid());
            }
            editor.apply();
        }
    }

    private final class Dealing extends Phase {
        int mode;

        public Dealing(final int mode) {
            this.mode = mode;
        }

        @Override
        public int getId() {
            return 69;
        }

        @Override
        public void run() {
            // Blank ids are assigned first; then every pack slot is wiped to -1 and
            // PacksFactory.release() runs before fresh lists are taken from it.
            fillBlanks();
            Arrays.fill(gf.packs, -1);
            PacksFactory.release();
            PackList deck = PacksFactory.getDeckList(gf.packs);
            int count = 52;
            // Cards get ids 0..51, each with attribute 4096 set.
            for (int i = 0; i < count; i++) {
                deck.set(i, Pack.setAttr(i, 4096, true));
            }
            shuffle(mode, deck);
            AnimateAction animateAction = new AnimateAction(FreeCellGameManager.this);
            mGc.fillCardCont(gf, animateAction);
            animateAction.pause();
            Move move = new Move();
            move.moveActions = new ArrayList<>();
            move.startOffset = 80;
            int delta = 0;
            int j = 0;
            // Card i leaves deck slot i for target j = i mod 8. Since 52 = 6 * 8 + 4, targets 0 to
            // 3 receive 7 cards and targets 4 to 7 receive 6.
            for (int i = 0; i < count; i++) {
                FlyAction action =
                        new FlyAction(0, i, j, -1, 2, 6);
                move.moveActions.add(action);
                if (++j >= 8) {
                    j = 0;
                }
            }
            relocatePack(move,
                    delta,
                    mGameConfig.getAnimationDealing(),
                    false,
                    R.raw.put_card_flip);
            if (mGameConfig.isIlluminationMoves()) {
                mGc.refreshCardIllumination(true);
            }
            pushBilletToStack(new Billet(64));
        }

        /**
         * Example of the numbering: stores and homes interleave (store[0]=52, home[0]=53, up to
         * home[3]=59), then columns take 60..67. The first loop indexes homeBlanks by
         * storeBlanks.length, so both arrays must have the same length, which is 4 after
         * GameSpace.prepare.
         */
        void fillBlanks() {
            // blank cards are numbered right after the 52 deck cards
            int t = 52;
            for (int i = 0, length = gs.storeBlanks.length; i < length; i++) {
                gs.storeBlanks[i] = Pack.setAttr(t++, 12288, true);
                gs.homeBlanks[i] = Pack.setAttr(t++, 12288, true);
            }
            for (int i = 0, length = gs.columnBlanks.length; i < length; i++) {
                gs.columnBlanks[i] = Pack.setAttr(t++, 12288, true);
            }
        }
    }

    private final class AutoMoveAll extends Phase {
        List<FlyAction> actions;

        public AutoMoveAll(final List<FlyAction> actions) {
            this.actions = actions;
        }

        @Override
        public int getId() {
            return 76;
        }

        /**
         * Animates the whole list as one move, then scores each card +10 for reaching home and -1
         * for the move: 5 cards add 45 points and 5 moves. Remaining cards are counted after the
         * relocation. At 0 the game ends; otherwise the move log is cleared, so these moves cannot
         * be undone.
         */
        @Override
        public void run() {
            Move move = new Move();
            move.startOffset = 80;
            move.moveActions = actions;
            relocatePack(move, 0, mGameConfig.getAnimationMove(), false, R.raw.put_card_flip);
            int remainsCards = calculateRemainsCards();
            int cardCount = actions.size();
            gs.score += cardCount * 10;
            gs.score -= cardCount;
            mGc.setScore(gs.score);
            gs.moveCount += cardCount;
            mGc.setCountMove(gs.moveCount);
            if (remainsCards <= 0) {
                initGameOver();
            } else {
                gs.moveLog.removeAllMoves();
                mGc.setEnableUndoRedo(gf.moveLog.isUndo(), gf.moveLog.isRedo());
            }
        }
    }

    private final class AutoMove extends Phase {
        @Override
        public int getId() {
            return 75;
        }

        /**
         * Searches the copied layout for cards that can go home. Each action found becomes its own
         * logged move, run at once with faster animation instead of being queued; when none is
         * found nothing changes.
         */
        @Override
        public void run() {
            List<FlyAction> actions = new ArrayList<>();
            List<PackList> list = new ArrayList<>();
            System.arraycopy(gs.packs, 0, mClonePacks, 0, mClonePacks.length);
            list.add(PacksFactory.getColumnList(mClonePacks));
            list.add(PacksFactory.getStoreList(mClonePacks));
            ru.belnotra.atlas.android.game.solitaire.SearchTools.createAutoActions(list,
                    PacksFactory.getHomeList(mClonePacks), actions);
            if (actions.size() == 0) {
                return;
            }
            for (FlyAction action : actions) {
                List<FlyAction> list1 = new ArrayList<>(1);
                list1.add(action);
                Move move = prepareMove(list1);
                PMove pMove = new PMove(move);
                pMove.faster = true;
                pMove.run();
            }
        }
    }

    private final class PMove extends PhaseMove {
        public PMove(final Move move) {
            super(move);
        }

        @Override
        public void run() {
            // Undo and redo buttons are updated first, from the log as it stands.
            mGc.setEnableUndoRedo(gf.moveLog.isUndo(), gf.moveLog.isRedo());
            relocatePack(moveRoot.moveActions, 0, faster, R.raw.put_card_flip);
            // Refreshes when illumination is on, or was on for the last move, so the highlights
            // are cleared once after it is switched off.
            boolean isIllumination = mGameConfig.isIlluminationMoves();
            if (isIllumination || mIsIllumination) {
                mIsIllumination = isIllumination;
                mGc.refreshCardIllumination(isIllumination);
            }
            int currentCardCount = calculateRemainsCards();
            // Every move, undo and redo included, costs one point and adds one to the move count.
            mGc.setScore(--gs.score);
            mGc.setCountMove(++gs.moveCount);
            if (currentCardCount <= 0) {
                initGameOver();
                return;
            }
            // The finish offer appears at most once per game, since autoMoveRequest is reset only
            // by GameSpace.prepare, and only when auto-move is off. Dialog key -1 holds billet 76
            // with the actions, which getPreloadedPhases rebuilds as AutoMoveAll.
            if (!gs.autoMoveRequest && !mGameConfig.isAutoMove()) {
                List<FlyAction> actions = getAllMy();
                if (actions == null) {
                    return;
                }
                gs.autoMoveRequest = true;
                gs.gameDialog = new GameDialogList.DialogAutoMoveAll();
                putDialogBillet(-2, new Billet(64));
                putDialogBillet(-1, new Billet(76)
                        .put(10, actions));
                mGc.showGameDialog(gs.gameDialog);
            }
        }

        /**
         * Returns the auto actions only when they plus the cards already home make 52, so running
         * them would finish the game; otherwise null. Example: 40 cards home and 12 actions
         * returns the list, while 11 actions returns null.
         */
        List<FlyAction> getAllMy() {
            List<FlyAction> actions = new ArrayList<>();
            List<PackList> list = new ArrayList<>();
            System.arraycopy(gs.packs, 0, mClonePacks, 0, mClonePacks.length);
            list.add(PacksFactory.getColumnList(mClonePacks));
            list.add(PacksFactory.getStoreList(mClonePacks));
            ru.belnotra.atlas.android.game.solitaire.SearchTools.createAutoActions(list,
                    PacksFactory.getHomeList(mClonePacks), actions);
            int allCards = 52;
            PackList home = PacksFactory.getHomeList(gs.packs, -1);
            return actions.size() != 0 && actions.size() + home.getPackCount() == allCards
                    ? actions
                    : null;
        }
    }

    private final class Undo extends Phase {
        @Override
        public int getId() {
            return 71;
        }

        /**
         * Does nothing when there is no earlier move. Otherwise it restores the score from before
         * the move, then runs the reversed move inline through PMove, which also charges a point
         * and counts a move.
         */
        @Override
        public void run() {
            Move move = gs.moveLog.getPrevMove();
            if (move == null) {
                return;
            }
            Status status = (Status) move.currentStatus;
            gs.loadStatus(status);
            move = move.createReverse();
            new PMove(move).run();
        }
    }

    private final class Redo extends Phase {
        @Override
        public int getId() {
            return 72;
        }

        /**
         * Restores the score from after the move, then replays the move inline through PMove; no
         * next move means nothing happens.
         */
        @Override
        public void run() {
            Move move = gs.moveLog.getNextMove();
            if (move == null) {
                return;
            }
            Status status = (Status) move.futureStatus;
            gs.loadStatus(status);
            new PMove(move).run();
        }
    }

    private final class RefreshCardCont extends Phase {
        @Override
        public int getId() {
            return 70;
        }

        /**
         * Repaints the whole view from gs: checks the UI lock, then shows the counters, buttons,
         * cards, any pending dialog and illumination.
         */
        @Override
        public void run() {
            validateLockUi();
            mGc.setScore(gs.score);
            mGc.setCountMove(gs.moveCount);
            mGc.setEnableUndoRedo(gf.moveLog.isUndo(), gf.moveLog.isRedo());
            AnimateAction action = new AnimateAction(FreeCellGameManager.this);
            mGc.fillCardCont(gf, action);
            action.pause();
            mGc.showGameDialog(gs.gameDialog);
            if (mGameConfig.isIlluminationMoves()) {
                mGc.refreshCardIllumination(true);
            }
        }
    }
}

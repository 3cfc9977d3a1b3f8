/*
 * Runs a game of solitaire with seven columns, four home piles, a closed deck and an open deck, on
 * top of GameManager's billet and phase machinery. UI calls such as move and drawDeck lock the UI,
 * push numbered billets and wake the game thread, which turns each billet into a Phase, either
 * preloaded or built by getPreloadedPhases. Phases change gs.packs through gs.referee, record Move
 * or MoveLog entries for undo and redo, and animate through PhaseMoveImp, which also checks for
 * game over and may offer to finish the game automatically. Statistics are written on a win
 * (initGameOver), or as a loss when a new game replaces an unfinished one (Prepare), while a
 * once-a-second timer advances the referee unless it is paused.
 */
package ru.belnotra.atlas.android.game.solitaire;

import android.os.CountDownTimer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.solitaire.SolitaireController;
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
import ru.belnotra.atlas.android.game.MoveLog;
import ru.belnotra.atlas.android.game.Phase;
import ru.belnotra.atlas.android.game.PhaseMove;
import ru.belnotra.atlas.android.statistics.GameStatistics;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

public final class SolitaireGameManager extends GameManager {
	private static final String TAG = "SolitaireGameManager";
    /**
     * Scratch copy of gs.packs that AutoMove and getAllMy plan on, so auto-move search does not
     * touch the live layout; arraycopy copies 275 entries, so gs.packs must hold at least that
     * many.
     */
    private int [] mClonePacks = new int[275];
	private CountDownTimer mTimer;
	private SolitaireController mAc;	
	private GameSpace gs;
	private GameConfig_v3 mGameConfig;
	/**
	 * Phase id shared by the billet drawDeck pushes and by DrawDeck.getId, so the billet resolves
	 * to the preloaded DrawDeck phase.
	 */
	private static final int DRAW_DECK_FID = 3;
	/**
	 * The timer is paused when focus is lost or a menu is open; both callbacks and RefreshCardCont
	 * recompute the same expression from these two flags.
	 */
	private boolean mHasWindowFocus, mHasMenuOpen;

	public SolitaireGameManager(SolitaireController ac, GameFields gameFields) {
		super(ac, gameFields);
		mAc = ac;
		gs = (GameSpace) gf;
        mGameConfig = ac.getGameConfig();

		// Only phases needing no billet data are preloaded; phases that take a mode, a Move or an
		// action list are built per billet in getPreloadedPhases.
		putPreloadedPhases(new AutoMove());
		putPreloadedPhases(new Undo());
		putPreloadedPhases(new Redo());
		putPreloadedPhases(new RefreshCardCont());
		putPreloadedPhases(new DrawDeck());
	}
	
	@Override
    protected GameFields createGameFields(GameController gc) {
        GameConfig_v3 c = gc.getGameConfig();
        GameSpace gs = new GameSpace();
        // Configures the new GameSpace from network state and game options with the same arguments
        // Prepare uses when a new game starts.
        gs.prepare(gc.getController().getApp().isNetworkConnected(), c.getDifficulty(), c.isCountTime(), c.isScoreSaved());
        return gs;
    }

    @Override
    public void cancelGameThread() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.cancelGameThread();
    }
	
	@Override
	public Phase getPreloadedPhases(Billet p) {
		// Builds phases that need data from the billet: 68 Prepare and 69 Dealing take a mode from
		// slot 20, 73 takes a Move from slot 0, and 76 takes a FlyAction list from slot 10; any
		// other id falls back to the superclass.
		switch (p.phaseId) {
		case 68:
			return new Prepare(p.getInt(20));
		case 73:
			return new PhaseMoveImp((Move) p.get(0));
		case 69:
			return new Dealing(p.getInt(20));
		case 76:
			return new AutoMoveAll((List<FlyAction>) p.get(10));
		}
		return super.getPreloadedPhases(p);
	}
	
	public int getTakeCard() {
		// Number of cards turned per deck click, read as an int from config; it is passed to every
		// referee move and to the deck searches.
		return mGameConfig.getStringAsInt("config_key_draw");
	}

    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mHasWindowFocus = hasFocus;
        // The referee can be null here, so the pause flag is only updated once one exists.
        if (gs.referee != null)
		  gs.referee.pauseTimer = !mHasWindowFocus || mHasMenuOpen;
    }

    @Override
    public void onMenu(boolean open) {
        super.onMenu(open);
        mHasMenuOpen = open;
        if (gs.referee != null)
            gs.referee.pauseTimer = !mHasWindowFocus || mHasMenuOpen;
    }
	
	@Override
	public List<Integer> getSubPacks(int packId) {
		// subPacks is a shared field, so each call clears it and the returned list is overwritten
		// by the next call.
		subPacks.clear();
		FlyAction fa = new FlyAction();
		
		// packLocation fills fa with where the pack lies and returns its position, from which
		// getSubPacks collects the packs to drag along.
		int ord = SearchTools.packLocation(gs, fa, packId, true);
		SearchTools.getSubPacks(gf.packs, fa, ord, subPacks);
		return subPacks;
	}
	
	@Override
    public void createActionsToMove(int pack, int target, List<FlyAction> result) {
        if (!hasOnUiMove()) return;
		FlyAction source = new FlyAction();
		
		SearchTools.packLocation(gs, source, pack, true);
		// When the target is not reachable, result is left untouched and no move is produced.
		if (SearchTools.searchToPackLocation(gs, pack, target, targetActions, source) == -1) {
			return;
		}
		
		SearchTools.getFromPacks(gf.packs, source, result);
		// To-actions are appended only when from-actions were found, so result is either empty or
		// holds both halves.
		if (result.size() > 0) SearchTools.getToPacks(gf.packs, source, result);
	}
	
	public void drawDeck() {
		// When the referee reports the deck cannot be viewed, nothing is queued and the UI stays
		// unlocked.
		if (!gs.referee.isAvailableViewDeck(getTakeCard())) return;
        doLockUi();
		// Queues the same billet sequence as move(): the phase itself, the auto-move phase 75 when
		// enabled, then billet 64.
		pushBilletToStack(new Billet(DRAW_DECK_FID));
        if (mGameConfig.isAutoMove()) {
            // auto-move phase
            pushBilletToStack(new Billet(75));
        }
		pushBilletToStack(new Billet(64));
		notifyGameThread();
	}

    private boolean hasGameOver() {
        // The game is won when each of the four home piles has a card at index 12, that is 13
        // cards; the first pile missing it ends the scan.
        PackList homes = PacksFactory.getHomeList(gs.packs);
        boolean gameOver = true;
        for (int j = 0; j < 4; ++j) {
            if (homes.get(j, 12) == -1) {
                gameOver = false;
                break;
            }
        }
        return gameOver;
    }
	
	@Override
	public Collection<FlyAction> getTargetActions(int turn) {
		targetActions.clear();
		// Drop targets in this file use location code 6 for columns and 5 for homes; elsewhere 7
		// marks the closed deck and 8 the open deck.
		PackList cols = PacksFactory.getColumnList(gs.packs);
		
		for (int i = 0, size = 7; i < size; ++i) {
			// x is -1 for an empty column, otherwise getPackCount() - 1; the list ends with seven
			// column cells and then four home cells, and turn is not used.
			int x = cols.get(i, 0) == -1 ? -1 : cols.getPackCount() - 1;
            FlyAction cell = new FlyAction(i, x, i, x, 6, 6);
            targetActions.add(cell);
		}
		
		PackList homes = PacksFactory.getHomeList(gs.packs);
		for (int j = 0; j < 4; ++j) {
			int x = homes.get(j, 0) == -1 ? -1 : homes.getPackCount() - 1;
			
			FlyAction cell = new FlyAction(j, x, j, x, 5, 5);
			targetActions.add(cell);
		}
		
		return targetActions;
	}
	
	public boolean hasSelectablePack(int pack) {
        FlyAction action = new FlyAction();
        SearchTools.packLocation(gs, action, pack, true);
        // only the top card of the open deck can be selected
        if (action.fromName == 8)
            return PacksFactory.getOpenDeckList(gs.packs).getPackCount() - 1 == action.fromY;
		// Outside the open deck, only packs with flag 8192 can be selected; prepareMove treats a
		// column card without this flag as face down.
		return Pack.isFlag(pack, 8192);
	}
	
	@Override
	public int getPack(int where, int index, int role) {
		// An unknown location or role yields -1, the same value that marks an empty slot
		// elsewhere.
		PackList pl = PacksFactory.getPackList(gf.packs, where, role);
		if (pl == null) return -1;
		return pl.get(index);
	}
	
	@Override
	protected String gameOptionsToString() {
		// Difficulty and draw count are joined without a separator; for example difficulty 1 with
		// draw 3 gives "level [13]".
		return "level [" + String.valueOf(mGameConfig.getDifficulty())
                + String.valueOf(getTakeCard()) + "]";
	}
	
	@Override
	public void move(List<FlyAction> actions, boolean faster) {
		doLockUi();
		// prepareMove applies the move to the referee and logs it before the animation phase runs;
		// billet 73 carries the Move to PhaseMoveImp.
		Move move = prepareMove(actions);
        Billet b = new Billet(73).put(0, move);

        pushBilletToStack(b);
        if (mGameConfig.isAutoMove()) {
            pushBilletToStack(new Billet(75));
        }
        pushBilletToStack(new Billet(64));
        notifyGameThread();
    }
	
	public int getStatisticId() {
		// Selects the statistics record: calculateStatistic gives a time bonus only for id 0, and
		// Prepare tracks score extremes for id 2.
		return gs.referee.currentStatsId;
	}
	
	private Move prepareMove(List<FlyAction> moveActions) {
		// moveActions must not be empty, since its first action decides whether a column card is
		// uncovered.
		FlyAction first = moveActions.get(0);
		int x, colListSize;
		PackList cl;
		
		if (first.fromName == 6) {
			cl = PacksFactory.getColumnList(gs.packs, first.fromX);
			colListSize = cl.getPackCount();
			// Index of the card left on top after the move; moving 2 cards off a 5-card column
			// gives x = 5 - 2 - 1 = 2.
			x = colListSize - moveActions.size() - 1;
			
			// the card left on top of the column gets turned face up as part of the same move
			if (x > -1 && !Pack.isFlag(cl.get(x), 8192)) {
				// Both steps go into one MoveLog, so a single undo restores the status captured
				// before the move and a redo restores the status after the flip.
				MoveLog ml = new MoveLog();
				Move firstMove = new Move();
				firstMove.zOrdering = 3;
				firstMove.moveActions = new ArrayList<>(moveActions);
				ml.currentStatus = gs.referee.createStatus();
				gs.referee.move(moveActions, getTakeCard());
				ArrayList<FlyAction> fas = new ArrayList<>(1);
				// Source and target are the same cell, which PhaseMoveImp recognises as a flip and
				// animates with offset 1.
				fas.add(new FlyAction(first.fromX, x, first.fromX, x,
						6, 6));
				Move secondMove = new Move();
				secondMove.zOrdering = 3;
				secondMove.moveActions = fas;
				gs.referee.move(fas, getTakeCard());
				ml.futureStatus = gs.referee.createStatus();
				ml.add(firstMove);
				ml.add(secondMove);
				gs.moveLog.add(ml);
				return ml;
			}
		}
		// A plain move logs the referee status before and after the move so Undo and Redo can
		// restore it.
		Move m = new Move();
		m.zOrdering = 3;
		m.moveActions = new ArrayList<>(moveActions);
		m.currentStatus = gs.referee.createStatus();
		gs.referee.move(moveActions, getTakeCard());
		m.futureStatus = gs.referee.createStatus();
		gs.moveLog.add(m);
		return m;
	}

    @Override
    public void onStartGameThread() {
        super.onStartGameThread();
        mAc.getActivity().runOnUiThread(() -> {
            // Cancels any earlier timer so only one ticks; a Long.MAX_VALUE duration keeps it
            // ticking every 1000 ms until it is cancelled.
            if (mTimer != null) mTimer.cancel();
            if (mGameConfig.isCountTime()) {
                mTimer = new Timer(Long.MAX_VALUE, 1000);
                mTimer.start();
            }
        });
    }

    @Override
    public void onFinallyGameThread() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onFinallyGameThread();
    }

    private final class Timer extends CountDownTimer {
		
		Timer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
	
		@Override
		public void onTick(long millisUntilFinished) {
            Referee r = gs.referee;
			// Time advances only after the referee starts its timer, while a game is in progress
			// and the timer is not paused.
			if (r != null && r.startTimer && isGameInProgress()
					&& !(r.pauseTimer)) {
				r.onTick();
				mAc.setScreenInfoOnUiThread(r.time, r.getScore());
			}
		}
	
		@Override
		public void onFinish() {
			// nothing to do
		}
	}
	
	private void initGameOver() {
        doLockUi();
		// Pending billets and the undo history are dropped, so nothing queued runs after the win
		// and it cannot be undone.
		gf.billetStack.clear();
		gs.moveLog.removeAllMoves();
		int id = getStatisticId();
		GameStatistics gst = mAc.getStatistics(id);
		int scoreValue = calculateStatistic(gst, id);
		// Clearing this flag keeps Prepare from also recording the won game as a loss.
		gs.setCalculateStatistic(false);
		onFinishGame();
        // Accomplishments get -1 when the score is zero or flag 3 is set; Prepare sets flag 3 for
        // mode 3.
        checkForAccomplishments(id, scoreValue == 0 || gs.flags.get(3) ? -1 : scoreValue);
		mAc.gameOver(gst, id);
	}
	
	private int calculateStatistic(GameStatistics gst, int id) {
		int score = 0;
		gs.referee.startTimer = false;
		int time = gs.referee.time;
		// For difficulty 2, profit and loss keep the best and worst scores; otherwise profit
		// counts consecutive wins.
		boolean lose = mGameConfig.getDifficulty() == 2;
		IStore.IEditor te = gst.edit();
		
		// time bonus
		if (id == 0 && time > 29) {
			// The bonus applies only to record 0 after at least 30 seconds; for example 350
			// seconds gives 700000 / 350 = 2000 extra points.
			int b = 700000 / time;
			if (b < 0) b = 0;
			score = b;
			te.putLong("bonus", b, IStore.Companion.getJsonCollectionIsUid());
		}
		
		te.putLong("currentScore", gs.referee.getScore(), IStore.Companion.getJsonCollectionIsUid());
		score += gs.referee.getScore();
		te.addLong("totalGame", 1, IStore.Companion.getJsonCollectionIsUid());
		te.addLong("winning", 1, IStore.Companion.getJsonCollectionIsUid());
		
		if (lose) {
			if (score > 0)
				te.maxLong("profit", score, IStore.Companion.getJsonCollectionIsUid());
			else
                te.minLong("loss", score, IStore.Companion.getJsonCollectionIsUid());
		} else {
			// The win streak restarts at 1 when games exist and the last one was lost; otherwise
			// it is incremented.
			if (gst.getLong("totalGame", IStore.Companion.getJsonCollectionIsUid()) != 0
					&& !gst.getBoolean("lastResult", IStore.Companion.getJsonCollectionIsUid()))
				te.putLong("profit", 1, IStore.Companion.getJsonCollectionIsUid());
			else
				te.addLong("profit", 1, IStore.Companion.getJsonCollectionIsUid());

			te.putBoolean("lastResult", true, IStore.Companion.getJsonCollectionIsUid());
		}
		
		// recordValue keeps the larger of the stored and new pair of score and timestamp.
		te.putLong("totalScore", score, IStore.Companion.getJsonCollectionIsUid())
			.maxLongArray("recordValue", new long [] { score, System.currentTimeMillis() }, IStore.Companion.getJsonCollectionIsUid())
			.putLong("currentTime", time, IStore.Companion.getJsonCollectionIsUid())
			.apply();
		
		return score;
	}
	
	private final class PhaseMoveImp extends PhaseMove {
		/**
		 * AutoMove turns this off for each step and checks for game over once after its loop.
		 */
		boolean checkGameOver = true;
		
		PhaseMoveImp(Move move) {
			super(move);
		}

		@Override
		public void run() {
			mAc.setScreenInfoOnUiThread(gs.referee.time, gs.referee.getScore());
			mAc.setEnableUndoRedo(gs.moveLog.isUndo(), gs.moveLog.isRedo());
			
			// Id 1 marks a MoveLog; each sub-move is animated in turn with its own offset and
			// sound.
			if (moveRoot.getId() == 1) {
				MoveLog ml = (MoveLog) moveRoot;
				for (int i = 0; i < ml.size(); ++i) {
					Move m = ml.getMoveAt(i);
					FlyAction action = m.moveActions.get(0);
					// a move within the same pack is a card flip
					int offset = action.fromName == action.toName && action.fromX == action.toX ? 1 : 0;
                    int sound = offset == 0 ? R.raw.put_card_flip : R.raw.get_card_flip;

					relocatePack(m, offset, mGameConfig.getAnimationMove(),
							faster, sound);
				}
			} else {
				relocatePack(moveRoot, 0, mGameConfig.getAnimationMove(), faster, R.raw.put_card_flip);
			}
			// Counts every animated move, including undo and redo, which also run through this
			// phase.
			gs.moveCount++;
            if (checkGameOver && hasGameOver()) {
                initGameOver();
                return;
            }
            // The offer to finish automatically is skipped once it has been requested, or when
            // auto-move is already on.
            if (gs.autoMoveRequest || mGameConfig.isAutoMove()) return;
            List<FlyAction> actions = getAllMy();
			if (actions == null) return;
			gs.autoMoveRequest = true;
			gs.gameDialog = new GameDialogList.DialogAutoMoveAll();
			// The two dialog results map to billet 64 alone or to phase 76 carrying the planned
			// actions.
			putDialogBillet(-2, new Billet(64));
			putDialogBillet(-1, new Billet(76)
					.put(10, actions));
			mAc.showGameDialog(gs.gameDialog);
		}
		
		List<FlyAction> getAllMy() {
			// Finishing is offered only when the closed deck is empty and every card in every
			// column is face up.
			if (PacksFactory.getClosedDeckList(gs.packs).getPackCount() > 0)
				return null;
			
			PackList cl = PacksFactory.getColumnList(gs.packs);
			for (int j = 0; j < 7; ++j) {
				cl.setColumn(j);
				for (int i = 0; i < cl.size(); ++i) {
					if (cl.get(i) == -1)
						break;
					else
						if (!Pack.isFlag(cl.get(i), 8192)) return null;
				}
			}
			
			ArrayList<FlyAction> las = new ArrayList<>();
			ArrayList<PackList> srcs = new ArrayList<>();
            System.arraycopy(gs.packs, 0, mClonePacks, 0, mClonePacks.length);
            srcs.add(PacksFactory.getColumnList(mClonePacks));
            srcs.add(PacksFactory.getOpenDeckList(mClonePacks));
			SearchTools.createAutoActions(srcs,
                    PacksFactory.getHomeList(mClonePacks), las);
			
			PackList home = PacksFactory.getHomeList(gs.packs, -1);
			// The plan must complete the game: with 40 cards already home, exactly 12 planned
			// actions give 52.
			if (las.size() == 0 || las.size() + home.getPackCount() != 52)
				return null;
			
			return las;
		}
	}
	
	private final class AutoMoveAll extends Phase {
		List<FlyAction> las;
		
		AutoMoveAll(List<FlyAction> las) {
			this.las = las;
		}

		@Override
		public void run() {
			// All actions are animated as one move, then applied to the referee one at a time
			// through a one-element list.
			Move m = new Move();
			m.startOffset = 80;
			m.moveActions = las;
			relocatePack(m, 0, mGameConfig.getAnimationMove(), false, R.raw.put_card_flip);
			gs.moveCount += las.size();
			Referee back = gs.referee;
			ArrayList<FlyAction> fa = new ArrayList<>(1);
			int take = getTakeCard();
			
			for (FlyAction ca : las) {
				fa.clear();
				fa.add(ca);
				back.move(fa, take);
			}
			
			mAc.setScreenInfoOnUiThread(back.time, back.getScore());
			if (hasGameOver()) {
				initGameOver();
			} else {
				// These moves were never logged, so the earlier history no longer matches the
				// layout and is dropped.
				gs.moveLog.removeAllMoves();
				mAc.setEnableUndoRedo(gf.moveLog.isUndo(), gf.moveLog.isRedo());
			}
		}

		@Override
		public int getId() {
			return 76;
		}
	}
	
	private final class DrawDeck extends Phase {

		@Override
		public void run() {
			int draw = getTakeCard();
			
			if (!gs.referee.isAvailableViewDeck(draw)) return;
			
			ArrayList<FlyAction> atl = new ArrayList<>();
			// An empty response means the closed deck has no cards to turn, so the open deck is
			// flipped back as a reversed move; if it is empty too, nothing happens.
			SearchTools.getResponseToClick(gs.packs, draw, atl);
			Move m;
			
			if (atl.size() == 0) {
				atl = new ArrayList<>();
				SearchTools.getOpenDeckActions(gs.packs, atl);
				if (atl.size() == 0) return;
				m = new Move();
				m.reverse = true;
				m.startOffset = 40;
				m.moveActions = atl;
				m.currentStatus = gs.referee.createStatus();
				gs.referee.move(atl, draw);
				m.futureStatus = gs.referee.createStatus();
                gs.moveLog.add(m);
				new PhaseMoveImp(m).run();
				return;
			}
			
			m = new Move();
			m.moveActions = atl;
			// When this draw empties the closed deck, onViewDeck is recorded with snapshots before
			// and after, and the deal-cross state is refreshed.
			if (PacksFactory.getClosedDeckList(gs.packs).getPackCount()
					- atl.size() <= 0) {
				m.currentStatus = gs.referee.createStatus();
				gs.referee.onViewDeck();
				m.futureStatus = gs.referee.createStatus();
				mAc.setEnableDealCross(!gs.referee.isAvailableViewDeck(draw));
			} else {
				// Both snapshots are taken before onDrawDeck, so undo and redo restore the
				// pre-draw referee status.
				m.currentStatus = m.futureStatus = gs.referee.createStatus();
				gs.referee.onDrawDeck();
			}

            m.zOrdering = 3;
            gs.moveLog.add(m);
			new PhaseMoveImp(m).run();
		}

		@Override
		public int getId() {
			return DRAW_DECK_FID;
		}
	}
	
	private final class Dealing extends Phase {
		int mode;
		
		public Dealing(int newGame) {
			this.mode = newGame;
		}

		@Override
		public void run() {
			// Blanks are filled first, then every slot is cleared to -1 before card lists are
			// taken from the cleared array.
			fillBlanks();
			Arrays.fill(gf.packs, -1);
			PacksFactory.release();
			
			PackList cd = PacksFactory.getClosedDeckList(gf.packs);
			
			for (int i = 0; i < 52; ++i)
				cd.set(i, Pack.setAttr(i, 4096, true));
			
			shuffle(mode, cd);
			AnimateAction aa = new AnimateAction(SolitaireGameManager.this);
			mAc.fillCardCont(gf, aa);
			aa.pause();
			
			int [] togo = new int[7];
			Move m = new Move();
			m.moveActions = new ArrayList<>();
			m.startOffset = 80;
			int i = 51, j = 0;
			
			// deal round-robin until column j holds j + 1 cards, the last one face up
			while (togo[6] < 7) {
				if (togo[j] < j + 1) {
					FlyAction ca = new FlyAction(0, i--, j, -1,
							7, 6);
					ca.toFace = togo[j] == j ? 1
							: 2;
					m.moveActions.add(ca);
					togo[j]++;
				}
	
				if (++j >= 7) j = 0;
			}
			relocatePack(m, 0, mGameConfig.getAnimationDealing(), false, R.raw.put_card_flip);
			pushBilletToStack(new Billet(64));
		}
		
		void fillBlanks() {
			// Blank ids continue after the 52 card ids: home blanks, then column blanks, then the
			// closed-deck and open-deck blanks on the next two ids.
			int i = 52;
			
			for (int j = 0; j < gs.homeBlanks.length; ++j, ++i)
				gs.homeBlanks[j] = Pack.setAttr(i, 12288, true);
			
			for (int j = 0; j < gs.columnBlanks.length; ++j, ++i)
				gs.columnBlanks[j] = Pack.setAttr(i, 12288, true);
			
			gs.closedDeckBlank = Pack.setAttr(i, 4096, true);
			gs.openDeckBlank = Pack.setAttr(i + 1, 4096, false);
		}

		@Override
		public int getId() {
			return 69;
		}
	}
	
	private final class Undo extends Phase {

		@Override
		public void run() {
			// Plays the reverse of the previous move after restoring the referee status captured
			// before it; Redo restores the status captured after it.
			Move undo = gs.moveLog.getPrevMove();
			if (undo == null) return;
			Move m = undo.createReverse();
			gs.referee.copyFrom((Status) undo.currentStatus);
			new PhaseMoveImp(m).run();
		}

		@Override
		public int getId() {
			return 71;
		}
		
	}
	
	private final class Redo extends Phase {

		@Override
		public void run() {
			Move redo = gs.moveLog.getNextMove();
			if (redo == null) return;
			gs.referee.copyFrom((Status) redo.futureStatus);
			new PhaseMoveImp(redo).run();
		}

		@Override
		public int getId() {
			return 72;
		}
	}
	
	private final class RefreshCardCont extends Phase {

		@Override
		public void run() {
			// Rebuilds the whole screen from gs: time and score, buttons, every card, the timer
			// pause and any open dialog.
			validateLockUi();

            mAc.initTimeScore(mGameConfig.isCountTime(),
                    !(mGameConfig.getDifficulty() == 0),
                    mGameConfig.getDifficulty());
			mAc.setScreenInfoOnUiThread(gs.referee.time,
					gs.referee.getScore());
			mAc.setEnableUndoRedo(gs.moveLog.isUndo(), gs.moveLog.isRedo());
			AnimateAction aa = new AnimateAction(SolitaireGameManager.this);
			mAc.fillCardCont(gs, aa);
			aa.pause();
			mAc.setEnableDealCross(!gs.referee.isAvailableViewDeck(getTakeCard()));
			if (isGameInProgress()) {
				gs.referee.pauseTimer = !mHasWindowFocus || mHasMenuOpen;
			}
			mAc.showGameDialog(gs.gameDialog);
		}

		@Override
		public int getId() {
			return 70;
		}
	}
	
	private final class AutoMove extends Phase {

		@Override
		public void run() {
			List<FlyAction> atl = new ArrayList<>();
			ArrayList<PackList> providers = new ArrayList<>();
            // Plans on a copy, then applies each action through prepareMove so every step is
            // logged separately and can uncover a card.
            System.arraycopy(gs.packs, 0, mClonePacks, 0, mClonePacks.length);
            providers.add(PacksFactory.getColumnList(mClonePacks));
            providers.add(PacksFactory.getOpenDeckList(mClonePacks));
			SearchTools.createAutoActions(providers,
                    PacksFactory.getHomeList(mClonePacks), atl);
			if (atl.size() == 0) return;
			
			PhaseMoveImp pm;
			Move m;
			
			for (FlyAction fa : atl) {
				ArrayList<FlyAction> l = new ArrayList<>(1);
				l.add(fa);
				m = prepareMove(l);
				pm = new PhaseMoveImp(m);
				pm.faster = true;
				pm.checkGameOver = false;
				pm.run();
			}
			
			if (hasGameOver())
				initGameOver();
		}

		@Override
		public int getId() {
			return 75;
		}
	}
	
	private final class Prepare extends Phase {
		int mode;

		private Prepare(int mode) {
			this.mode = mode;
		}

		@Override
		public void run() {

            // An unfinished game whose statistics are still pending is recorded as lost, except in
            // mode 2.
            if (gs.hasCalculateStatistic() && mode != 2)
                calculateStatistic();

			gs.prepare(getController().getApp().isNetworkConnected(), mGameConfig.getDifficulty(),
                    mGameConfig.isCountTime(), mGameConfig.isScoreSaved());
            setGameInProgress(true);
			gs.setCalculateStatistic(true);
			
			boolean spec = mode == 3;
			
			// Flag 3 becomes true for mode 3, false for mode 0, and is left as it was for other
			// modes.
			if (spec || mode == 0)
				gs.flags.set(3, spec);

			mAc.initTimeScore(mGameConfig.isCountTime(), mGameConfig.getDifficulty() != 0,
                    mGameConfig.getDifficulty());
			mAc.setScreenInfoOnUiThread(gs.referee.time, gs.referee.getScore());
			mAc.setEnableUndoRedo(gs.moveLog.isUndo(), gs.moveLog.isRedo());
			mAc.setEnableDealCross(!gs.referee.isAvailableViewDeck(getTakeCard()));
			pushBilletToStack(new Billet(69).put(20, mode));
		}

		// records the unfinished previous game as a lost one
		private void calculateStatistic() {
            if (gs.referee == null) return;
            int id = getStatisticId();
            GameStatistics gst = mAc.getStatistics(id);
            IStore.IEditor te = gst.edit();
            int score = gs.referee.getScore();
            te.addLong("totalGame", 1, IStore.Companion.getJsonCollectionIsUid());
            te.putLong("totalScore", score, IStore.Companion.getJsonCollectionIsUid())
                    .maxLongArray("recordValue", new long [] { score, System.currentTimeMillis() }, IStore.Companion.getJsonCollectionIsUid());

            // Record 2 tracks the best and worst scores; the others count consecutive losses,
            // restarting at 1 after a win.
            if (id == 2) {
                if (score > 0)
                    te.maxLong("profit", score, IStore.Companion.getJsonCollectionIsUid());
                else
                    te.minLong("loss", score, IStore.Companion.getJsonCollectionIsUid());
            } else {
                if (gst.getLong("totalGame", IStore.Companion.getJsonCollectionIsUid()) != 0
                        && gst.getBoolean("lastResult", IStore.Companion.getJsonCollectionIsUid()))
                    te.putLong("loss", 1, IStore.Companion.getJsonCollectionIsUid());
                else
                    te.addLong("loss", 1, IStore.Companion.getJsonCollectionIsUid());

                te.putBoolean("lastResult", false, IStore.Companion.getJsonCollectionIsUid());
            }
            te.apply();
		}

		@Override
		public int getId() {
			return 68;
		}
	}

}

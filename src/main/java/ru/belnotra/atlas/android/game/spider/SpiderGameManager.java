/*
 * Runs a Spider-style game on the shared phase engine. User requests such as moves and deck draws
 * lock the UI and push billets onto a stack, then wake the game thread, which runs the matching
 * Phase objects. Those phases animate cards, update score and move count, and record each step in
 * gs.moveLog for undo and redo. Prepare records an unfinished game as a loss and queues Dealing,
 * which builds and shuffles 104 cards and deals 54 of them across ten columns. After every move,
 * PhaseMoveImp sends complete 13-card runs home, and once all eight home slots hold cards,
 * initGameOver records the win.
 */
package ru.belnotra.atlas.android.game.spider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.spider.SpiderController;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.aima.environment.UCard;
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
import ru.belnotra.atlas.android.statistics.GameStatistics;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

public final class SpiderGameManager extends GameManager
{
	private static final String TAG = "SpiderGameManager";

	public static final int DRAW_DECK_FID = 1;
	public static final int WRONG_MOVE1_ID = 1;

	/**
	 * The same object as the base field gf, typed as GameSpace; the code below uses both names for
	 * it.
	 */
	public final GameSpace gs;
	private SpiderController mAc;
	private GameConfig_v3 mGameConfig;
	/**
	 * Illumination setting seen after the last move, so that switching it off still triggers one
	 * refresh that clears the highlighting.
	 */
	private boolean mIsIllumination;

	public static final int STAT_BEGINNER = 0,
							STAT_DILETTANTE = 1,
							STAT_PROFESSIONAL = 2;
	public static final int STATISTICS_SIZE = 3;

	/**
	 * Difficulty captured at game start and set only in the constructor and Prepare, so a game's
	 * win or loss is filed under the difficulty it began with.
	 */
	private int mStatisticsId;

	public SpiderGameManager(SpiderController ac, GameFields gameField)
	{
		super(ac, gameField);
		mAc = ac;
		gs = (GameSpace) gf;
		mGameConfig = mAc.getGameConfig();


		// Registers the phases whose Billet carries no data; Dealing, Prepare and PhaseMoveImp are
		// built per billet in getPreloadedPhases instead.
		putPreloadedPhases(new Undo());
		putPreloadedPhases(new Redo());

		putPreloadedPhases(new RefreshCardCont());
		putPreloadedPhases(new DrawDeck());

		mStatisticsId = mGameConfig.getDifficulty();


	}

	@Override
	protected GameFields createGameFields(final GameController controller)
	{
		GameSpace gs = new GameSpace();
		gs.prepare(controller.getController().getApp().isNetworkConnected());
		return gs;
	}

	@Override
	public List<Integer> getSubPacks(int location)
	{
		// SearchTools.packLocation fills fa and may adjust location. The result is the shared
		// subPacks field, which is cleared and refilled on each call, so a later call overwrites
		// what an earlier caller got.
		FlyAction fa = new FlyAction();
		location = SearchTools.packLocation(gs, fa, location, true);
		subPacks.clear();
		SearchTools.getSubPacks(gf.packs, fa, location, subPacks);
		return subPacks;
	}

	@Override
	public void createActionsToMove(final int from, int to, final List<FlyAction> out)
	{
		// The destination is found among targetActions, the list getTargetActions last built. When
		// no target matches (-1), out is left untouched, and target actions are added only if the
		// source produced at least one action.
		final FlyAction fa = new FlyAction();

		SearchTools.packLocation(gs, fa, from, true);
		to = SearchTools.searchToPackLocation(gs, from, to, targetActions, fa);
		if (to == -1)
			return;

		SearchTools.getFromPacks(gf.packs, fa, out);

		if (out.size() > 0)
			SearchTools.getToPacks(gf.packs, fa, out);
	}

	/**
	 * Создаёт неактвные ячейки для стопки и колоды
	 *
	 * @param out коллекция неактивных ячеек
	 */
	public void createDisableCardNDecks(boolean isNet, Map<Integer, List<Integer>> out)
	{
		// Each of the ten column keys ends up with an empty list, reused if present; the list is
		// filled only when isNet is true.
		final int[] packs = gs.packs;

		List<Integer> alpha;
		for (int n = 0; n < 10; ++n)
		{
			alpha = out.get(n);
			if (alpha == null)
				out.put(n, alpha = new ArrayList<>());
			else
				alpha.clear();

			if (isNet)
				SearchTools.getSubColumnsCardNDeck(packs, n, alpha);
		}
	}

	@Override
	public Phase getPreloadedPhases(Billet b)
	{
		// These phases carry per-call data from the billet (a mode or a Move), so a fresh instance
		// is built for each one; any other id is passed to the base class.
		switch (b.phaseId)
		{
			case 69:
				return new Dealing(b.getInt(Dealing.B_MODE));

			case 68:
				return new Prepare(b.getInt(Prepare.B_MODE));

			case 73:
				return new PhaseMoveImp((Move) b.get(0));
		}
		return super.getPreloadedPhases(b);
	}


	@Override
	public Collection<FlyAction> getTargetActions(final int from)
	{
		// One target per column: to is -1 when the column's first slot is empty, otherwise
		// column.getPackCount() - 1.
		targetActions.clear();

		int to;
		FlyAction res;
		PackList column = PacksFactory.getColumnList(gs.packs);
		for (int i = 0; i < 10; ++i)
		{
			if (column.get(i, 0) == -1)
				to = -1;
			else to = column.getPackCount() - 1;
			res = new FlyAction(i, to, i, to, 6, 6);
			targetActions.add(res);
		}
		return targetActions;
	}

	public boolean hasSelectablePack(final int location)
	{
		return Pack.isBlank(location) || getSubPacks(location).size() > 0;
	}

	@Override
	public int getPack(final int column, final int index, final int resPack)
	{
		PackList res = PacksFactory.getPackList(gf.packs, column, resPack);
		// Returns -1 when PacksFactory has no list for this column and resPack.
		if (res == null)
			return -1;

		return res.get(index);
	}

	public void deckDraw()
	{
		PackList res = PacksFactory.getDeckList(gf.packs);
		int j = res.get(0);
		// An empty deck (first slot -1) is a no-op, and the UI is not locked.
		if (j == -1)
			return;

		doLockUi();
		pushBilletToStack(new Billet(DRAW_DECK_FID));
		pushBilletToStack(new Billet(64));
		notifyGameThread();
	}

	@Override
	public void move(final List<FlyAction> moves, final boolean isUser)
	{
		doLockUi();
		FlyAction f = moves.get(0);
		// A move from name 6 that leaves a card without flag 8192 directly under it is logged as a
		// MoveLog. The move plus a one-card in-place action on that card then undo and redo as one
		// step.
		if (f.fromName == 6)
		{
			PackList packs = PacksFactory.getColumnList(gs.packs, f.fromX);
			// Index of the card left exposed: a column of 7 cards moving a run of 3 gives backY =
			// 7 - 3 - 1 = 3, and moving the whole column gives -1.
			int backY = packs.getPackCount() - moves.size() - 1;
			if (backY > -1 && !Pack.isFlag(packs.get(backY), 8192))
			{
				MoveLog morph = new MoveLog();

				Move res = new Move();
				res.zOrdering = 3;
				res.moveActions = new ArrayList<>(moves);

				ArrayList<FlyAction> list = new ArrayList<>(1);
				list.add(new FlyAction(f.fromX, backY, f.fromX, backY, 6, 6));

				Move back = new Move();
				back.zOrdering = 3;
				back.moveActions = list;

				morph.add(res);
				morph.add(back);
				gs.moveLog.add(morph);
				pushBilletToStack(new Billet(73).put(0, morph));
				pushBilletToStack(new Billet(64));
				notifyGameThread();
				return;
			}
		}

		// Any other move is logged as a single Move.
		Move res = new Move();
		res.zOrdering = 3;
		res.moveActions = new ArrayList<>(moves);
		gs.moveLog.add(res);
		pushBilletToStack(new Billet(73).put(0, res));
		pushBilletToStack(new Billet(64));
		notifyGameThread();
	}

	public int getStatisticId()
	{
		return mStatisticsId;
	}

	private int getSuitSize()
	{
		// Difficulty 0 uses one suit, 1 uses two, and any other value uses four; Dealing repeats
		// each suit 8 / size times, so the deck always has 104 cards.
		switch (mGameConfig.getDifficulty())
		{
			case 0:
				return 1;
			case 1:
				return 2;

			default:
				return 4;
		}
	}

	private void initGameOver()
	{
		doLockUi();

		// Emptying the billet stack and the move log stops queued phases and leaves nothing to
		// undo after the win.
		gf.billetStack.clear();
		gs.moveLog.removeAllMoves();

		int statId = getStatisticId();
		GameStatistics stat = mAc.getStatistics(statId);

		int score = calculateStatistic(stat);
		// Cleared so the next Prepare does not also count this finished game as a loss.
		gs.setCalculateStatistic(false);
		onFinishGame();
		// A zero score, or flag 3 (set by Prepare for mode 3), passes -1 instead of the score.
		checkForAccomplishments(statId, score == 0 || gs.flags.get(3) ? -1 : score);

		mAc.gameOver(stat, statId);
	}

	private int calculateStatistic(GameStatistics stat)
	{
		int score = gs.score;
		IStore.IEditor s = stat.edit();
		s.
					putLong("currentScore", score, IStore.Companion.getJsonCollectionIsUid()).
					putLong("totalScore", score, IStore.Companion.getJsonCollectionIsUid()).
					putLong("currentTime", gs.moveCount, IStore.Companion.getJsonCollectionIsUid()).
					maxLongArray("recordValue", new long[] {score, System.currentTimeMillis()}, IStore.Companion.getJsonCollectionIsUid()).
					addLong("totalGame", 1, IStore.Companion.getJsonCollectionIsUid()).
					addLong("winning", 1, IStore.Companion.getJsonCollectionIsUid());

		// profit restarts at 1 when a game was recorded before and the last result was a loss, and
		// grows by 1 otherwise, so it counts consecutive wins.
		if (stat.getLong("totalGame", IStore.Companion.getJsonCollectionIsUid()) != 0 && !stat.getBoolean("lastResult", IStore.Companion.getJsonCollectionIsUid()))
			s.putLong("profit", 1, IStore.Companion.getJsonCollectionIsUid());
		else s.addLong("profit", 1, IStore.Companion.getJsonCollectionIsUid());

		s.putBoolean("lastResult", true, IStore.Companion.getJsonCollectionIsUid()).
		apply();
		return score;
	}

	private final class RefreshCardCont extends Phase
	{
		@Override
		public int getId()
		{
			return 70;
		}

		@Override
		public boolean isInvisible()
		{
			return false;
		}

		@Override
		public void run()
		{
			validateLockUi();
			// Redraws the whole UI from gs: undo and redo state, score, move count, cards, the
			// pending dialog and, if enabled, move illumination.
			mAc.setEnableUndoRedo(gs.moveLog.isUndo(), gs.moveLog.isRedo());

			mAc.setScore(gs.score);
			mAc.setCountMove(gs.moveCount);

			final AnimateAction aa = new AnimateAction(SpiderGameManager.this);

			mAc.fillCardCont(gs, aa);
			aa.pause();

			mAc.showGameDialog(gs.gameDialog);
			if (mGameConfig.isIlluminationMoves())
				mAc.refreshCardIllumination(true);
		}

	}

	private final class Undo extends Phase
	{
		@Override
		public int getId()
		{
			return 71;
		}

		@Override
		public boolean isInvisible()
		{
			return false;
		}

		@Override
		public void run()
		{
			final Move moveLog = gs.moveLog.getPrevMove();

			if (moveLog == null)
				return;

			// currentStatus is the state saved before the move, so it is restored before the
			// reverse move is animated.
			Status res = (Status) moveLog.currentStatus;

			gs.loadStatus(res);

			Move reverseMove = moveLog.createReverse();
			new PhaseMoveImp(reverseMove).run();
		}
	}

	private final class Redo extends Phase
	{
		@Override
		public int getId()
		{
			return 72;
		}

		@Override
		public boolean isInvisible()
		{
			return false;
		}

		@Override
		public void run()
		{
			final Move move = gs.moveLog.getNextMove();
			if (move == null)
				return;

			// futureStatus is the state after the move; it is restored and the move is replayed
			// forward.
			Status res = (Status) move.futureStatus;

			gs.loadStatus(res);

			new PhaseMoveImp(move).run();
		}
	}

	private final class DrawDeck extends Phase
	{
		@Override
		public int getId()
		{
			return DRAW_DECK_FID;
		}

		@Override
		public boolean isInvisible()
		{
			return false;
		}

		@Override
		public void run()
		{
			PackList column;
			// Unless the unrestrictedDeal option is on, a deal is refused with WRONG_MOVE1_ID
			// while any column is empty.
			if (!mGameConfig.getBoolean("unrestrictedDeal", null))
			{
				column = PacksFactory.getColumnList(gs.packs);
				for (int i = 0; i < 10; ++i)
				{
					if (column.get(i, 0) == -1)
					{
						mAc.showWrongMove(WRONG_MOVE1_ID);
						return;
					}
				}
			}

			PackList deck = PacksFactory.getDeckList(gs.packs);
			int from = deck.getPackCount();
			if (from == 0)
				return;

			Move move = new Move();
			move.moveActions = new ArrayList<>(10);

			move.startOffset = 80;

			// Cards are taken from the top of the deck downward, one per column: with 50 cards
			// left, indexes 49 to 40 go to columns 0 to 9, all with toFace 1.
			--from;
			FlyAction fa;
			for (int i = 0; i < 10; --from, ++i)
			{
				fa = new FlyAction(0, from, i, -1, 2, 6);
				fa.toFace = 1;

				move.moveActions.add(fa);
			}

			gs.moveLog.add(move);
			new PhaseMoveImp(move).run();
		}
	}

	private final class PhaseMoveImp extends PhaseMove
	{
		/**
		 * Whether this phase has opened the card bar; it is opened at most once and closed at the
		 * end of run.
		 */
		boolean openCardBar = false;

		public PhaseMoveImp(final Move move)
		{
			super(move);
		}

		public void openCardBar(FlyAction fa)
		{
			if (openCardBar)
				return;

			boolean b = fa.fromName == 2 || fa.fromName == 5
					|| fa.toName == 2 || fa.toName == 5;

			if (b)
				doCardBar(true);
		}

		private void doCardBar(boolean isOpen)
		{
			if (isOpen == openCardBar)
				return;

			openCardBar = isOpen;
			// Waits out the bar animation plus 50 ms so the following card animations start after
			// it.
			int time = mAc.openCardsBar(isOpen, true, null);
			if (time > 0)
				try
				{
					Thread.sleep(50 + time);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
		}

		@Override
		public boolean isInvisible()
		{
			return false;
		}

		@Override
		public void run()
		{
			mAc.setEnableUndoRedo(gs.moveLog.isUndo(), gs.moveLog.isRedo());

			// Id 1 marks a MoveLog, whose sub-moves are relocated one after another.
			int id = moveRoot.getId();
			if (id == 1)
			{
				int i, alpha, size;
				FlyAction action;
				Move m;
				MoveLog morph = (MoveLog) moveRoot;
				size = morph.size();
				for (i = 0; i < size; ++i)
				{
					m = morph.getMoveAt(i);

					action = m.moveActions.get(0);
					// alpha is 1 only for an in-place action (same name and column on both ends),
					// such as the exposed-card action built in move(); it selects relocation mode
					// 1 and the get_card_flip sound.
					alpha = action.fromName == action.toName && action.fromX == action.toX ? 1 : 0;

					openCardBar(action);
					int res = alpha == 0 ? R.raw.put_card_flip : R.raw.get_card_flip;

					relocatePack(m, alpha, mGameConfig.getAnimationMove(), false, res);
				}
			}
			else
			{
				int res = R.raw.put_card_flip;
				openCardBar(moveRoot.moveActions.get(0));

				relocatePack(moveRoot, 0, mGameConfig.getAnimationMove(), false, res);
			}

			moveToHome();

			boolean iv = mGameConfig.isIlluminationMoves();
			// Refreshes when illumination is on now or was on after the previous move, so turning
			// it off clears the highlighting once.
			if (iv || mIsIllumination)
			{
				mIsIllumination = iv;
				mAc.refreshCardIllumination(iv);
			}

			// Moves that opened the card bar leave the score and move count as they were; any
			// other move costs one point and adds one to the count.
			if (openCardBar)
			{
				doCardBar(false);
				mAc.setScore(gs.score);
				mAc.setCountMove(gs.moveCount);
			}
			else
			{
				mAc.setScore(--gs.score);
				mAc.setCountMove(++gs.moveCount);
			}

			boolean isVictory = true;
			PackList homePacks = PacksFactory.getHomeList(gs.packs);
			// Victory requires the first slot of each of the eight home piles to hold a card.
			for (int i = 0; i < 8; ++i)
				if (homePacks.get(i, 0) == -1)
				{
					isVictory = false;
					break;
				}

			if (isVictory)
				initGameOver();
		}

		private void moveToHome()
		{
			Move m;
			int to;
			FlyAction action = new FlyAction(0, 0, 0, -1, 6, 5);
			for (int i = 0; i < 10; ++i)
			{
				action.fromX = i;
				final List<FlyAction> list = new ArrayList<>();
				SearchTools.getFromPacks(gs.packs, action, list);
				// Exactly 13 selectable cards from column i form a full run, which is sent home.
				if (list.size() == 13)
				{
					doCardBar(true);

					SearchTools.getToPacks(gs.packs, action, list);
					m = gs.moveLog.getPrevMove();
					MoveLog log;
					// A previous Move with id 0 is wrapped in a new MoveLog, while a previous
					// MoveLog is extended, so the run going home undoes together with the move
					// that completed it.
					if (m != null && m.getId() != 0)
						log = (MoveLog) m;
					else
					{
						log = new MoveLog();
						log.add(m);
					}

					gs.moveLog.add(log);

					Collections.reverse(list);
					m = new Move();
					m.reverse = true;
					m.moveActions = list;
					m.startOffset = 80;
					log.add(m);
					relocatePack(m, 0, mGameConfig.getAnimationMove(), false, R.raw.put_card_flip);

					// Status is captured before and after the 100-point bonus, so undo takes the
					// bonus back and redo restores it.
					log.currentStatus = gs.createStatus();
					gs.score += 100;
					log.futureStatus = gs.createStatus();
					mAc.setScore(gs.score);

					PackList packs = PacksFactory.getColumnList(gs.packs, i);
					to = packs.get(0);
					if (to != -1)
					{
						to = packs.getPackCount() - 1;
						// As in move(), a card left on top without flag 8192 gets an in-place
						// action with relocation mode 1.
						if (!Pack.isFlag(packs.get(to), 8192))
						{
							m = new Move();
							FlyAction fa = new FlyAction(i, to, i, to, 6, 6);
							m.moveActions = new ArrayList<>();
							m.moveActions.add(fa);
							log.add(m);
							relocatePack(m.moveActions, 1, false, R.raw.get_card_flip);
						}
					}
				}
			}
		}
	}

	private final class Prepare extends Phase
	{
		static final int B_MODE = 20;

		int mode;

		private Prepare(final int mode)
		{
			this.mode = mode;
		}

		@Override
		public int getId()
		{
			return 68;
		}

		@Override
		public boolean isInvisible()
		{
			return false;
		}

		@Override
		public void run()
		{
			// A game still marked for statistics counts as a lost game, except in mode 2.
			if (gs.hasCalculateStatistic() && mode != 2)
				calculateStatistic();

			gs.prepare(getController().getApp().isNetworkConnected());
			setGameInProgress(true);
			gs.setCalculateStatistic(true);

			// Mode 3 sets flag 3, mode 0 clears it, and other modes keep its value.
			boolean b = mode == 3;
			if (b || mode == 0)
				gs.flags.set(3, b);

			mAc.setEnableUndoRedo(gs.moveLog.isUndo(), gs.moveLog.isRedo());

			mAc.setScore(gs.score);
			mAc.setCountMove(gs.moveCount);

			// Reread so the new game's statistics use the current difficulty.
			mStatisticsId = mGameConfig.getDifficulty();

			pushBilletToStack(new Billet(69).put(B_MODE, mode));
		}

		private void calculateStatistic()
		{
			int statId = getStatisticId();
			GameStatistics stat = mAc.getStatistics(statId);

			IStore.IEditor s = stat.edit();
			s.addLong("totalGame", 1, IStore.Companion.getJsonCollectionIsUid());
			if (stat.getLong("totalGame", IStore.Companion.getJsonCollectionIsUid()) != 0 && stat.getBoolean("lastResult", IStore.Companion.getJsonCollectionIsUid()))
				s.putLong("loss", 1, IStore.Companion.getJsonCollectionIsUid());
			else s.addLong("loss", 1, IStore.Companion.getJsonCollectionIsUid());

			s.putBoolean("lastResult", false, IStore.Companion.getJsonCollectionIsUid()).
			apply();
		}
	}

	private final class Dealing extends Phase
	{
		static final int B_MODE = 20;

		int mode;

		public Dealing(final int mode)
		{
			this.mode = mode;
		}

		@Override
		public int getId()
		{
			return 69;
		}

		@Override
		public boolean isInvisible()
		{
			return false;
		}

		@Override
		public void run()
		{
			fillBlanks();

			// Every slot is reset to -1 before the deck is written from index 0.
			Arrays.fill(gf.packs, -1);
			PacksFactory.release();

			int size = getSuitSize();
			// Copies per suit: difficulty 1 gives size 2 and c 4, so suits 3 and 2 each appear
			// four times, 2 × 4 × 13 = 104 cards.
			int c = 8 / size;

			PackList deck = PacksFactory.getDeckList(gf.packs);
			int[] suitArray = {3, 2, 0, 1};
			for (int a = 0, i = 0; i < size; ++i)
				for (int n = 0; n < c; ++n)
					for (int j = 0; j < 13; ++j, ++a)
					{
						deck.set(a, Pack.setAttr(Pack.getPack(n, UCard.getCard(j, suitArray[i])), 4096, true));
					}

			shuffle(mode, deck);

			final AnimateAction aa = new AnimateAction(SpiderGameManager.this);

			mAc.fillCardCont(gf, aa);
			aa.pause();

			Move res = new Move();
			res.moveActions = new ArrayList<>();

			res.startOffset = 80;

			FlyAction fa;
			int to = 0;
			// Deals indexes 103 down to 50, 54 cards in all, round-robin over columns 0 to 9, so
			// columns 0 to 3 get six cards and columns 4 to 9 get five.
			for (int i = 103, m; i > 49; --i)
			{
				fa = new FlyAction(0, i, to, -1, 2, 6);
				// The last ten cards dealt (indexes 59 to 50), one per column, get toFace 1, the
				// value DrawDeck uses; the earlier 44 get 2.
				m = i < 60 ? 1 : 2;
				fa.toFace = m;

				res.moveActions.add(fa);
				++to;
				if (to >= 10)
					to = 0;
			}
			relocatePack(res, 0, 0, false, R.raw.put_card_flip);

			pushBilletToStack(new Billet(64));
		}

		void fillBlanks()
		{
			// Blank ids are numbered consecutively from 52: home blanks first, then column blanks,
			// then the deck blank.
			int j = 52;
			for (int i = 0; i < gs.homeBlanks.length; ++i, ++j)
				gs.homeBlanks[i] = Pack.setAttr(j, 4096, true);

			for (int i = 0; i < gs.columnBlanks.length; ++i, ++j)
				gs.columnBlanks[i] = Pack.setAttr(j, 12288, true);

			gs.deckBlank = Pack.setAttr(j, 4096, true);
		}
	}
}

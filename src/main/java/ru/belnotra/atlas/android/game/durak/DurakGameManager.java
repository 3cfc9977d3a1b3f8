/*
 * Runs the Durak card game as a chain of phases on a game thread: each phase works on the shared
 * GameSpace and pushes a Billet whose phase id picks the next phase, either a preloaded one or one
 * built from the billet's payload. A new game goes Prepare, Dealing, then alternates GamePart1
 * (the mover plays, by search for AI players or by waiting for the user) and GamePart2 (choose the
 * next mover and roles) until a round ends in Deal, which clears the table, refills hands and
 * checks for game over. User input reaches the thread through move and onUiAction, which push the
 * billets left in gs.billetAfterMove and gs.billetUiAction and wake the thread. Card motions are
 * Moves made of FlyActions; FMove plays a turn's move, and Undo reuses it to play logged moves
 * backwards.
 */
package ru.belnotra.atlas.android.game.durak;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.durak.DurakController;
import ru.belnotra.atlas.android.aima.environment.NumericList;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.aima.environment.UCard;
import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.firebase.firestore.IStore;
import ru.belnotra.atlas.android.game.AnimateAction;
import ru.belnotra.atlas.android.game.Billet;
import ru.belnotra.atlas.android.game.GameDialog;
import ru.belnotra.atlas.android.game.GameFields;
import ru.belnotra.atlas.android.game.MPPlayDialog;
import ru.belnotra.atlas.android.game.Move;
import ru.belnotra.atlas.android.game.OnlineGameManager;
import ru.belnotra.atlas.android.game.Phase;
import ru.belnotra.atlas.android.game.PhaseMove;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

public final class DurakGameManager extends OnlineGameManager {

	/** Действие беру. */
	public static final int TAKE_TID = 1; 
	/** Действие бито. */
	public static final int DISMISS_TID = 2; 
	/** Действие перевожу. */
	public static final int TRANSLATED_TID = 4; 
	/**
	 * Hand size checked by isReDealing; the other dealing code uses the literal 6.
	 */
	private static final int DEAL_PLAYER_CARDS = 6;
	
	/** Фаза: игра - часть 1. */
	public static final int GAME_PART1_PID = 5;
	/** Фаза: игра - часть 2. */
	public static final int GAME_PART2_PID = 6;
	/** Фаза: раздача. */
	public static final int DEAL_PID = 4;
	/** Фаза: подтвердить ход. */
	public static final int WAIT_MANUAL_LEAD_PID = 7;

	private static final String TAG = "DurakGameManager";

	/**
	 * On a multiplayer client this billet is only a non-null marker for hasOnUiMove, because move
	 * never pushes billetAfterMove when mpClient is set.
	 */
	private static final Billet BILLET_EMPTY = new Billet(67);

	private final DurakController mAc;
	private final GameConfig_v3 mGameConfig;
	/**
	 * The same object as the inherited gf, viewed as a GameSpace.
	 */
	public final GameSpace gs;

	public DurakGameManager(DurakController ac, GameFields gf) {
		super(ac, gf);
		gs = (GameSpace) this.gf;
		mGameConfig = ac.getGameConfig();
		mAc = ac;
		// Only phases that need no billet payload are preloaded; ids 68, 69 and 73 are built per
		// billet in getPreloadedPhases.
		putPreloadedPhases(new RefreshCardCont());
		putPreloadedPhases(new Deal());
		putPreloadedPhases(new Undo());

		putPreloadedPhases(new GamePart1());
		putPreloadedPhases(new GamePart2());
		putPreloadedPhases(new WaitManualLead());
	}

	@Override
	protected GameFields createGameFields(GameController gc) {
		GameSpace gs = new GameSpace();
		gs.prepare(gc.getController().getApp().isNetworkConnected(), gc
				.getGameConfig().getPlayersSize());
		return gs;
	}

	/**
	 * The client takes its player count and slot from the server, builds the views and starts the
	 * game thread at once, without Prepare or Dealing.
	 */
	@Override
	public void prepareMPClient(String gn, int pSize, int mySlot) {
		super.prepareMPClient(gn, pSize, mySlot);
		mAc.initViews(true);
		startGameThread();
	}

	@Override
	public int getPlayersSize() {
		// mpPlayerSize is set by prepareMPClient; the local config is used otherwise.
		if (mpClient)
			return mpPlayerSize;
		return mGameConfig.getPlayersSize();
	}

	@Override
	public int getRunningVisibleFazeId() {
		return (isMpClient() ? mpFaze : super.getRunningVisibleFazeId());
	}

	/**
	 * Builds the drag result for a card: only a card in the hand (fromName 0) of a manually
	 * controlled player can move, and only onto a table column that SearchTools.checkLead accepts.
	 * With idAfter of -1 every move blank carrying flag 4096 is tried in turn; with an explicit
	 * target only that target is tried, because the loop returns after its first pass.
	 */
	@Override
	public void createActionsToMove(int idBefore, int idAfter,
			List<FlyAction> fa) {
		// No drag is accepted unless a phase has left a billet to resume after the move.
		if (!hasOnUiMove())
			return;
		final FlyAction out = new FlyAction();
		int beforeCN = getPackLocation(out, idBefore, true);
		if (out.fromName == 0 && isManualControl(out.fromX)) {
			boolean isTargetPile = (idAfter != -1);
			for (int idAfterTry : gs.moveBlanks) {
				if(isTargetPile)
					idAfterTry = idAfter;
				else if(!Pack.isFlag(idAfterTry, 4096))
					continue;
				// The false argument fills the target fields of out, so out.toName and out.toX
				// describe the drop target.
				getPackLocation(out, idAfterTry, false);
				// A target outside the table lists (code 1 in getPackLocation) ends the search
				// with no action.
				if (out.toName != 1)
					return;
				// The card lands in the first free row, e.g. a column holding 2 cards gives toY 2.
				out.toY = PacksFactory.getMoveList(gs.packs, out.toX)
						.getPackCount();
				if(SearchTools.checkLead(gs, beforeCN, out.fromX, out.toX)) {
					fa.add(out);
					return;
				}
				if(isTargetPile)
					return;
			}
		}
	}

	/**
	 * Rebuilds parameterized phases from the billet: 68 and 69 read the mode stored at key 20, and
	 * 73 reads the Move stored at key 0, as pushed by Prepare and move.
	 */
	@Override
	public Phase getPreloadedPhases(Billet b) {
		switch (b.phaseId) {
		case 68:
			return new Prepare(b.getInt(20));
		case 69:
			return new Dealing(b.getInt(20));
		case 73:
			return new FMove((Move) b.get(0));
		default:
			return super.getPreloadedPhases(b);
		}
	}

	/**
	 * Finds a card by its card number and fills out with column, row and a list code: 0 for a
	 * hand, 1 for a table column, 2 for the deck, 3 for the trash. needSetOut true fills the
	 * source fields of out and false the target fields, as createActionsToMove reads them. It
	 * returns the stored id, which carries the card's current attribute flags.
	 */
	public int getPackLocation(FlyAction out, int idBefore, boolean needSetOut) {
		int cn = Pack.getCardNDeck(idBefore);
		// Blank ids are only looked up among the move blanks, always with row 0 and list code 1.
		if (Pack.isBlank(idBefore)) {
			int[] blanks = gs.moveBlanks;
			for (int z = 0; z < blanks.length; ++z)
				if (cn == Pack.getCardNDeck(blanks[z])) {
					out.set(z, 0, 1, needSetOut);
					return blanks[z];
				}
		} else {
			// Search order is hands, then the two table columns, then deck, then trash; -1 marks
			// an empty slot and is skipped.
			PackList plist = PacksFactory.getPlayerList(gs.packs);
			for (int col = 0; col < getPlayersSize(); ++col)
				for (int row = 0, size = plist.setColumn(col).size(); row < size; ++row) {
					int id2 = plist.get(row);
					if (id2 == -1)
						continue;
					if (cn == Pack.getCardNDeck(id2)) {
						out.set(col, row, 0, needSetOut);
						return id2;
					}
				}
			PackList mlist = PacksFactory.getMoveList(gs.packs);
			for (int col = 0; col < 2; ++col)
				for (int row = 0, size = mlist.setColumn(col).size(); row < size; ++row) {
					int id2 = mlist.get(row);
					if (id2 == -1)
						continue;
					if (cn == Pack.getCardNDeck(id2)) {
						out.set(col, row, 1, needSetOut);
						return id2;
					}
				}
			PackList dlist = PacksFactory.getDeckList(gs.packs);
			for (int row = 0, size = dlist.size(); row < size; ++row) {
				int id2 = dlist.get(row);
				if (id2 == -1)
					continue;
				if (cn == Pack.getCardNDeck(id2)) {
					out.set(0, row, 2, needSetOut);
					return id2;
				}
			}
			PackList tlist = PacksFactory.getTrashList(gs.packs);
			for (int row = 0, size = tlist.size(); row < size; ++row) {
				int id2 = tlist.get(row);
				if (id2 == -1)
					continue;
				if (cn == Pack.getCardNDeck(id2)) {
					out.set(0, row, 3, needSetOut);
					return id2;
				}
			}
		}
		// When nothing matches, the input id is returned unchanged, so callers get a usable id but
		// out is left as it was.
		Log.w(TAG, "Location not found pack " + idBefore);
		return idBefore;
	}

	/**
	 * Reuses the inherited targetActions collection, which is cleared on each call, so a caller
	 * must not keep the previous result. One target is added per table column whose move blank has
	 * flag 4096.
	 */
	@Override
	public Collection<FlyAction> getTargetActions(int idBefore) {
		targetActions.clear();
		for (int z = 0; z < 2; ++z)
			if (Pack.isFlag(gs.moveBlanks[z], 4096)) {
				FlyAction action = new FlyAction(z, -1, z, -1, 1, 1);
				targetActions.add(action);
			}
		return targetActions;
	}

	/**
	 * The result holds the card's stored id only when it sits in a manual player's hand, and is
	 * empty otherwise; the shared subPacks list is reused per call.
	 */
	@Override
	public List<Integer> getSubPacks(int idBefore) {
		FlyAction out = new FlyAction();
		int packLoc = getPackLocation(out, idBefore, true);		
		subPacks.clear();
		if(out.fromName == 0 && isManualControl(out.fromX)) {
			subPacks.add(packLoc);
		}
		return subPacks;
	}

	/**
	 * Adds the card number of each card in the player's hand that SearchTools.checkLead rejects
	 * for every flagged table column; with no flagged column, every card is disabled.
	 */
	@Override
	public void createDisableCardNDecks(int player, Collection<Integer> dis) {
		PackList plist = PacksFactory.getPlayerList(gs.packs, player);
		List<Integer> validMoveSlots = new ArrayList<>(2);
		for(int z = 0; z < 2; ++z)
			if(Pack.isFlag(gs.moveBlanks[z], 4096))
				validMoveSlots.add(z);
		for(int z = 0; z < plist.size(); ++z) {
			int id = plist.get(player, z);
			if(id == -1)
				continue;
			boolean disable = true;
			for(int descLead : validMoveSlots) {
				if(SearchTools.checkLead(gs, id, player, descLead)) {
					disable = false;
					break;
				}
			}
			if(disable)
				dis.add(Pack.getCardNDeck(id));
		}
	}

	/**
	 * A null list yields -1, the same marker used for an empty slot.
	 */
	@Override
	public int getPack(int who, int idx, int from) {
		PackList list = PacksFactory.getPackList(gs.packs, who, from);
		if (list == null)
			return -1;
		return list.get(idx);
	}

	/**
	 * Handles a finished user drag; only the first action is recorded in leadResultMoveActions,
	 * which WaitManualLead reads to decide what the drag meant.
	 */
	@Override
	public void move(List<FlyAction> fa, boolean invite) {
		Log.v(TAG, "move()");
		doLockUi();
		FlyAction action = fa.get(0);
		gs.leadResultMoveActions.add(action);
		Move move = new Move();
		move.moveActions = new ArrayList<>(fa);
		// Outside multiplayer, the move carries a snapshot of the GameSpace so Undo can restore
		// it; a null entry goes into the log just before the move.
		if (!isMPGame()) {
			move.currentStatus = new GameSpace.MoveLogStatus(gs);
			gs.moveLog.add(null);
			gs.moveLog.add(move);
		}
		// Billet 73 becomes an FMove that animates this move; the resume billet is pushed after
		// it, so the pending phase continues only on a server or in single player.
		pushBilletToStack(new Billet(73).put(0, move));
		if (!mpClient)
			pushBilletToStack(gs.billetAfterMove);
		// Clearing the field makes hasOnUiMove false, so no further drag is accepted until a phase
		// sets it again.
		gs.billetAfterMove = null;
		notifyGameThread();
	}

	/**
	 * On a client, drag input is opened by the lock flags alone: unlocked gives BILLET_EMPTY, any
	 * lock gives null.
	 */
	@Override
	public void setLockUiFlag(int flag, int pid, boolean lockAction, boolean lockMove) {
		super.setLockUiFlag(flag, pid, lockAction, lockMove);
		if(mpClient)
			gs.billetAfterMove = (lockAction || lockMove ? null : BILLET_EMPTY);
	}

	@Override
	public boolean hasOnUiMove() {
		return (gs.billetAfterMove != null);
	}

	@Override
	public boolean hasOnUiAction() {
		return (gs.billetUiAction != null);
	}

	/**
	 * Resumes the phase waiting for an action button and clears the field so the action cannot be
	 * sent twice.
	 */
	public void onUiAction() {
		doLockUi();
		pushBilletToStack(gs.billetUiAction);
		gs.billetUiAction = null;
		notifyGameThread();
	}

	@Override
	public void doRefreshPlayersBar() {
		if(gs == null)
			return;
		mAc.setPlayerBar(-1, gs);
	}

	@Override
	public void onFinallyGameThread() {
		if(!isMPGame())
			mGameConfig.saveGameSpace(gs);
		mAc.onSaveSystemMessages();
	}

	/**
	 * Flag 21 is set by GamePart1 when the manual player has no cards left; a tap then sets flag
	 * 20, which makes Deal and FMove run with zero animation wait.
	 */
	@Override
	public void onSingleTap() {
		super.onSingleTap();
		if(gs == null || gs.flags == null)
			return;
		if(gs.flags.get(21)) {
			gs.flags.set(20);
		}
	}

	/**
	 * The dialog is kept in gs so RefreshCardCont and Undo can show it again.
	 */
	private void showGameToast(GameDialog gd) {
		gs.gameToast = gd;
		mAc.showGameToast(gd);
	}

	/**
	 * Chooses the toast from the player's last result: 1 shows dialog 1 only for the defender, 5
	 * shows dialog 4 for any player, and any other value clears the toast only when the player is
	 * the defender.
	 */
	private void showGameToast(int player) {
		switch (gs.leadResultAction[player]) {
		case 1:
			if(player == gs.playerDefense)
				showGameToast(new MPPlayDialog(1, player));
			break;
		case 5:
			showGameToast(new MPPlayDialog(4, player));
			break;
		default:
			if (player == gs.playerDefense)
				showGameToast(null);
			break;
		}
	}

    /**
     * The flag passed is true unless the mover is the defender with a result other than 5.
     */
    private void showTypeYourMove(int phase, boolean needStartActionBar) {
        mAc.showTypeYourMove(gs.playerMove, phase, gs.screenMenuButtonCode, (gs.playerMove != gs.playerDefense || gs.leadResultAction[gs.playerMove] == 5), gs.maxTranslatedCards, needStartActionBar);
    }

	/**
	 * Example: attacker moving with an empty first table slot gives 16; with cards on the table
	 * and a defender whose result is 1 it gives 14; otherwise 13; the defender always gets 15.
	 */
	private int yourMoveActionBarCode() {
		if (gs.playerMove == gs.playerDefense)
			return 15;
		int c = PacksFactory.getMoveList(gs.packs, 0).get(0);
		if(c == -1)
			return 16;
		if (gs.leadResultAction[gs.playerDefense] == 1)
			return 14;
		return 13;
	}

	/**
	 * Starts a new game, then hands the same mode to Dealing through billet 69.
	 */
	private class Prepare extends Phase {

		private int mode;

		private Prepare(int mode) {
			this.mode = mode;
		}

		@Override
		public int getId() {
			return 68;
		}

		@Override
		public boolean isInvisible() {
			return false;
		}

		@Override
		public void run() {
			final int PSIZE = mGameConfig.getPlayersSize();
			int playerLastDurak = -1;

			// gs.prepare resets the game space, so in mode 1 the last loser is saved first and
			// restored afterwards for getPlayerBeginRound.
			if(mode == 1)
				playerLastDurak = gs.playerLastDurak;
			gs.prepare(getController().getApp().isNetworkConnected(), PSIZE);
			setGameInProgress(true);
			gs.setCalculateStatistic(true);
			gs.playerLastDurak = playerLastDurak;
			mpClient = false;
			gs.screenMenuButtonCode = 16;
			mpServer = mAc.prepareRemoteClient();
			if (mpServer)
				mAc.prepareRemoteProfiles();
			// The first round may cap the defender at 5 cards by config; Deal restores 6 for later
			// rounds.
			gs.maxDefenseHomeCards = mGameConfig.getBoolean("config_key_durak_first_5_cards", null) ? 5 : 6;
			// Mode 2 sets flag 5, which makes calculateStatistics skip every player.
			gs.flags.set(5, mode == 2);

			mAc.initViews(true);
			mAc.setEnableUndoRedo(gs.moveLog.isUndo(), false);
			mAc.setPlayerBar(-1, gs);
			mAc.showGameToast(null);
			Bundle startData = prepareArgs();
			mAc.onSystemMessage(startData);
			pushBilletToStack(new Billet(69).put(20, mode));
		}
	}

	/**
	 * Builds and shuffles the deck, deals the opening hands, fixes the trump and sets the first
	 * attacker and defender.
	 */
	private class Dealing extends Phase {

		int mode;

		public Dealing(int mode) {
			this.mode = mode;
		}

		@Override
		public int getId() {
			return 69;
		}

		@Override
		public boolean isInvisible() {
			return false;
		}

		@Override
		public void run() {
			// Move blanks get ids from 52 upward, after the 52 card indices.
			fillBlanks();

			PacksFactory.release();
			// Every slot starts as -1 so that only the cards written below are present.
			Arrays.fill(gf.packs, -1);

			PackList deckList = PacksFactory.getDeckList(gs.packs);
			int l = 0;
			// Only card indices whose value is at most 0 or at least 5 enter the deck, each with
			// flag 4096 set and flag 8192 cleared.
			for (int i = 0; i < 52; ++i) {
				int value = UCard.getValue(i);
				if (value <= 0 || value >= 5) {
					int id = i;
					id = Pack.setAttr(id, 4096, true);
					id = Pack.setAttr(id, 8192, false);
					deckList.set(l++, id);
				}
			}
			final int PSIZE = getPlayersSize();
			// Reshuffles until isReDealing finds no hand with too many cards of one suit; the
			// check deals exactly as the real deal below does.
			do {
				shuffle(mode, deckList);
				NumericList.removeToVoids(deckList);
			} while(isReDealing(deckList, PSIZE, 6 * 6));

            // Cards are dealt from the top index down, so index 0 is the last card of the deck; it
            // gets three extra flags and its suit becomes the trump.
            int idZero = deckList.get(0);
            idZero = Pack.setAttr(idZero, 1048576, true);
            idZero = Pack.setAttr(idZero, 8192, true);
            idZero = Pack.setAttr(idZero, 131072, true);
            deckList.set(0, idZero);
			gs.suitTrump = UCard.getSuit(Pack.getCard(idZero));
			
			mAc.setDeclaringTrump(gs.suitTrump);
			final AnimateAction aa = new AnimateAction(
					DurakGameManager.this);
			mAc.fillCardCont(gs, aa);
			aa.pause();

			final Move mv = new Move();
			mv.moveActions = new ArrayList<FlyAction>();
			mv.startOffset = 80;
			mv.zOrdering = 0;
			// Six passes over the players, e.g. with 2 players deck indices 35 and 34 go to
			// players 0 and 1, then 33 and 32, down to 24.
			new DealingToPlayers() {
				@Override
				protected void onDeal(int idx, int rIdx, int pIdx) {
					FlyAction act = new FlyAction(0, idx, rIdx, -1, 2, 0);
					mv.moveActions.add(act);
				}
			}.start(PSIZE, 6 * 6);
			relocatePack(mv, 0, 0, false, R.raw.get_card_flip);

			
			// The starting attacker comes from the last game's loser or from the lowest card; the
			// defender is the next player in turn.
			gs.playerBeginRound = getPlayerBeginRound(gs.playerLastDurak);
			gs.playerMove = gs.playerBeginRound;
			gs.playerAttack = gs.playerBeginRound;
			gs.playerDefense = Util.getNextPlayerId(gs.playerAttack, PSIZE);

			mAc.showThink(-1);
			mAc.setPlayerBar(-1, gs);
			mAc.showDirectionMove(gs.playerAttack, gs.playerDefense);
			mAc.setDeckCount(deckList.getPackCount());

			// A new deal starts with an empty move log, so nothing before it can be undone.
			gs.moveLog.removeAllMoves();
			mAc.setEnableUndoRedo(false, false);
			pushBilletToStack(new Billet(GAME_PART1_PID));
		}
		
		/**
		 * Without a previous loser, the player holding the lowest trump starts, or the lowest card
		 * of any suit if no trump was found. Otherwise the player before the last loser starts
		 * when config_key_durak_learn is on, and the one after otherwise.
		 */
		int getPlayerBeginRound(int idDurak) {
			final int PSIZE = getPlayersSize();
			if (idDurak == -1) {
				int rv = Util.findPlayerMinCard(gs.packs, gs.suitTrump, PSIZE);
				if (rv == -1)
					rv = Util.findPlayerMinCard(gs.packs, -1, PSIZE);
				return rv;
			}
			if(mGameConfig.getBoolean("config_key_durak_learn", null))
				return Util.getPrevPlayerId(gs.playerLastDurak, PSIZE);
			return Util.getNextPlayerId(gs.playerLastDurak, PSIZE);
		}

		/**
		 * Each blank starts with flag 4096 cleared and flag 8192 set.
		 */
		void fillBlanks() {
			for (int z = 0, l = 52; z < gs.moveBlanks.length; ++z, ++l) {
				gs.moveBlanks[z] = Pack.setAttr(l,
						4096, false);
				gs.moveBlanks[z] = Pack.setAttr(gs.moveBlanks[z],
						8192, true);
			}
		}

		/** Раздача повторяется, если у игрока больше 4 карт одной масти. */
		boolean isReDealing(final PackList deckList, int playerSize,
				int firstDeckCardSize) {
			// Keys are player * 10 + pass, e.g. player 1's third card is key 12; they stay
			// distinct because there are only 6 passes.
			final SparseIntArray check = new SparseIntArray(playerSize * DEAL_PLAYER_CARDS);
			new DealingToPlayers() {
				@Override
				protected void onDeal(int idx, int targetPlayer, int num) {
					int id = deckList.get(idx);
					id = Pack.getCard(id);
					int key = targetPlayer * 10 + num;
					check.put(key, id);
				}
			}.start(playerSize, firstDeckCardSize);

			final int MAX_EQ_SUIT = 4;
			// Returns as soon as some player holds 5 or more cards of one suit.
			for(int suit = 0; suit < 4; ++suit)
				for(int player = 0; player < playerSize; ++player) {
					int eqSuitCount = 0;
					for(int k = 0; k < DEAL_PLAYER_CARDS; ++k) {
						int key = player * 10 + k;
						int card = check.get(key);
						if(suit == UCard.getSuit(card))
							++eqSuitCount;
						if(eqSuitCount > MAX_EQ_SUIT)
							return true;
					}
				}
			return false;
		}
	}

	/**
	 * Ends a round: clears the table, refills hands from the deck, checks for game over and picks
	 * the next attacker and defender.
	 */
	private class Deal extends Phase {

		@Override
		public int getId() {
			return DEAL_PID;
		}

		@Override
		public boolean isInvisible() {
			return false;
		}

		@Override
		public void run() {
			mAc.showTypeYourMove(0, 4, 0, false, 0, true);
			ArrayList<Integer> attackCards = null;
			showGameToast(null);
			// Flag 20 (set by a tap after the manual player is out) removes the animation wait.
			int wait = (gs.flags.get(20) ? 0 : mGameConfig.getAnimationMove());
			gs.moveLog.removeAllMoves();
			mAc.setEnableUndoRedo(false, false);
			// Attack cards are only collected when the manual player attacked, since only then is
			// a leaderboard score computed.
			if (getManualPlayer() == gs.playerAttack)
				attackCards = new ArrayList<>();
			// With result 1 (the TAKE_TID value) the table goes into the defender's hand,
			// otherwise to the trash; the target codes match those of getPackLocation.
			boolean defenseTakes = (gs.leadResultAction[gs.playerDefense] == 1);
			int toX = defenseTakes ? gs.playerDefense : 0;
			int toName = defenseTakes ? 0 : 3;

			Move move = new Move();
			move.startOffset = 80;
			move.moveActions = new ArrayList<>();
			PackList mlist = PacksFactory.getMoveList(gs.packs);
			for (int col = 0; col < 2; ++col) {
				mlist.setColumn(col);
				for (int row = 0; row < mlist.size(); ++row) {
					int id = mlist.get(row);
					// Rows fill from the top without gaps, so the first -1 ends the column.
					if (id == -1)
						break;
					if (attackCards != null && col == 0)
						attackCards.add(Pack.getCard(id));
					FlyAction act = new FlyAction(col, row, toX, -1, 1, toName);
					move.moveActions.add(act);
				}
			}
			relocatePack(move, 0, wait, false, R.raw.get_card_flip);

			PackList plist = PacksFactory.getPlayerList(gs.packs);
			PackList dlist = PacksFactory.getDeckList(gs.packs);
			// Cards leave the table before the refill, so the game-over check sees final hand
			// sizes.
			deal(dlist, plist, wait);
			if (checkGameOver(dlist, plist, attackCards))
				return;

			int playerDefense = gs.playerDefense;
			// If the defender took, it loses its turn: the next player after it with cards begins
			// and the following one defends. Otherwise the defender begins, or the next player
			// with cards if its hand is empty.
			if (gs.leadResultAction[playerDefense] == 1) {
				gs.playerBeginRound = getNextAttackSmartId(playerDefense, playerDefense, true);
				gs.playerDefense = getNextAttackSmartId(gs.playerBeginRound, -1, true);
			} else {
				gs.playerBeginRound = plist.setColumn(playerDefense).getPackCount() <= 0
						? getNextAttackSmartId(playerDefense, -1, true) : playerDefense;
				gs.playerDefense = getNextAttackSmartId(gs.playerBeginRound, -1, true);
			}
			gs.maxDefenseHomeCards = 6;
			// The round number feeds ContractManager.hasTranslated in later phases.
			gs.numRound++;
			gs.playerAttack = gs.playerBeginRound;
			gs.playerMove = gs.playerBeginRound;
			gs.clearLeadResult();
			pushBilletToStack(new Billet(GAME_PART1_PID));
		}

		/**
		 * The game can only end with an empty deck and at most one player holding cards; that
		 * player is the loser, and if no one holds cards durak stays -1.
		 */
		private boolean checkGameOver(PackList dlist, PackList plist, @Nullable List<Integer> attackCards) {
			if (dlist.getPackCount() > 0)
				return false;
			int durak = -1;
			int playersWithCards = 0;
			int lastWithCards = -1;
			for (int z = 0; z < gs.playerSize; ++z) {
				plist.setColumn(z);
				if (plist.getPackCount() > 0) {
					playersWithCards++;
					lastWithCards = z;
				}
			}
			if (playersWithCards > 1)
				return false;
			if (playersWithCards != 0)
				durak = lastWithCards;
			int score = calculateStatistics(plist, durak, attackCards);
			int difficulty = mGameConfig.getStringAsInt("configKeyDifficulty");
			checkForAccomplishments(difficulty, score);
			mAc.gameOver(durak);
			// Stored for the next game's Prepare in mode 1.
			gs.playerLastDurak = durak;
			onFinishGame();
			return true;
		}

		/**
		 * Each player gets totalGame +1, and the player equal to durak also gets winning +1.
		 * Manual players get a rating: the score when attack cards exist, there is a loser and it
		 * is not them, and 0 otherwise. The method returns that score only when it is positive,
		 * the player was the attacker and the game is not multiplayer, otherwise -1.
		 */
		private int calculateStatistics(PackList plist, int durak, @Nullable List<Integer> attackCards) {
			int rv = -1;
			for (int z = 0; z < gs.playerSize; ++z) {
				plist.setColumn(z);
				// With flag 5 set no statistics are written for any player.
				if (gs.flags.get(5))
					continue;
				IStore.IEditor editor = mAc.getStatistics(z).edit();
				editor.addLong("totalGame", 1L, IStore.Companion.getJsonCollectionIsUid());
				if (durak != -1 && z == durak)
					editor.addLong("winning", 1L, IStore.Companion.getJsonCollectionIsUid());
				if (isManualControl(z)) {
					if (attackCards != null && durak != -1 && durak != z) {
						int score = calculateLeaderBoardScore(attackCards);
						editor.putLong("rating", score, IStore.Companion.getJsonCollectionIsUid());
						if (score > 0 && gs.playerAttack == z && !isMPGame())
							rv = score;
					} else
						editor.putLong("rating", 0L, IStore.Companion.getJsonCollectionIsUid());
				}
				editor.apply();
			}
			return rv;
		}

		/**
		 * Steps around the table from the given player, passing over the excluded player and, when
		 * skipEmpty is true, over empty hands.
		 */
		private int getNextAttackSmartId(int from, int exclude, boolean skipEmpty) {
			final int PSIZE = getPlayersSize();
			int next = Util.getNextPlayerId(from, PSIZE);
			PackList plist = PacksFactory.getPlayerList(gs.packs);
			while (next == exclude || skipEmpty && plist.setColumn(next).getPackCount() == 0)
				next = Util.getNextPlayerId(next, PSIZE);
			return next;
		}

		/**
		 * Counts how many cards at the start of the list share the first card's value. Example: 2
		 * equal cards of weight 5, 2 players and 1 undo give (5 * 3 - 2) * 2 + 250 - 1 = 275. A
		 * single leading card scores the sum of all weights times players minus undos, and scores
		 * below 0 become 0.
		 */
		private int calculateLeaderBoardScore(@NonNull List<Integer> cards) {
			int first = -1;
			int sameValueCount = 1;
			for (int card : cards) {
				if (first == -1) {
					first = card;
					continue;
				}
				if (UCard.getValue(first) != UCard.getValue(card))
					break;
				sameValueCount++;
			}
			final int PSIZE = getPlayersSize();
			if (sameValueCount > 1) {
				int score = (Util.getLeaderBoardCardW(first) * 3 - (4 - sameValueCount)) * PSIZE + 250
						- gs.undoCount;
				return score < 0 ? 0 : score;
			}
			int weight = 0;
			for (int card : cards)
				weight += Util.getLeaderBoardCardW(card);
			int score = weight * PSIZE - gs.undoCount;
			return score < 0 ? 0 : score;
		}

		/**
		 * Refill order is the round's first attacker, then the other players in turn, with the
		 * defender last.
		 */
		private void deal(PackList dlist, PackList plist, int wait) {
			List<Integer> order = new ArrayList<>();
			order.add(gs.playerBeginRound);
			for (int next = getNextAttackSmartId(gs.playerBeginRound, gs.playerDefense, false);
					next != gs.playerBeginRound;
					next = getNextAttackSmartId(next, gs.playerDefense, false))
				order.add(next);
			order.add(gs.playerDefense);

			Move move = new Move();
			move.startOffset = 80;
			move.moveActions = new ArrayList<>();
			int packCount = dlist.getPackCount();
			// Cards are drawn from the top of the deck down. Example: 3 cards left and a first
			// player needing 2 takes indices 2 and 1; the next needing 3 takes index 0 and the
			// loop stops.
			int idx = packCount - 1;
			for (int z = 0; z < order.size(); ++z) {
				int player = order.get(z);
				plist.setColumn(player);
				int need = 6 - plist.getPackCount();
				for (; need > 0 && packCount > 0; packCount--) {
					FlyAction act = new FlyAction(0, idx, player, -1, 2, 0);
					move.moveActions.add(act);
					need--;
					idx--;
				}
				// Once the deck is empty, the rest of the order gets nothing.
				if (packCount == 0)
					break;
			}
			relocatePack(move, 0, wait, false, R.raw.get_card_flip);
			mAc.setDeckCount(dlist.getPackCount());
		}
	}

	/**
	 * Rolls back the current player's turn using the move log snapshots.
	 */
	private class Undo extends Phase {

		@Override
		public int getId() {
			return 71;
		}

		@Override
		public void run() {
			undo();
			mAc.showGameToast(gs.gameToast);
			showTypeYourMove(getRunningVisibleFazeId(), true);
			mAc.setEnableUndoRedo(gs.moveLog.isUndo(), false);
		}

		public void undo() {
			boolean goToGamePart1 = false;
			// Undo only runs during a turn; from GamePart2 the billet returns the game to
			// GamePart1 so the turn is played again.
			switch (getRunningVisibleFazeId()) {
			case WAIT_MANUAL_LEAD_PID:
			case GAME_PART1_PID:
				break;
			case GAME_PART2_PID:
				goToGamePart1 = true;
				break;
			default:
				return;
			}
			if (goToGamePart1)
				pushBilletToStack(new Billet(GAME_PART1_PID));
			// Each undo lowers the leaderboard score by one point.
			++gs.undoCount;
			Move move;
			// Each logged move restores its snapshot, then its reverse is played right away, not
			// through the billet stack, with the reverse sound.
			while ((move = gs.moveLog.getPrevMove()) != null) {
				GameSpace.MoveLogStatus status = (GameSpace.MoveLogStatus) move.currentStatus;
				status.copyTo(gs);
				Move rmove = move.createReverse();
				rmove.reverse = true;
				new FMove(rmove).run();
			}
		}
	}

	/**
	 * Redraws the whole table from gs; a multiplayer game only refills cards and the prompt,
	 * leaving trump, deck count and undo state alone.
	 */
	private class RefreshCardCont extends Phase {

		@Override
		public int getId() {
			return 70;
		}

		@Override
		public void run() {
			if (isMPGame()) {
				AnimateAction aa = new AnimateAction(DurakGameManager.this);
				mAc.fillCardCont(gs, aa, false);
				aa.pause();
				showTypeYourMove(getRunningVisibleFazeId(), false);
				return;
			}
			mAc.setDeclaringTrump(gs.suitTrump);
			AnimateAction aa = new AnimateAction(DurakGameManager.this);
			mAc.fillCardCont(gs, aa);
			aa.pause();
			PackList deckList = PacksFactory.getDeckList(gs.packs);
			mAc.setDeckCount(deckList.getPackCount());
			mAc.setEnableUndoRedo(gs.moveLog.isUndo(), false);
			mAc.setPlayerBar(-1, gs);
			mAc.showGameToast(gs.gameToast);
			mAc.showDirectionMove(gs.playerAttack, gs.playerDefense);
			showTypeYourMove(getRunningVisibleFazeId(), false);
		}
	}

	/**
	 * Starts one player's turn: recomputes limits and the action bar code, clears last turn's
	 * actions, then either plays for an AI or waits for the user.
	 */
	private class GamePart1 extends Phase {

		@Override
		public int getId() {
			return GAME_PART1_PID;
		}

		@Override
		public boolean isInvisible() {
			return false;
		}

		@Override
		public void run() {
			int player = gs.playerMove;
			boolean translatedEnabled = ContractManager.hasTranslated(
					mGameConfig, gs.numRound);
			gs.maxTranslatedCards = SearchTools.maxTranslatedCards(gs,
					translatedEnabled);
			gs.screenMenuButtonCode = yourMoveActionBarCode();
			gs.leadResultMoveActions.clear();
			// Flag 21 marks the manual player as out of cards, which onSingleTap and GamePart2
			// read.
			gs.flags.set(21, isManualPlayerOut());
			if(isMPGame() && !isAIControl(player))
				mAc.showThink(player);
            mAc.showDirectionMove(gs.playerAttack, gs.playerDefense);
			showTypeYourMove(getId(), true);
			// An AI move is logged only outside multiplayer and when the log already holds
			// entries; Dealing and Deal empty it, so a round's AI moves are logged only after the
			// user has moved. A user turn leaves the same billet for both a drag and an action
			// button, so either input resumes WaitManualLead.
			if (isAIControl(player)) {
				SearchTools.lead(gs);
				Move move = new Move();
				move.moveActions = new ArrayList<FlyAction>(gs.leadResultMoveActions);
				if(!isMPGame() && gs.moveLog.size() > 0){
					move.currentStatus = new GameSpace.MoveLogStatus(gs);		
					gs.moveLog.add(move);
				}
				new FMove(move).run();
				pushBilletToStack(new Billet(GAME_PART2_PID));
			} else
				gs.billetAfterMove = gs.billetUiAction = new Billet(
						WAIT_MANUAL_LEAD_PID);
		}
		
		/**
		 * Always false in multiplayer, so flag 21 never gets set there.
		 */
		private boolean isManualPlayerOut() {
			if(isMPGame())
				return false;
			PackList playerList = PacksFactory.getPlayerList(gs.packs, getManualPlayer());
			return (playerList.getPackCount() == 0);
		}
	}

	/**
	 * Decides who moves next after a turn, or ends the round when no one does.
	 */
	private class GamePart2 extends Phase {

		@Override
		public int getId() {
			return GAME_PART2_PID;
		}

		@Override
		public boolean isInvisible() {
			return false;
		}

		@Override
		public void run() {
            mAc.showThink(-1);
			showGameToast(gs.playerMove);
			// A negative result ends the round.
			final int nextPlayer = getNextPlayerMove();
			// The pause before dealing applies only when the manual player is still in, the
			// defender is AI, the mover is not manual and pauseRoundFin is on; the user then
			// starts the deal with an action button.
			if (nextPlayer < 0) {
				if(!gs.flags.get(21) &&
						isAIControl(gs.playerDefense) &&
						!isManualControl(gs.playerMove) &&
						mGameConfig.getBoolean("pauseRoundFin", null)){
					gs.screenMenuButtonCode = endRoundActionBarCode();
					gs.billetAfterMove = null;
					gs.billetUiAction = new Billet(DEAL_PID);
					showTypeYourMove(getId(), true);
				} else
					pushBilletToStack(new Billet(DEAL_PID));
				return;
			}
			doTransitionMove(nextPlayer);
			// Runs after doTransitionMove, so the result reset below relies on the mover before
			// the change; that is why it checks against the new playerMove only loosely.
			validateAttackPass();
			pushBilletToStack(new Billet(GAME_PART1_PID));
		}

		/**
		 * After the defender plays without taking, every other player with cards gets result 0
		 * again, so players who had passed may add cards once more.
		 */
		void validateAttackPass() {
			boolean isDefense = (gs.playerMove == gs.playerDefense);
			if(isDefense) {
				if(gs.leadResultAction[gs.playerDefense] == 1)
					return;
				PackList playerList = PacksFactory.getPlayerList(gs.packs);
				for(int z = 0; z < getPlayersSize(); ++z) {
					int size = playerList.setColumn(z).getPackCount();
					if(z != gs.playerMove && size != 0)
						gs.leadResultAction[z] = 0;
				}
			}
		}
		
		/**
		 * Gives result 1 to each non-defender with no card to add; in multiplayer only AI players
		 * are changed.
		 */
		void autoSetAttackPass() {
			for (int z = 0; z < getPlayersSize(); ++z)
				if (z != gs.playerDefense && (!isMPGame() || isAIControl(z)))
					if (!SearchTools.isAvailableToAttackCards(gs, z))
						gs.leadResultAction[z] = 1;
		}

		/**
		 * Returns the next mover or -1 to end the round; isDefenseEnough comes from
		 * Util.defensePlayerEnough with the table column counts, the defender's hand size and the
		 * round's cap.
		 */
		int getNextPlayerMove() {
			int nextAttack = -1;
			int playerMove = gs.playerMove;

			PackList plist = PacksFactory.getPlayerList(gs.packs);
			int defFieldCards = plist.setColumn(gs.playerDefense).getPackCount();
			PackList mlist = PacksFactory.getMoveList(gs.packs);
			int attFieldCards = mlist.setColumn(1).getPackCount();
			int attHandCards = mlist.setColumn(0).getPackCount();
			boolean isDefenseEnough = Util.defensePlayerEnough(attHandCards, attFieldCards,
					defFieldCards, gs.maxDefenseHomeCards);

			if(playerMove == gs.playerDefense) {
				// Result 5 passes the turn on from the defender; result 1 ends the round only when
				// isDefenseEnough, and falls out of the switch otherwise.
				switch (gs.leadResultAction[playerMove]) {
				case 5:
					nextAttack = Util.getNextAttackPlayer(gs.playerDefense,
							gs.playerDefense, gs.playerSize, plist, null);
					return nextAttack;
				case 1:
					if(isDefenseEnough)
						return nextAttack;
				}
				
				// If more cards may be added, the current attacker keeps the turn while it has
				// cards and has not passed with 1; otherwise the next attacker is searched.
				if(!isDefenseEnough) {
					autoSetAttackPass();
					if(plist.setColumn(gs.playerAttack).getPackCount() > 0 && gs.leadResultAction[gs.playerAttack] != 1)
						nextAttack = gs.playerAttack;
					else	
						nextAttack = Util.getNextAttackPlayer(gs.playerAttack,
									gs.playerDefense, gs.playerSize, plist, gs.leadResultAction);
				}
				return nextAttack;
			}
			
			// An attacker who did not pass hands the turn to the defender, unless the defender
			// took (1), in which case other attackers may add cards until isDefenseEnough, then
			// the round ends.
			if(gs.leadResultAction[playerMove] != 1) {
				if(gs.leadResultAction[gs.playerDefense] == 1) {
					if(!isDefenseEnough) {
						autoSetAttackPass();
						nextAttack = Util.getNextAttackPlayer(playerMove, gs.playerDefense, gs.playerSize, plist, gs.leadResultAction);
					}
				}
				else
					nextAttack = gs.playerDefense;
			} else {
				autoSetAttackPass();
				nextAttack = Util.getNextAttackPlayer(playerMove, gs.playerDefense, gs.playerSize, plist, gs.leadResultAction);
			}
			return nextAttack;
		}

		/**
		 * A defender with result 5 swaps roles: it becomes attacker and round starter, and the
		 * next player defends and moves. Any other defender result makes next the mover and
		 * attacker; an attacker with result 1 hands both roles on, otherwise only the turn.
		 */
		void doTransitionMove(int next) {
			if(gs.playerMove == gs.playerDefense) {
				if(gs.leadResultAction[gs.playerMove] != 5) {
					gs.playerMove = next;
					gs.playerAttack = next;
				} else {
					gs.playerBeginRound = gs.playerAttack = gs.playerDefense;
					gs.playerDefense = gs.playerMove = next;
				}
			} else {
				if(gs.leadResultAction[gs.playerMove] != 1) {
					gs.playerMove = next;
				}
				else
					gs.playerAttack = gs.playerMove = next;
			}
		}

		/**
		 * 14 after the defender took (result 1), 13 otherwise.
		 */
		int endRoundActionBarCode() {
			if(gs.leadResultAction[gs.playerDefense] == 1)
				return 14;
			return 13;
		}
	}

	/**
	 * Turns the user's input into a result for the mover; it either waits again by leaving its own
	 * billet in both fields, or continues to GamePart2.
	 */
	private class WaitManualLead extends Phase {

		@Override
		public int getId() {
			return WAIT_MANUAL_LEAD_PID;
		}

		@Override
		public boolean isInvisible() {
			return false;
		}

		@Override
		public void run() {
			int player = gs.playerMove;
			// No card moved means an action button: the defender gets 1 unless it already has 5,
			// an attacker gets 1 unless it already has 2.
			if (gs.leadResultMoveActions.size() == 0) {
				if(gs.playerMove == gs.playerDefense) {
					if(gs.leadResultAction[player] != 5) {
						gs.leadResultAction[player] = 1;
					}
				} else {
					if(gs.leadResultAction[player] != 2)
						gs.leadResultAction[player] = 1;
				}
			} else {
				boolean translatedEnabled = ContractManager.hasTranslated(
						mGameConfig, gs.numRound);
				gs.maxTranslatedCards = SearchTools.maxTranslatedCards(gs,
						translatedEnabled);
				PackList mlist = PacksFactory.getMoveList(gs.packs);
				int attHandCards = mlist.setColumn(0).getPackCount();
				int attFieldCards = mlist.setColumn(1).getPackCount();
				
				if(player == gs.playerDefense) {
					FlyAction fa = gs.leadResultMoveActions.get(0);
					// A defender card sent to column 0 sets result 5; the user is asked again
					// while column 0 is under maxTranslatedCards and the hand has another card of
					// the first column-0 card's value.
					if(fa.toX == 0) {
						gs.leadResultAction[player] = 5;
						if(attHandCards < gs.maxTranslatedCards
								&& isAvailableTranslatedCards(player, mlist.setColumn(0).get(0))) {
							gs.billetAfterMove = gs.billetUiAction = new Billet(getId());
							gs.screenMenuButtonCode = yourMoveActionBarCode();
							gs.leadResultMoveActions.clear();
							showTypeYourMove(getId(), true);
							return;
						}
					}
					else {
						// Equal column counts mean every attack card is covered and the defender's
						// turn ends with 2; otherwise the user must keep playing, with result 0.
						if(attHandCards == attFieldCards)
							gs.leadResultAction[player] = 2;
						else {
							gs.billetAfterMove = gs.billetUiAction = new Billet(getId());
							gs.screenMenuButtonCode = yourMoveActionBarCode();
							gs.leadResultMoveActions.clear();
							gs.leadResultAction[player] = 0;
							showTypeYourMove(getId(), true);
							return;
						}
					}
				} else {
					// An attacker is asked to continue while more cards may be added, it still has
					// a card to add, and either the defender took or config_key_durak_single_move
					// is off; in all cases the attacker's result becomes 2.
					if(!Util.defensePlayerEnough(attHandCards, attFieldCards,
						PacksFactory.getPlayerList(gs.packs).setColumn(gs.playerDefense).getPackCount(),
						gs.maxDefenseHomeCards)) {
						if(SearchTools.isAvailableToAttackCards(gs, player))
							if(gs.leadResultAction[gs.playerDefense] == 1 ||
									!mGameConfig.getBoolean("config_key_durak_single_move", null)) {
								gs.billetAfterMove = gs.billetUiAction = new Billet(getId());
								gs.screenMenuButtonCode = 13;
								gs.leadResultMoveActions.clear();
								gs.leadResultAction[player] = 2;
								showTypeYourMove(getId(), true);
								return;
							}
					}				
					gs.leadResultAction[player] = 2;
				}
			}
			pushBilletToStack(new Billet(GAME_PART2_PID));
		}
		
		/**
		 * True when the hand holds at least one card of the same value as the given card.
		 */
		boolean isAvailableTranslatedCards(int player, int firstCardTranslated) {
			PackList plist = PacksFactory.getPlayerList(gs.packs, player);
			int val = UCard.getValue(Pack.getCard(firstCardTranslated));
			int count = NumericList.calculateValue(plist, val);
			return (count > 0);
		}
	}

	/**
	 * Animates one Move; a reversed move, as played by Undo, uses the pick-up sound instead of the
	 * put-down sound.
	 */
	private class FMove extends PhaseMove {

		public FMove(Move move) {
			super(move);
		}

		@Override
		public void run() {
			mAc.setEnableUndoRedo(gs.moveLog.isUndo(), false);
			// Flag 20 removes the animation wait.
			int wait = (gs.flags.get(20) ? 0 : mGameConfig
					.getAnimationMove());
			int sndId = (moveRoot.reverse ? R.raw.get_card_flip
					: R.raw.put_card_flip);
			relocatePack(moveRoot, 0, wait, false, sndId);
		}
	}

	/**
	 * Walks the opening deal order: 6 passes over the players, one card each per pass, taken from
	 * index cardsSize - 1 downward; subclasses decide what each step does.
	 */
	private abstract static class DealingToPlayers {
		public void start(int PSIZE, int cardsSize) {
			for (int num = 0, idx = cardsSize - 1; num < 6; ++num) {
				for (int pIdx = 0; pIdx < PSIZE; pIdx++, --idx)
					onDeal(idx, pIdx, num);
			}
		}

		/**
		 * idx is the deck index, targetPlayer the receiving player and num the pass, 0 to 5.
		 */
		protected abstract void onDeal(int idx, int targetPlayer, int num);
	}
}

/*
 * Runs the Kozel card game on top of the shared online game manager: it builds the GameSpace, maps
 * phase billets to phase objects, and turns UI drags, taps and dialogs into billets pushed onto
 * the game thread's stack before waking that thread. The GameSpace fields billetAfterMove and
 * billetUiAction act as gates: hasOnUiMove and hasOnUiAction report them, move and onUiAction push
 * and then clear them, and clearNextPhaseBillets drops both. Moves are resolved through
 * getPackLocation, which finds a card in a hand or on the table, and are validated by SearchTools
 * against the contract. Prepare resets the space for a new game and RefreshCardCont redraws it.
 */
package ru.belnotra.atlas.android.game.kozel;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.belnotra.atlas.android.activities.kozel.KozelController;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.customization.KozelCustom;
import ru.belnotra.atlas.android.game.AnimateAction;
import ru.belnotra.atlas.android.game.Billet;
import ru.belnotra.atlas.android.game.GameFields;
import ru.belnotra.atlas.android.game.LastTrick;
import ru.belnotra.atlas.android.game.Move;
import ru.belnotra.atlas.android.game.OnlineGameManager;
import ru.belnotra.atlas.android.game.Phase;
import ru.belnotra.atlas.android.game.kozel.Search.SearchTools;
import ru.belnotra.atlas.android.game.kozel.environment.Contract;
import ru.belnotra.atlas.android.game.kozel.environment.GameSpace;
import ru.belnotra.atlas.android.game.kozel.environment.PacksFactory;
import ru.belnotra.atlas.android.game.kozel.hints.GameHint;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

public final class KozelPlayMechanics extends OnlineGameManager implements
    IKozelPlayMechanics {

	private static final String TAG = "KozelPlayMechanics";
	
	/**
	 * A single shared marker that setLockUiFlag stores in billetAfterMove for a multiplayer
	 * client; move never pushes it there, so it only makes hasOnUiMove return true.
	 */
	private final static Billet BILLET_EMPTY = new Billet(67);

	/**
	 * Field initializers run after the superclass constructor returns, so this casts whatever gf
	 * holds by then; the cast needs gf to be a GameSpace, as createGameFields produces.
	 */
	public GameSpace gs = (GameSpace) gf;
	
	private GameConfig_v3 mGameConfig;
	private KozelCustom mGameCustom;
	private KozelController mGc;
	private KozelContractConfiguration mKozelContractConfiguration;
	private Contract mContract;
	private KozelPhases mPhases;

	/**
	 * Cached by getTimeLeadScan; any value below 1 means not yet computed, and Prepare resets it
	 * to 0 so each new game reads it again from the current difficulty.
	 */
	private int mTimeLeadScan;
	
	public KozelPlayMechanics(final KozelController gc,
	    final GameFields gameFields) {
		super(gc, gameFields);
		
		mGameConfig = gc.getGameConfig();
		mGameCustom = (KozelCustom) gc.getGameCustom();
		mKozelContractConfiguration = gc.getAgreement();
		mGc = gc;

		// ContractManager receives gs, which is already set here because field initializers have
		// run.
		putPreloadedPhases(new RefreshCardCont());
		mContract = new ContractManager(mKozelContractConfiguration, gs);
		mPhases = new KozelPhases(gc, this);
	}
	
	@Override
	protected GameFields createGameFields(final GameController controller) {
		// This local shadows the gs field, which is not yet assigned while the fields are being
		// created.
		final GameSpace gs = new GameSpace();
		gs.prepare(controller.getController().getApp().isNetworkConnected(),
		    controller.getGameConfig().getPlayersSize());
		
		return gs;
	}
	
	@Override
	public void prepareMPClient(String hostName, int port, int sourceGameId) {
		super.prepareMPClient(hostName, port, sourceGameId);
		
		// A multiplayer client starts with an empty last-trick record tied to the source game and
		// without hints.
		gs.lastTrick = new LastTrick(sourceGameId);
		gs.gameHint = null;
		
		mGc.initViews(true);
		
		startGameThread();
	}

	@Override
	public KozelCustom getGameCustom() {
	  return mGameCustom;
	}
	
	@Override
	public Contract getContract() {
	  return mContract;
	}
	
	@Override
	public int getRunningVisibleFazeId() {
	  // A multiplayer client reports the phase id held in mpFaze instead of the one the superclass
	  // tracks.
	  return isMpClient() ? mpFaze : super.getRunningVisibleFazeId();
	}

	@Override
	public Phase getPreloadedPhases(Billet billet) {
		Phase phase;
		
		// 68 is Prepare's own id; its redeal mode is read from key 20, the key Prepare and
		// doDealing put their mode under.
		if (billet.phaseId == 68) {
			phase = new Prepare(billet.getInt(20));
		} else {
			phase = super.getPreloadedPhases(billet);
			// The superclass result is passed to KozelPhases, which may return a different phase
			// for the same billet.
			phase = mPhases.getPhase(phase, billet);

		}
		return phase;
	}

	@Override
	public void createActionsToMove(int fromPack, int toPack,
	    List<FlyAction> actions) {
		// Nothing is offered unless a move billet is pending.
		if (!hasOnUiMove()) {
			return;
		}

		final FlyAction action = new FlyAction();

		getPackLocation(action, fromPack, true);
		
		// Leaves unless the card sits in a hand (area 0) whose player, stored in fromX, is
		// manually controlled.
		if (action.fromName != 0 || !isManualControl(action.fromX)) {
			return;
		}
		
		int[] packs = gs.packs;
		PackList moves = PacksFactory.getMovesList(packs);
		// fromX holds the player column that getPackLocation found, not a row.
		final int movesY = action.fromX;
		final int movesX = gs.rowMove;
		final int players = gs.playerSize;
		
		// With no target given, the target is the blank table slot at index player + rowMove *
		// players if it is empty; with 4 players, rowMove 2 and player 1 that is slot 9.
		if (toPack == -1) {
			for (int i = 0; i < players; i++) {
				if (i == movesY && moves.get(
				    i + movesX * players) == -1) {
					toPack = gs.moveBlank;
					break;
				}
			}
		}
		
		if (toPack == -1) {
			return;
		}
				
		getPackLocation(action, toPack, false);
		// The blank's location is row playerSize * rowMove, so adding the player column gives that
		// player's slot, 9 in the example above.
		action.toY += movesY;
		int phaseId = getRunningVisibleFazeId();
		
		boolean valid = SearchTools.checkToMove(gs, mContract,
		    fromPack, movesY, phaseId);
		
		if (valid) {
			actions.add(action);
		}
	}
	
	/**
	 * Добавить запрещённые для хода карты
	 * @param player номер игрока
	 * @param out коллекция запрещённых карт
	 */
	@Override
	public void createDisableCardNDecks(int player,
      Collection<Integer> out) {
    // Collects card-deck codes of the player's cards that checkToMove rejects in the current
    // phase; empty slots (-1) are skipped.
    PackList handList = PacksFactory.getPlayerList(gs.packs, player);
    
    for (int i = 0; i < handList.size(); i++) {
      final int pack = handList.get(player, i);
      if (pack == -1) {
        continue;
      }
      
      final int phaseId = getRunningVisibleFazeId();
      final boolean valid = SearchTools.checkToMove(gs, mContract,
          pack, player, phaseId);
      
      if (!valid) {
        out.add(Pack.getCardNDeck(pack));
      }
    }
  }
	
	public int getPackLocation(FlyAction action, int pack,
	    final boolean aIsFrom) {
		int cardNDeck = Pack.getCardNDeck(pack);
	
		// A blank only matches when its card-deck code equals that of gs.moveBlank, and it is then
		// placed on the table at row playerSize * rowMove.
		if (Pack.isBlank(pack)) {
			if (cardNDeck == Pack.getCardNDeck(gs.moveBlank)) {
				action.set(0, gs.playerSize *
				    gs.rowMove, 1, aIsFrom);
				return gs.moveBlank;
			}
		} else {
			// Hands are searched player by player before the table, and the first card with the
			// same card-deck code wins; the stored pack is returned, which may carry other flags
			// than the argument.
			PackList h = PacksFactory.getPlayerList(gs.packs);
		
			//поиск в руке
			for (int i = 0; i < getPlayersSize(); i++) {
				h.setColumn(i);
				for (int j = 0; j < h.size(); j++) {
					int found = h.get(j);
					if (found == -1) {
						continue;
					}
					int deck = Pack.getCardNDeck(found);
					if (cardNDeck == deck) {
						action.set(i, j, 0, aIsFrom);
						return found;
					}
				}
			}
		
			//поиск на столе
			h = PacksFactory.getMovesList(gs.packs);
			for (int i = 0; i < h.size(); i++) {
				int found = h.get(i);
				if (found == -1) {
					continue;
				}
				int deck = Pack.getCardNDeck(found);
				if (cardNDeck == deck) {
					action.set(0, i, 1, aIsFrom);
					return found;
				}
			}
		}
	
		// When nothing matches, the action is left untouched and the argument is returned as it
		// came.
		Log.w(TAG, "Location not found pack " + pack);
		return pack;
	}
	
	@Override
	public void move(final List<FlyAction> actions, boolean testing) {
		//блокируем пользовательский интерфейс на время совершения хода
		doLockUi();

		Move move = new Move();
		// Only the list is copied: the face changes below still apply to the same FlyAction
		// objects that the Move holds.
		move.moveActions = new ArrayList<FlyAction>(actions);
		
		int phaseId = getRunningVisibleFazeId();
		switch (phaseId) {
		case 3:
			for (FlyAction a : actions) {
				a.toFace = 1;
			}
			break;
	
		case 16:
		case 17:
			for (FlyAction action : actions) {
				action.toFace = 2;
				action.fromFace = 1;
			}
			break;
	
		default:
			break;
		}
	
		// The animation billet is pushed first, then, except on a multiplayer client, the pending
		// after-move billet.
		Billet b = new Billet(73);
		b.put(0, move);
		
		//сложить на стек билет с анимацией хода
		pushBilletToStack(b);
		
		if (!mpClient) {
			//сложить на стек билет с данными обработки хода
			pushBilletToStack(gs.billetAfterMove);
		}
		
		// Clearing it makes hasOnUiMove false, so no further move is accepted until a new billet
		// is set.
		gs.billetAfterMove = null;
		notifyGameThread();
	}
	
	@Override
	public boolean isSwitchSelected(final int packFirst, final int packSecond) {
	  final FlyAction actFirst = new FlyAction();
	  final FlyAction actSecond = new FlyAction();
	  
	  getPackLocation(actFirst, packFirst, true);
	  getPackLocation(actSecond, packSecond, false);
	  
	  // True when both cards resolve to the same area and the same x; table cards always have x 0,
	  // so any two table cards match.
	  return actFirst.fromX == actSecond.toX &&
	      actFirst.fromName == actSecond.toName;
	}

	@Override
	public void setLockUiFlag(int faze, int actor, boolean lockUi,
      boolean lockDialog) {
	  super.setLockUiFlag(faze, actor, lockUi, lockDialog);
		if (mpClient) {
			// A client accepts moves only while neither the UI nor a dialog is locked.
			gs.billetAfterMove = (lockUi || lockDialog) ? null : BILLET_EMPTY;
		}
	}
	
	@Override
	public boolean hasOnUiMove() {
		return gs.billetAfterMove != null;
	}

	@Override
	public boolean hasOnUiAction() {
		return gs.billetUiAction != null;
	}

	public void resetOnUiAction() {
		gs.billetUiAction = null;
	}
	
	@Override
	public void onDialogAction(int dialogCode) {
		// RefreshCardCont shows the tap dialog while flag 21 is set, so clearing it first keeps
		// the dialog from coming back after it is answered.
		gs.flags.clear(21);
		super.onDialogAction(dialogCode);
	}

	@Override
	public void onDialogAction(int buttonCode, int aCheckCode) {
		gs.flags.clear(21);
		super.onDialogAction(buttonCode, aCheckCode);
	}
	
	public void onUiAction() {
		doLockUi(); //блокируем пользовательский интерфейс на время действия

		// Callers are expected to check hasOnUiAction first, since the pending billet is pushed as
		// it stands.
		pushBilletToStack(gs.billetUiAction);

		gs.billetUiAction = null;
		notifyGameThread();
	}
	
	@Override
	public void doRefreshPlayersBar() {
		if (gs != null) {
			mGc.setPlayerBar(-1, gs);
		}
	}
	
	@Override
	public List<FlyAction> getTargetActions(int pack) {
		// The inherited list is reused, so the list returned is overwritten on the next call.
		targetActions.clear();
		FlyAction targetAction = new FlyAction(0, -1,
		    0, -1, 1, 1);
		targetActions.add(targetAction);
		return targetActions;
	}

	@Override
	public int getPack(int player, int cardPos, final int place) {
		PackList h = PacksFactory.getPackList(gf.packs, player, place);
		// Returns -1 when the factory has no list for that player and place.
		if (h == null) {
			return -1;
		} else {
			return h.get(cardPos);
		}
	}

	public int getNumRound() {
		return gs.numRound;
	}

	@Override
	public void doDealing() {
	  super.doDealing();
	
    // The mode goes under key 20, the same key Prepare pushes its redeal mode under.
    pushBilletToStack(
        new Billet(69).put(20, 1));
	  notifyGameThread();
	}

	public LastTrick getLastTrick() {
		return gs.lastTrick;
	}

	public GameHint doGameHint() {
		return gs.gameHint;
	}
	
	@Override
  public void onFinallyGameThread() {
		// Only a local game saves its space to the config; the system messages are saved in every
		// case.
		if (!isMPGame()) { // gameconfig не используется в сети
		  mGameConfig.saveGameSpace(gs);
		}
		//сохранить накопившиеся системные сообщения
		mGc.onSaveSystemMessages();
  }
	
	protected void refreshScreenMenuButton(int aScreenMenuButtonCode) {
		// The code is kept in gs so that RefreshCardCont can apply it again after a redraw.
		gs.screenMenuButtonCode = aScreenMenuButtonCode;
		int player = gs.playerMove;
		mGc.setActionBarItem(player, gs.screenMenuButtonCode,
		    isRemoteControl(player));
	}
	
	@Override
	public void clearNextPhaseBillets() {
		super.clearNextPhaseBillets();
		gs.billetAfterMove = null;
		gs.billetUiAction = null;
	}
	
	public int getTimeLeadScan() {
    // Computed once per game from the difficulty; reset by Prepare.
    if (mTimeLeadScan < 1) {
      mTimeLeadScan = getGameCustom().getTimeLeadScan(getGameConfig().getDifficulty());
    }
    return mTimeLeadScan;
  }

	private final class RefreshCardCont extends Phase {

		@Override
		public int getId() {
			return 70;
		}

		@Override
		public void run() {
			// A multiplayer game only refills the cards and prompts the mover, without the
			// undo/redo, player bar, dialog and menu refresh done locally.
			if (isMPGame()) {
				AnimateAction animateAction = new AnimateAction(
				    KozelPlayMechanics.this);
				mGc.fillCardCont(gs, animateAction, false);
				animateAction.pause();
				mGc.showTypeYourMove(gs.playerMove,
				    getRunningVisibleFazeId(), null);
			} else {
				AnimateAction animateAction = new AnimateAction(
				    KozelPlayMechanics.this);
				mGc.fillCardCont(gs, animateAction);
				animateAction.pause();

				// Undo and redo are enabled together from the move log.
				boolean unlockUndo = gs.moveLog.isUndo();
				mGc.setEnableUndoRedo(unlockUndo, false);
				mGc.setPlayerBar(-1, gs);
				mGc.showGameDialog(gs.gameDialog);
				refreshScreenMenuButton(gs.screenMenuButtonCode);
				if (gs.flags.get(21)) {
					mGc.showTapDialog();
				}
				mGc.showTypeYourMove(gs.playerMove,
				    getRunningVisibleFazeId(), null);
			}
		}
	}
	
	private final class Prepare extends Phase {
		int mode;

		private Prepare(final int modeRedeal) {
			mode = modeRedeal;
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
			// Resets the space for a new game with the configured player count, drops client mode,
			// and becomes a server only if prepareRemoteClient says so, and only then loads remote
			// profiles and agreement.
			int playersSize = mGameConfig.getPlayersSize();
			gs.prepare(getController().getApp().isNetworkConnected(),
	        playersSize);
			setGameInProgress(true);
			gs.setCalculateStatistic(true);
			mTimeLeadScan = 0;
			
			mpClient = false;
			mKozelContractConfiguration.setMpRemote(mpClient, null);
			mpServer = mGc.prepareRemoteClient();
			if (mpServer) {
				mGc.prepareRemoteProfiles();
				mGc.prepareRemoteAgreement();
			}

			mGc.initViews(true);
			
			mGc.setEnableUndoRedo(gs.moveLog.isUndo(), false);
			mGc.setPlayerBar(-1, gs);
	    mGc.showGameDialog(null);
			mGc.showPlayerProgress(-1);
			
	    Bundle args = prepareArgs();
	    mGc.onSystemMessage(args);
			
			// The redeal mode given to this phase is passed on under key 20.
			pushBilletToStack(new Billet(69).put(
          20, mode));
		}
	}
}

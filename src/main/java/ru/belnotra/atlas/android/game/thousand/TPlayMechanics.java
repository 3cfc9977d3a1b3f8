package ru.belnotra.atlas.android.game.thousand;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.belnotra.atlas.android.activities.thousand.ThousandController;
import ru.belnotra.atlas.android.aima.environment.NumericList;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.aima.environment.UCard;
import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.customization.ThousandCustom;
import ru.belnotra.atlas.android.game.Billet;
import ru.belnotra.atlas.android.game.GameFields;
import ru.belnotra.atlas.android.game.LastTrick;
import ru.belnotra.atlas.android.game.Move;
import ru.belnotra.atlas.android.game.OnlineGameManager;
import ru.belnotra.atlas.android.game.Trick;
import ru.belnotra.atlas.android.game.thousand.environment.Contract;
import ru.belnotra.atlas.android.game.thousand.environment.GameSpace;
import ru.belnotra.atlas.android.game.thousand.environment.LeadLogStatus;
import ru.belnotra.atlas.android.game.thousand.environment.PacksFactory;
import ru.belnotra.atlas.android.game.thousand.hints.GameHint;
import ru.belnotra.atlas.android.game.thousand.phases.AllMy;
import ru.belnotra.atlas.android.game.thousand.phases.Assign;
import ru.belnotra.atlas.android.game.thousand.phases.Calc;
import ru.belnotra.atlas.android.game.thousand.phases.CancelAllMy;
import ru.belnotra.atlas.android.game.thousand.phases.CancelDownCards;
import ru.belnotra.atlas.android.game.thousand.phases.Dealing;
import ru.belnotra.atlas.android.game.thousand.phases.DeclineHiddenGame;
import ru.belnotra.atlas.android.game.thousand.phases.DownCards1;
import ru.belnotra.atlas.android.game.thousand.phases.DownCards2;
import ru.belnotra.atlas.android.game.thousand.phases.FMove;
import ru.belnotra.atlas.android.game.thousand.phases.GameOver;
import ru.belnotra.atlas.android.game.thousand.phases.HiddenGame;
import ru.belnotra.atlas.android.game.thousand.phases.Lead;
import ru.belnotra.atlas.android.game.thousand.phases.MoveDownCards;
import ru.belnotra.atlas.android.game.thousand.phases.MoveTrick;
import ru.belnotra.atlas.android.game.thousand.phases.Prepare;
import ru.belnotra.atlas.android.game.thousand.phases.RefreshCardCont;
import ru.belnotra.atlas.android.game.thousand.phases.Reshuffle;
import ru.belnotra.atlas.android.game.thousand.phases.Reshuffle6;
import ru.belnotra.atlas.android.game.thousand.phases.ShowDialogAssign;
import ru.belnotra.atlas.android.game.thousand.phases.TenderWidow;
import ru.belnotra.atlas.android.game.thousand.phases.Undo;
import ru.belnotra.atlas.android.game.thousand.phases.WidowMove;
import ru.belnotra.atlas.android.game.thousand.phases.WidowOpen;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

/**
 * Механика игры "Тысяча": держит GameSpace, договор и все фазы (game/thousand/phases), которые
 * выполняются в потоке игры по билетам. Ручные ходы: в фазе 1 (снос) карта кладётся на место
 * соперника (строка 0 ходов), в фазе 3 (розыгрыш) - на своё место текущей взятки.
 */
public final class TPlayMechanics extends OnlineGameManager implements ITPlayMechanics {

	private static final String TAG = "TPlayMechanics";

	/**
	 * This billet is never pushed. On a client it is only a non-null marker that makes hasOnUiMove
	 * true.
	 */
	private final static Billet BILLET_EMPTY = new Billet(67);

	/** Фаза ручного сноса карт. */
	private static final int DOWN_CARDS_PID = 1;
	/** Фаза розыгрыша. */
	private static final int LEAD_PID = 3;

	/**
	 * Места ходов, которые показываются игроку (индекс - игрок); общий буфер фаз для
	 * ThousandController.showTypeYourMove.
	 */
	public static final boolean[] directMoveBlanks = new boolean[PacksFactory.MAX_PLAYER];

	/**
	 * Работает потому, что createGameFields всегда создаёт GameSpace. Фазы запоминают этот объект,
	 * поэтому он не заменяется, а только готовится заново (prepare).
	 */
	public GameSpace gs = (GameSpace) gf;

	private final ThousandController mGc;
	private final GameConfig_v3 mGameConfig;
	private final ThousandCustom mGameCustom;
	private final TContractConfiguration mContract;

	/**
	 * 0 means not read yet; see getTimeLeadScan.
	 */
	private int mTimeLeadScan;

	public TPlayMechanics(final ThousandController gc, final GameFields gameFields) {
		super(gc, gameFields);

		mGc = gc;
		mGameConfig = gc.getGameConfig();
		mGameCustom = (ThousandCustom) gc.getGameCustom();
		mContract = gc.getAgreement();

		// The phases read gs and the contract in their constructors, so both must exist first.
		putPreloadedPhases(new DownCards1(gc, this));
		putPreloadedPhases(new TenderWidow(gc, this));
		putPreloadedPhases(new Lead(gc, this));
		putPreloadedPhases(new Calc(gc, this));
		putPreloadedPhases(new Reshuffle(gc, this));
		putPreloadedPhases(new MoveDownCards(gc, this));
		putPreloadedPhases(new Assign(this));
		putPreloadedPhases(new MoveTrick(this));
		putPreloadedPhases(new WidowOpen(gc, this));
		putPreloadedPhases(new CancelDownCards(gc, this));
		putPreloadedPhases(new AllMy(gc, this));
		putPreloadedPhases(new ShowDialogAssign(gc, this));
		putPreloadedPhases(new GameOver(gc, this));
		putPreloadedPhases(new WidowMove(gc, this));
		putPreloadedPhases(new DownCards2(gc, this));
		putPreloadedPhases(new HiddenGame(gc, this));
		putPreloadedPhases(new DeclineHiddenGame(gc, this));
		putPreloadedPhases(new Reshuffle6(gc, this));
		putPreloadedPhases(new CancelAllMy(gc, this));
		putPreloadedPhases(new Prepare(gc, this));
		putPreloadedPhases(new Dealing(gc, this));
		putPreloadedPhases(new RefreshCardCont(gc, this));
		putPreloadedPhases(new Undo(gc, this));
		putPreloadedPhases(new FMove(gc, this));
	}

	@Override
	protected GameFields createGameFields(final GameController controller) {
		final GameSpace space = new GameSpace();
		// The fields are prepared here and again in onPrepare, because the same GameSpace object
		// is reused for every game.
		space.prepare(controller.getController().getApp().isNetworkConnected(),
				controller.getGameConfig().getPlayersSize());
		return space;
	}

	/**
	 * Готовит новую партию (фаза 68): поля, сетевой режим, экран и лист записи.
	 */
	public void onPrepare(int startMode) {
		// The existing GameSpace is prepared in place, since the phases already hold a reference
		// to it.
		gs.prepare(getController().getApp().isNetworkConnected(), mGameConfig.getPlayersSize());
		setGameInProgress(true);
		gs.setCalculateStatistic(true);
		mTimeLeadScan = 0;

		// Each new game starts as host; remote clients are looked for only after the contract is
		// told there is no remote side.
		mpClient = false;
		mContract.setMpRemote(false, null);
		// Remote profiles and the remote agreement are prepared only when a remote client was set
		// up.
		mpServer = mGc.prepareRemoteClient();
		if (mpServer) {
			mGc.prepareRemoteProfiles();
			mGc.prepareRemoteAgreement();
		}

		mGc.initViews(true);
		mGc.setEnableUndoRedo(false, false);
		mGc.setPlayerBar(-1, gs);
		mGc.fillScoresheet(gs.scoreSheet, gs.numRound, gs.numGoldRound);
	}

	@Override
	public void prepareMPClient(String hostName, int manualPlayer, int playerSize) {
		super.prepareMPClient(hostName, manualPlayer, playerSize);

		// The last trick is sized to the host's player count. gameHint is cleared so doGameHint
		// returns null on a client.
		gs.lastTrick = new LastTrick(playerSize);
		gs.gameHint = null;

		mGc.initViews(true);

		// The game thread starts only after the views are initialized.
		startGameThread();
	}

	@Override
	public ThousandCustom getGameCustom() {
		return mGameCustom;
	}

	@Override
	public Contract getContract() {
		return mContract;
	}

	@Override
	public ScoreSheet getScoresheet() {
		return gs.scoreSheet;
	}

	@Override
	public int getRunningVisibleFazeId() {
		// A client shows the phase id received from the host.
		return isMpClient() ? mpFaze : super.getRunningVisibleFazeId();
	}

	/**
	 * Записывает во взятку (или прикуп) кто начал, кто взял и козырь, а также карты строки row.
	 * При show копирует её в последнюю взятку и отмечает карты как увиденные всеми
	 * (FLAG_NOTICED); иначе последняя взятка очищается.
	 */
	public static void fixingLastTrick(GameSpace gs, Trick trick, int beginPlayer, int winPlayer,
									   int suitTrump, int row, boolean show) {
		// The trick always receives the data; the last trick receives it only when show is true,
		// and is reset otherwise.
		trick.playerBeginDrawing = beginPlayer;
		trick.playerWinTrick = winPlayer;
		trick.suitTrump = suitTrump;

		final LastTrick lastTrick = gs.lastTrick;
		if (show) {
			lastTrick.playerBeginDrawing = beginPlayer;
			lastTrick.playerWinTrick = winPlayer;
			lastTrick.suitTrump = suitTrump;
		} else {
			lastTrick.reset();
		}

		final PackList moves = PacksFactory.getMovesList(gs.packs);
		for (int player = 0; player < gs.playerSize; player++) {
			int pack = moves.get(player, row);
			trick.setValueAt(player, pack);
			if (show) {
				lastTrick.setValueAt(player, pack);
				// Empty places (-1) are copied as they are and are not flagged.
				if (pack != -1) {
					moves.set(row, Pack.setAttr(pack, Pack.FLAG_NOTICED, true));
				}
			}
		}
	}

	@Override
	public void createActionsToMove(int fromPack, int toPack, List<FlyAction> actions) {
		// No drag is possible unless a phase has set a billet that waits for a manual move.
		if (!hasOnUiMove()) {
			return;
		}

		final FlyAction action = new FlyAction();
		final int pack = getPackLocation(action, fromPack, true);
		// For a card found in a hand, fromX is the owning player and fromName is 0.
		final int player = action.fromX;
		// Only a card from the hand of a manually controlled player can be moved.
		if (action.fromName != 0 || !isManualControl(player)) {
			return;
		}

		final int phaseId = getRunningVisibleFazeId();
		for (int column = 0; column < gs.moveBlanks.length; column++) {
			// With toPack -1, the first visible free place is chosen. Otherwise only the table
			// place (name 1) in the column of toPack is considered.
			if (toPack != -1) {
				final FlyAction target = new FlyAction();
				getPackLocation(target, toPack, false);
				if (target.toName != 1 || target.toX != column) {
					continue;
				}
			}
			// Only places flagged FLAG_VIS can receive a card.
			if (!Pack.isFlag(gs.moveBlanks[column], Pack.FLAG_VIS)) {
				continue;
			}

			final int row;
			if (phaseId == LEAD_PID) {
				// During the lead phase, a card goes only to the player's own column in the
				// current row, and only if it passes isValidLead.
				if (column != player || !isValidLead(player, Pack.getCard(pack))) {
					continue;
				}
				row = gs.rowMove;
			} else if (phaseId == DOWN_CARDS_PID) {
				// During the down-cards phase, a card goes to row 0 of any other player's column.
				if (column == player) {
					continue;
				}
				row = 0;
			} else {
				// In any other phase no move is created.
				return;
			}

			// -1 marks an empty place, so an occupied place is skipped.
			if (PacksFactory.getMovesList(gs.packs).get(column, row) != -1) {
				continue;
			}

			action.toX = column;
			action.toY = row;
			action.toName = 1;
			// At most one action is added per call.
			actions.add(action);
			return;
		}
	}

	/**
	 * Карта игрока, которую сейчас нельзя положить во взятку.
	 */
	@Override
	public void createDisableCardNDecks(int player, Collection<Integer> out) {
		if (getRunningVisibleFazeId() != LEAD_PID) {
			return;
		}
		final PackList hand = PacksFactory.getPlayerList(gs.packs, player);
		final List<Integer> cards = new ArrayList<>(hand.size());
		for (int i = 0; i < hand.size(); i++) {
			cards.add(hand.get(player, i));
		}
		for (int pack : cards) {
			// Empty slots (-1) are skipped, and disabled cards are reported by cardNDeck.
			if (pack != -1 && !isValidLead(player, Pack.getCard(pack))) {
				out.add(Pack.getCardNDeck(pack));
			}
		}
	}

	/**
	 * Заходить можно любой картой; иначе - в масть захода, без неё козырем (если козырь
	 * объявлен и договор обязывает), иначе любой картой.
	 */
	boolean isValidLead(int player, int card) {
		// The first card of a trick may be any card.
		if (gs.numCardDrawing == 0) {
			return true;
		}
		final int led = PacksFactory.getMovesList(gs.packs).get(gs.playerBeginDrawing, gs.rowMove);
		// If the leader's place in the current row is still empty, any card is allowed.
		if (led == -1) {
			return true;
		}
		final int ledSuit = UCard.getSuit(Pack.getCard(led));
		final int suit = UCard.getSuit(card);
		final PackList hand = PacksFactory.getPlayerList(gs.packs, player);
		// A player holding the led suit must follow it.
		if (NumericList.containsSuit(hand, ledSuit)) {
			return suit == ledSuit;
		}
		// For example, with no card of the led suit, a declared trump, trumps4 off and a trump in
		// hand, only trumps are valid. If suitTrump is -1, any card is valid.
		if (gs.suitTrump != -1 && !mContract.forbiddenTrumps4() && NumericList.containsSuit(hand, gs.suitTrump)) {
			return suit == gs.suitTrump;
		}
		return true;
	}

	/**
	 * Ищет карту (или место хода) в руках и на столе, заполняет действие и возвращает пак в том
	 * виде, как он хранится; если ничего не найдено, возвращает аргумент.
	 */
	public int getPackLocation(FlyAction action, int pack, final boolean isFrom) {
		final int cardNDeck = Pack.getCardNDeck(pack);

		// A blank is looked up among moveBlanks and always mapped to the current row gs.rowMove on
		// the table (name 1).
		if (Pack.isBlank(pack)) {
			for (int i = 0; i < gs.moveBlanks.length; i++) {
				if (cardNDeck == Pack.getCardNDeck(gs.moveBlanks[i])) {
					action.set(i, gs.rowMove, 1, isFrom);
					return gs.moveBlanks[i];
				}
			}
		} else {
			// Hands (name 0) are searched before the table (name 1), and the first match wins.
			PackList list = PacksFactory.getPlayerList(gs.packs);
			for (int i = 0; i < getPlayersSize(); i++) {
				list.setColumn(i);
				for (int j = 0; j < list.size(); j++) {
					final int found = list.get(j);
					if (found != -1 && cardNDeck == Pack.getCardNDeck(found)) {
						action.set(i, j, 0, isFrom);
						return found;
					}
				}
			}

			list = PacksFactory.getMovesList(gs.packs);
			for (int i = 0; i < getPlayersSize(); i++) {
				list.setColumn(i);
				for (int j = 0; j < list.size(); j++) {
					final int found = list.get(j);
					if (found != -1 && cardNDeck == Pack.getCardNDeck(found)) {
						action.set(i, j, 1, isFrom);
						return found;
					}
				}
			}
		}

		Log.w(TAG, "Location not found pack " + pack);
		// When nothing matches, action is left unset and the argument is returned unchanged.
		return pack;
	}

	/**
	 * Ручной ход. Вне сетевой игры он записывается в лог для отмены: ход розыгрыша начинает
	 * новый лог со снимком состояния (к нему фаза Lead и уборка взятки добавляют ходы
	 * компьютера), ход сноса добавляется без снимка.
	 */
	@Override
	public void move(final List<FlyAction> actions, boolean testing) {
		doLockUi();

		final Move move = new Move();
		move.moveActions = new ArrayList<>(actions);

		final int phaseId = getRunningVisibleFazeId();
		for (FlyAction action : actions) {
			// The face is 2 when the down-cards phase runs under hasLimit3, which passes cards
			// closed; it is 1 in every other case.
			action.toFace = phaseId == DOWN_CARDS_PID && mContract.hasLimit3() ? 2 : 1;
		}

		if (!isMPGame()) {
			if (phaseId == LEAD_PID) {
				// A lead move clears the log first, so undo reaches back only to this move.
				gs.moveLog.removeAllMoves();
				move.currentStatus = new LeadLogStatus(gs);
				gs.moveLog.add(move);
			} else if (phaseId == DOWN_CARDS_PID) {
				gs.moveLog.add(move);
			}
		}

		// The move billet is pushed before billetAfterMove; keep this order.
		pushBilletToStack(new Billet(73).put(0, move));

		// A client only animates; the host processes the move.
		if (!mpClient) {
			pushBilletToStack(gs.billetAfterMove);
		}

		// Clearing the billet makes hasOnUiMove false, so a second drag is refused until a phase
		// sets a new billet.
		gs.billetAfterMove = null;
		notifyGameThread();
	}

	@Override
	public boolean isSwitchSelected(final int packFirst, final int packSecond) {
		final FlyAction actFirst = new FlyAction();
		final FlyAction actSecond = new FlyAction();

		getPackLocation(actFirst, packFirst, true);
		getPackLocation(actSecond, packSecond, false);

		// Only the column and the area (hand or table) are compared, not the row.
		return actFirst.fromX == actSecond.toX && actFirst.fromName == actSecond.toName;
	}

	@Override
	public void setLockUiFlag(int faze, int actor, boolean lockUi, boolean lockDialog) {
		super.setLockUiFlag(faze, actor, lockUi, lockDialog);
		if (mpClient) {
			// A client has no after-move billet of its own; the empty billet unlocks dragging.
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

	public void onUiAction() {
		doLockUi();
		// The billet is cleared after it is pushed, so a repeated tap does nothing until a phase
		// sets a new one.
		pushBilletToStack(gs.billetUiAction);
		gs.billetUiAction = null;
		notifyGameThread();
	}

	@Override
	public void onDialogAction(int dialogCode) {
		// Flag 21 keeps the tap dialog shown on refresh; any answer clears it.
		gs.flags.clear(21);
		super.onDialogAction(dialogCode);
	}

	@Override
	public void onDialogAction(int buttonCode, int checkCode) {
		gs.flags.clear(21);
		super.onDialogAction(buttonCode, checkCode);
	}

	@Override
	public void doRefreshPlayersBar() {
		if (gs != null) {
			mGc.setPlayerBar(-1, gs);
		}
	}

	@Override
	public List<FlyAction> getTargetActions(int pack) {
		targetActions.clear();
		for (int i = 0; i < gs.moveBlanks.length; i++) {
			if (Pack.isFlag(gs.moveBlanks[i], Pack.FLAG_VIS)) {
				// Each visible place becomes a target in its own column, with row -1.
				targetActions.add(new FlyAction(i, -1, i, -1, 1, 1));
			}
		}
		return targetActions;
	}

	@Override
	public int getPack(int player, int cardPos, final int place) {
		PackList list = PacksFactory.getPackList(gf.packs, player, place);
		// A place with no list gives -1, the same value as an empty slot.
		return list == null ? -1 : list.get(cardPos);
	}

	@Override
	public void doDealing() {
		super.doDealing();
		pushBilletToStack(new Billet(69).put(20, 1));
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
		if (!isMPGame()) {
			// The game space is saved only outside a network game; system messages are always
			// saved.
			mGameConfig.saveGameSpace(gs);
		}
		mGc.onSaveSystemMessages();
	}

	/**
	 * Кнопка действия экрана (ThousandController.ACTION_DISTRIBUTION_ID / ACTION_BLANK_ID) для
	 * игрока, который ходит.
	 */
	public void refreshScreenMenuButton(int screenMenuButtonCode) {
		gs.screenMenuButtonCode = screenMenuButtonCode;
		final int player = gs.playerMove;
		mGc.setActionBarItem(player, screenMenuButtonCode, isRemoteControl(player));
	}

	@Override
	public void clearNextPhaseBillets() {
		super.clearNextPhaseBillets();
		// The UI billets are cleared as well, so no stale move or action survives into the next
		// phase.
		gs.billetAfterMove = null;
		gs.billetUiAction = null;
	}

	public int getTimeLeadScan() {
		// Zero means not read yet; onPrepare resets it so each game reads the current difficulty.
		if (mTimeLeadScan < 1) {
			mTimeLeadScan = mGameCustom.getTimeLeadScan(mGameConfig.getDifficulty());
		}
		return mTimeLeadScan;
	}
}

package ru.belnotra.atlas.android.game;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Stack;

import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.configuration.AccumulatedStatistics;
import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.controller.Controller;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.customization.GameCustom;
import ru.belnotra.atlas.android.firebase.firestore.BaseTools;
import ru.belnotra.atlas.android.firebase.firestore.IStore;
import ru.belnotra.atlas.android.util.Utilites;
import ru.belnotra.atlas.android.widget.CContainers;
import ru.belnotra.atlas.android.widget.animation.FlyAction;
import ru.belnotra.atlas.android.widget.animation.RelocateData;
import ru.belnotra.atlas.android.widget.animation.RelocateItem;

/**
 * <pre>
 *  Базовый менеджер игры: фазы (Billet) выполняются в потоке игры {@link GameThread}.
 *  LOCK_UI_PID(63): Установить состояние "заблокировать пользовательский интерфейс"
 *  UNLOCK_UI_PID(64): Установить состояние "разблокировать пользовательский интерфейс"
 *
 *  EMPTY_PID(67): "Пропустить фазу" - ничего не делать
 *  PREPARE_PID(68): Подготовить новую игру
 *  DEALING_PID(69): Первая раздача
 *  REFRESH_CARD_CONT_PID(70): Обновить игровые паки
 *  UNDO_PID(71): Вернуть предыдущее состояние игры
 *  REDO_PID(72): Вернуть отменённое состояние игры
 *  MOVE_PID(73): Совершить ручной ход
 *  AUTO_MOVE_PID(75): Автоматический ход.
 * </pre>
 */
public abstract class GameManager implements IGamePlayMechanics {

	private static final String TAG = "GameManager";

	/** ИД фазы: Установить состояние "заблокировать пользовательский интерфейс"*/
	public static final int LOCK_UI_PID = 63;
	/** ИД фазы: Установить состояние "разблокировать пользовательский интерфейс"*/
	public static final int UNLOCK_UI_PID = 64;

	/** ИД фазы: Пропустить фазу - ничего не делать */
	public static final int EMPTY_PID = 67;
	/** ИД фазы: Подготовить новую игру*/
	public static final int PREPARE_PID = 68;
	/** ИД фазы: Первая раздача*/
	public static final int DEALING_PID = 69;
	/** ИД фазы: Обновить игровые паки*/
	public static final int REFRESH_CARD_CONT_PID = 70;
	/** ИД фазы: Вернуть предыдущее состояние игры*/
	public static final int UNDO_PID = 71;
	/** ИД фазы: Вернуть отменённое состояние игры*/
	public static final int REDO_PID = 72;
	/** ИД фазы: Совершить ручной ход*/
	public static final int MOVE_PID = 73;
	/** ИД фазы: Автоматический ход*/
	public static final int AUTO_MOVE_PID = 75;
	/** ИД фазы: Доиграть до конца автоматический ход*/
	public static final int AUTO_MOVE_ALL_PID = 76;

	/** Режим старта игры: Начать новую игру*/
	public static final int START_MODE_NEW = 0;
	/** Режим старта игры: Продолжить старую игру*/
	public static final int START_MODE_CONTINUE = 1;
	/** Режим старта игры: Повторить игру с прежним seed*/
	public static final int START_MODE_RESTART = 2;
	/** Режим старта игры: Начать следующую игру после выигрыша*/
	public static final int START_MODE_WINNING = 3;

	public static final String GAME_THREAD_NAME = "atlasGameThread";

	/**
	 * Used as given when non-null; otherwise createGameFields is called before gc is stored, so
	 * subclasses must not read gc or ctrl from this manager there.
	 */
	protected final transient GameFields gf;
	private GameController gc;
	private transient @NonNull Controller ctrl;
	protected AccumulatedStatistics accumulatedStatistics;
	private GameCustom custom;
	private GameConfig_v3 gameConfig;

	protected transient ArrayList<FlyAction> targetActions;

	public Stack<Runnable> stackActions;

	private transient GameThread gameThread;
	private transient boolean permit;
	/** Флаг паузы */
	private transient boolean pause;

	/** Предсохраненые фазы*/
	private transient Map<Integer, Phase> preloadedPhases;

	public List<Integer> subPacks;

	/**
	 * Первый игрок
	 */
	public static final int FIRST_PLAYER_ID = 0;

	public GameManager(GameController gc, GameFields gf) {
		this.gf = gf != null ? gf : createGameFields(gc);
		this.gc = gc;
		this.ctrl = gc.getController();
		this.accumulatedStatistics = gc.getAccumulatedStatistics();
		custom = gc.getGameCustom();
		gameConfig = gc.getGameConfig();
		stackActions = new Stack<>();
		permit = false;
		pause = false;
		targetActions = new ArrayList<>();
		preloadedPhases = new ArrayMap<>();
		subPacks = new ArrayList<>();
		// Lock, unlock and empty phases are registered for every game, so billets with these ids
		// always resolve to a phase in the game thread.
		putPreloadedPhases(new PhaseLockUi(this.gc, true, LOCK_UI_PID));
		putPreloadedPhases(new PhaseLockUi(this.gc, false, UNLOCK_UI_PID));
		putPreloadedPhases(new PhaseSimple(EMPTY_PID));
	}

	@Override
	public AccomplishmentsOutbox getOutbox() {
		return gf.outbox;
	}

	public void onFinallyGameThread() {
		gameConfig.saveGameSpace(gf);
	}

	public void onFinishGame() {
		// Flag 4 marks a finished game; onMenu starts a new game when the menu closes while it is
		// set, and startGame clears it.
		gf.flags.set(4);
		Stopwatch stopwatch = gf.stopwatch;
		if (stopwatch != null) {
			stopwatch.stopAll();
			IStore storage = ctrl.getConfiguration();

			// Credits come from the game-net time score and the two stopwatch timers, indexes 0
			// and 1, after stopAll has frozen them.
			int creditsByTime = AchievementsTools.calculateCreditsByTime(
					custom.getAchievementScoreTimeGameNet(), stopwatch.getTime(0),
					stopwatch.getTime(1));
			storage.edit()
					.addLong("keyShopPoints", creditsByTime, IStore.Companion.getJsonCollectionIsUid())
					.apply();
		}

		// Only game ids 2, 4, 5 and 6 send their seed; other games skip this step.
		switch (custom.getGameId()) {
			case 2:
			case 4:
			case 5:
			case 6: {
				BaseTools.sendSeed(gc.getActivity(), gameConfig, custom, gf);
				break;
			}
		}
	}

	/** Вызывается, когда связь восстановлена*/
	public void onNetConnected() {
		Stopwatch stopwatch = gf.stopwatch;
		if (stopwatch != null) {
			stopwatch.onNetConnected();
		}
	}

	/** Вызывается, когда связь потеряна*/
	public void onNetNotAvailable() {
		Stopwatch stopwatch = gf.stopwatch;
		if (stopwatch != null) {
			stopwatch.onNetNotAvailable();
		}
	}

	public boolean isGameInProgress() {
		// A null flags set counts as no game in progress rather than throwing.
		return gf.flags != null && gf.flags.get(0);
	}

	public void setGameInProgress(boolean value) {
		gf.flags.set(0, value);
	}

	public void onStartGameThread() {}

	public void cancelGameThread() {
		if (gameThread != null) {
			gameThread.cancelGameThread();
		}
	}

	public @NonNull Controller getController() {
		return ctrl;
	}

	public Stack<Billet> getBilletStack() {
		return gf.billetStack;
	}

	public Stack<Runnable> getStackActions() {
		return stackActions;
	}

	public GameThread getGameThread() {
		return gameThread;
	}

	public void startGameThread() {
		// A cancelled thread cannot be restarted, so it is woken, joined for up to five seconds
		// and dropped before a new one is made.
		if (gameThread != null && gameThread.cancel) {
			notifyGameThread();
			try {
				gameThread.join(5000);
			} catch (Exception e) {
				Log.e(TAG, "startGameThread error", e);
			}
			gameThread = null;
		}

		if (gameThread == null) {
			gameThread = new GameThread(this);
			// The new thread copies the current permit, so a thread created before
			// onPermitGameManager stays idle until permission arrives.
			gameThread.permit = permit;
			gameThread.setName(GAME_THREAD_NAME);
			gameThread.start();
		}
		notifyGameThread();
	}

	public void startGame(int startMode) {
		doLockUi();

		// Pending billets from the previous game are discarded so the prepare billet is the only
		// work left.
		gf.billetStack.clear();
		setGameInProgress(false);
		gf.flags.clear(4);
		Billet billet = new Billet(PREPARE_PID);
		// Key 20 carries the start mode to the prepare phase; the dialog handlers reuse the same
		// key for the dialog result.
		billet.put(20, startMode);

		pushBilletToStack(billet);
		startGameThread();
	}

	public void pushBilletToStack(Billet billet) {
		gf.billetStack.push(billet);
	}

	/**
	 * Запомнить фазу, которая будет вызвана после выбора в диалоге
	 * {@link #onDialogAction(int)}.
	 * @param id Идентификатор фазы
	 */
	public void putDialogBillet(int id, Billet billet) {
		gf.dialogBillets.put(id, billet);
	}

	public void insertBilletToTop(Billet billet) {
		// The thread takes billets from index 0, so a billet inserted here runs next, ahead of
		// pushed ones.
		gf.billetStack.insertElementAt(billet, 0);
	}

	public void doLockUi() {
		// Flag 6 locks dragging and flag 7 locks the rest of the UI; both are set together here.
		setLockUiFlag(6, 7, true, true);
		validateLockUi();
	}
	public void doUnLockUi() {
		setLockUiFlag(6, 7, false, false);
		validateLockUi();
	}

	/** Передать текущие флаги блокировки UI контроллеру*/
	public void validateLockUi() {
		boolean drag = getLockUiFlag(6);
		boolean ui = getLockUiFlag(7);
		gc.onLockUi(6, 7, drag, ui);
	}

	public void notifyGameThread() {
		if (gameThread == null) {
			return;
		}

		// wait in the game thread holds the same monitor, so notifyAll must be called inside it.
		synchronized (gameThread.lockGameThread) {
			gameThread.notified = true;
			gameThread.lockGameThread.notifyAll();
		}
	}

	/**
	 * Разрешить потоку игры обрабатывать фазы.
	 */
	public void onPermitGameManager() {
		permit = true;
		if (gameThread != null) {
			gameThread.permit = permit;
			notifyGameThread();
		}
		// Pause is cleared after the thread is woken, so the first phase may still see the pause
		// flag set.
		pause = false;
	}

	public void onCreate() {
		permit = false;
		pause = false;
	}

	public void onResume() {
		boolean isGameInProgress = isGameInProgress();
		// Multiplayer games skip the field check; a single-player game with invalid fields is
		// restarted as new even if it was in progress.
		boolean isValid = isMPGame() || gf.isValid(gameConfig.getPlayersSize());
		if (isValid && isGameInProgress) {
			// A valid game in progress is resumed by refreshing the card containers first, before
			// any queued billet.
			insertBilletToTop(new Billet(REFRESH_CARD_CONT_PID));
		} else {
			if (!isValid && isGameInProgress) {
				Crashlytics.log("GameManageronResume isValid: "+isValid+", isGameInProgress: "+isGameInProgress);
			}
			startGame(START_MODE_NEW);
		}
		startGameThread();

		pause = false;
		Stopwatch stopwatch = gf.stopwatch;
		if (stopwatch != null) {
			stopwatch.onResume(ctrl.getApp().isNetworkConnected());
		}
	}

	public void onPause() {
		pause = true;
		Stopwatch stopwatch = gf.stopwatch;
		if (stopwatch != null) {
			stopwatch.onPause();
		}
	}

	public void onMenu(boolean isOpen) {
		if (!isOpen) {
			if (gf.flags.get(4)) {
				startGame(START_MODE_NEW);
			}
		}
	}

	public boolean isPause() {
		return pause;
	}

	/**
	 * Выбор в диалоге без дополнительного значения, см. также {@link #onDialogAction(int, int)}
	 * @param billetId - идентификатор запроса
	 */
	public void onDialogAction(int billetId) {
		doLockUi();
		gf.gameDialog = null;
		gf.gameToast = null;

		// Each dialog billet is used once: all stored dialog billets are cleared whether or not
		// the chosen one exists.
		Billet serviced = gf.dialogBillets.get(billetId);
		gf.dialogBillets.clear();
		if (serviced != null) {
			gf.billetStack.push(serviced);
			notifyGameThread();
		} else {
			// With no stored billet no phase will unlock the UI, so it is unlocked here.
			doUnLockUi();
		}
	}

	/**
	 * Выбор в диалоге с целочисленным значением: {@link #onDialogAction(int)}
	 * @param billetId - идентификатор запроса
	 * @param dialogResult - результат, выбор
	 */
	public void onDialogAction(int billetId, int dialogResult)  {
		doLockUi();
		gf.gameDialog = null;
		gf.gameToast = null;
		Billet serviced = gf.dialogBillets.get(billetId);
		gf.dialogBillets.clear();

		if (serviced != null) {
			serviced.put(20, dialogResult);
			gf.billetStack.push(serviced);
			notifyGameThread();
		} else {
			doUnLockUi();
		}
	}

	public void clearNextPhaseBillets() {
		gf.dialogBillets.clear();
	}

	/**
	 * Создаёт нужный объект {@link GameFields}, если он не передан в конструктор
	 *
	 * @param gc {@link ru.belnotra.atlas.android.game.GameManager#GameManager(GameController, GameFields)}
	 */
	protected abstract GameFields createGameFields(GameController gc);

	public GameConfig_v3 getGameConfig() {
		return gameConfig;
	}

	public boolean hasOnUiAction() {
		return true;
	}
	public boolean hasOnUiMove() {
		return true;
	}

	public boolean isMPGame() {
		return false;
	}

	public boolean isSwitchSelected(int id, int column) {
		return false;
	}

	/**
	 * @param isRedo <code>true</code> - {@link #REDO_PID}, иначе {@link #UNDO_PID}
	 */
	public void onUndoRedo(boolean isRedo) {
		doLockUi();

		// Both billets are pushed to the end, so undo or redo runs first and the UI unlock follows
		// it.
		pushBilletToStack(isRedo ? new Billet(REDO_PID) : new Billet(UNDO_PID));
		pushBilletToStack(new Billet(UNLOCK_UI_PID));
		notifyGameThread();
	}

	public void setLockUiFlag(int flagDrag, int flagUi, boolean lockUiDrag, boolean lockUi) {
		// A negative index skips that flag, so only one of the two can be set.
		if (flagDrag > -1) {
			gf.flags.set(flagDrag, lockUiDrag);
		}
		if (flagUi > -1) {
			gf.flags.set(flagUi, lockUi);
		}
	}

	public boolean getLockUiFlag(int flag) {
		return gf.flags.get(flag);
	}

	/**
	 * Отметить рекорд и достижения по итогам игры
	 * @param leaderBoard индекс таблицы рекордов, -1 - рекорд не отмечать
	 * @param recordScore результат игры
	 */
	public void checkForAccomplishments(int leaderBoard, int recordScore) {
		AccomplishmentsOutbox outbox = getOutbox();
		if (leaderBoard > -1 && recordScore > -1) {
			String leaderBoardId = custom.getLeaderBoardId(leaderBoard);
			if (!Utilites.isEmptyOrNull(leaderBoardId)) {
				int maxRecord = custom.maxLeaderBoard(leaderBoard);
				// A score above the table maximum is clamped to that maximum; otherwise the score
				// itself is used. The outbox keeps the best value seen.
				if (recordScore > maxRecord) {
					Log.w(TAG, "Record too high recordScore=" + recordScore + " maxRecord=" + maxRecord);
				} else {
					maxRecord = recordScore;
				}
				Map<String, Integer> score = outbox.score;
				score.put(leaderBoardId,
						Math.max(score.containsKey(leaderBoardId) ? score.get(leaderBoardId) : 0, maxRecord));
			}
		}

		String achievement100gamesId = custom.getAchievement100gamesId();
		if (!Utilites.isEmptyOrNull(achievement100gamesId)) {
			Integer steps = outbox.achievementSteps.get(achievement100gamesId);
			if (steps != null) {
				outbox.achievementSteps.put(achievement100gamesId, steps + 1);
			} else {
				outbox.achievementSteps.put(achievement100gamesId, 1);
			}
		}

		// счёт игровых дней подряд
		if (accumulatedStatistics.getSevenDaysWeekCount() < 7) {
			long now = System.currentTimeMillis();
			Calendar today = Calendar.getInstance();
			today.setTimeInMillis(now);
			today.clear(Calendar.MILLISECOND);
			today.clear(Calendar.SECOND);
			today.clear(Calendar.MINUTE);
			// HOUR is cleared and HOUR_OF_DAY is set to 0 so the time of day is fully reset to midnight
			// for the comparison.
			today.clear(Calendar.HOUR);
			today.set(Calendar.HOUR_OF_DAY, 0);

			Calendar nextDay = Calendar.getInstance();
			nextDay.setTimeInMillis(accumulatedStatistics.getLastGameDate());
			// Playing on the day after the last counted game adds one; e.g. last game on the 3rd,
			// today the 4th gives count plus one.
			nextDay.add(Calendar.DAY_OF_MONTH, 1);
			nextDay.clear(Calendar.MILLISECOND);
			nextDay.clear(Calendar.SECOND);
			nextDay.clear(Calendar.MINUTE);
			nextDay.clear(Calendar.HOUR);
			nextDay.set(Calendar.HOUR_OF_DAY, 0);

			if (today.compareTo(nextDay) == 0) {
				accumulatedStatistics.setSevenDaysWeekCount(accumulatedStatistics.getSevenDaysWeekCount() + 1);
				accumulatedStatistics.setLastGameDate(now);
			} else {
				Calendar lastDay = Calendar.getInstance();
				lastDay.setTimeInMillis(accumulatedStatistics.getLastGameDate());
				lastDay.clear(Calendar.MILLISECOND);
				lastDay.clear(Calendar.SECOND);
				lastDay.clear(Calendar.MINUTE);
				lastDay.clear(Calendar.HOUR);
				lastDay.set(Calendar.HOUR_OF_DAY, 0);
				// A second game on the same day changes nothing; any other gap resets the count to
				// 0 with today as the new start.
				if (today.compareTo(lastDay) != 0) {
					accumulatedStatistics.setSevenDaysWeekCount(0);
					accumulatedStatistics.setLastGameDate(now);
				}
			}
		}

		String achievementSevenDaysAWeekId = custom.getAchievementSevenDaysAWeekId();
		if (!Utilites.isEmptyOrNull(achievementSevenDaysAWeekId) && accumulatedStatistics.getSevenDaysWeekCount() >= 7) {
			outbox.achievementUnlocks.put(achievementSevenDaysAWeekId, true);
		}
	}

	public void onSingleTap() {

	}

	@Override
	public int getManualPlayer() {
		return 0;
	}

	@Override
	public int getPlayersSize() {
		return 0;
	}

	@Override
	public void doDealing() {}

	@Override
	public void doRefreshPlayersBar() {}

	@Override
	public void prepareMPClient(String host, int port, int difficulty) {}

	public void onDestroy() {}

	public void onWindowFocusChanged(boolean hasFocus) {}

	public int getRunningVisibleFazeId(){
		return gf.runningVisibleFazeId;
	}
	public void setRunningVisibleFazeId(int visibleFazeId){
		gf.runningVisibleFazeId = visibleFazeId;
	}

	/** Получить фазу, если была ранее поставлена на сохранение
	 * {@link #putPreloadedPhases(ru.belnotra.atlas.android.game.Phase)}*/
	public Phase getPreloadedPhases(Billet billet) {
		// The same phase object is reused for each billet with its id, and the billet is attached
		// before the thread runs it.
		Phase phase = preloadedPhases.get(billet.phaseId);
		if (phase != null) {
			phase.setBillet(billet);
		}
		return phase;
	}

	/** Сохранить фазу для будущего использования, но не добавлять в основной стэк*/
	public void putPreloadedPhases(Phase phase) {
		preloadedPhases.put(phase.getId(), phase);
	}

	/**
	 * Список из одного пака. Каждое обращение перезаписывает {@link #subPacks}.
	 * @param pid Идентификатор пака
	 */
	public List<Integer> getSubPacks(int pid) {
		// The returned list is the shared field, so a later call changes a list a caller still
		// holds.
		subPacks.clear();
		subPacks.add(pid);
		return subPacks;
	}

	/**
	 * Перемещение в интерфейсе, но не в игровом пространстве
	 * @param animate <code>true</code> = половинная длительность анимации
	 */
	public void relocatePack(Collection<FlyAction> moveActions, int moveScenario, boolean animate, int soundId) {
		relocatePack(moveActions, moveScenario, getGameConfig().getAnimationMove(), animate, soundId);
	}

	/**
	 * Перемещение в интерфейсе, но не в игровом пространстве
	 * @param animate <code>true</code> = половинная длительность анимации
	 */
	public void relocatePack(Collection<FlyAction> moveActions, int moveScenario, int animateSpeed, boolean animate, int soundId) {
		relocatePack(null, moveActions, moveScenario, animateSpeed, 3, animate, soundId);
	}

	/**
	 * Расширеный метод с доп. парметром {@link RelocateData#zOrdering}
	 */
	public void relocatePack(Collection<Integer> padding, Collection<FlyAction> moveActions, int moveScenario, int animateSpeed, int zOrdering,
							 boolean animate, int soundId) {
		relocatePack(padding, moveActions, moveScenario, animateSpeed, zOrdering, 0, animate, soundId);
	}

	/**
	 * Перемещение по ходу {@link Move} с его {@link RelocateData#zOrdering} и смещением старта
	 */
	public void relocatePack(Move move, int moveScenario, int animateSpeed, boolean animate, int soundId) {
		relocatePack(null, move.moveActions, moveScenario, animateSpeed, move.zOrdering, move.startOffset, animate, soundId);
	}

	private void relocatePack(Collection<Integer> padding, Collection<FlyAction> moveActions, int moveScenario, int animateSpeed, int zOrdering, int startOffset,
							 boolean animate, int soundId) {
		RelocateData relocateData = new RelocateData(moveScenario, moveActions.size());
		CContainers cc = gc.getCardContainers();
		for (FlyAction flyAction : moveActions) {
			PackList fromList = cc.getPackList(flyAction.fromX, flyAction.fromName);
			PackList toList = null;
			int pack;
			if (fromList == null) {
				toList = cc.getPackList(flyAction.toX, flyAction.toName);
				// With no source list the card is read from the target position instead.
				pack = toList.get(flyAction.toY);
			} else {
				pack = fromList.get(flyAction.fromY);
			}
			// Positions holding -1 have no card and are skipped without an animation item.
			if (pack == -1) {
				continue;
			}

			RelocateItem item = new RelocateItem();
			item.flyAction = flyAction;

			// Scenario 1 only animates: the item keeps its fly action but no packs, and the lists
			// are not changed.
			if (moveScenario == 1) {
				relocateData.relocateItems.add(item);
				continue;
			}

			item.fromPack = pack;

			if (flyAction.toFace != 0) {
				// toFace 1 sets attribute 8192 and 2 or any other nonzero value clears it; 0
				// leaves the pack as is.
				pack = Pack.setAttr(pack, 8192, flyAction.toFace == 1);
			}
			item.toPack = pack;

			if (toList == null) {
				toList = cc.getPackList(flyAction.toX, flyAction.toName);
			}
			// The lists are updated only when both exist, so a move without a source list is
			// animated but not applied to the lists.
			if (toList != null && fromList != null) {
				fromList.setColumn(flyAction.fromX);
				fromList.remove(flyAction.fromY);
				toList.setColumn(flyAction.toX);
				if (flyAction.toY == -1) {
					// A target of -1 means append; the index set returns is written back into the
					// fly action.
					flyAction.toY = toList.set(pack);
				} else {
					toList.set(flyAction.toY, pack);
				}
			}
			relocateData.relocateItems.add(item);
		}
		relocateData.startOffset = startOffset;
		// With animate true the speed is halved, e.g. 400 becomes 200.
		relocateData.animate = animate ? animateSpeed / 2: animateSpeed;
		relocateData.animateAction = new AnimateAction(this);
		relocateData.animateAction.soundResId = soundId;
		relocateData.zOrdering = zOrdering;
		gc.relocateCardViews(padding, relocateData);
		// The relocation can request that the game thread waits; pausing here happens after the
		// views have been started.
		if (relocateData.hasPauseThread) {
			relocateData.animateAction.pause();
		}
	}

	protected String gameOptionsToString() {
		return "level [" + gameConfig.getDifficulty() + "]";
	}

	/**
	 * Перетасовать карты с seed из {@link #createShuffleSeed(int)}
	 *
	 * @param cuts сами карты для перетасовки
	 */
	public void shuffle(int startMode, byte[] cuts) {
		long seed = createShuffleSeed(startMode);
		GameUtil.shuffle(cuts, new Random(seed));
	}

	/**
	 * Перетасовать карты с seed из {@link #createShuffleSeed(int)}
	 *
	 * @param cuts сами карты для перетасовки
	 */
	public void shuffle(int startMode, List<Integer> cuts) {
		long seed = createShuffleSeed(startMode);
		Collections.shuffle(cuts, new Random(seed));
	}

	/**
	 * Выбрать seed по режиму старта и запомнить его в {@link GameFields#shuffleSeed}
	 * @param startMode режим старта
	 */
	private long createShuffleSeed(int startMode) {
		long seed = 0;

		switch (startMode) {
			case START_MODE_NEW:
			case START_MODE_CONTINUE: {
				seed = GameUtil.nextShuffleSeed(gameConfig, custom);
				break;
			}
			case START_MODE_RESTART: {
				seed = gf.shuffleSeed;
				break;
			}
			case START_MODE_WINNING: {
				seed = GameUtil.nextShuffleSeed(gc.getActivity(),
						BaseTools.getCollectionName(gameConfig, custom), false);
				break;
			}
		}
		// A zero seed from any mode, including an unknown mode or a restart with no stored seed,
		// is replaced by a fresh one.
		if (seed == 0) {
			seed = GameUtil.nextShuffleSeed();
		}
		// The chosen seed is stored so START_MODE_RESTART can repeat this shuffle.
		gf.shuffleSeed = seed;

		return seed;
	}
}

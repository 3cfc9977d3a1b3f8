/*
 * Defines the contract between the UI, the game thread and the game rules. GameThread uses the
 * billet and action stacks, the preloaded phases and the visible phase id. Activity callbacks,
 * dialog results, undo and redo, and network changes come in from the UI side. GameManager
 * supplies the shared defaults, and each game supplies its own moves and packs.
 */
package ru.belnotra.atlas.android.game;

import java.util.Collection;
import java.util.List;
import java.util.Stack;

import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

public interface IGamePlayMechanics {

	boolean isGameInProgress();
	void setGameInProgress(boolean value);
	void cancelGameThread();

	Stack<Billet> getBilletStack();

	/**
	 * In GameManager the start mode is one of START_MODE_NEW, CONTINUE, RESTART or WINNING (0 to
	 * 3), and it picks the shuffle seed.
	 */
	void startGame(int startMode);

	Stack<Runnable> getStackActions();

	GameThread getGameThread();

	void onPermitGameManager();

	void onCreate();

	void onResume();

	void onPause();

	void onDestroy();

	void onMenu(boolean isOpen);

	void onWindowFocusChanged(boolean hasFocus);

	void notifyGameThread();

	void onStartGameThread();

	void onFinallyGameThread();

	boolean hasOnUiMove();

	boolean isSwitchSelected(int id, int column);

	/**
	 * GameManager treats the first argument as the key of a stored dialog billet and pushes that
	 * billet, or unlocks the UI if none is stored.
	 */
	void onDialogAction(int dialogResult);

	void onDialogAction(int dialogResult, int clickWhich);

	GameConfig_v3 getGameConfig();

	void doDealing();

	void setRunningVisibleFazeId(int visibleFazeId);

	Phase getPreloadedPhases(Billet billet);

	List<Integer> getSubPacks(int packIdType);

	void move(List<FlyAction> moveActions, boolean animate);

	void createActionsToMove(int cardFrom, int packIdFrom, List<FlyAction> moveActions);

	void prepareMPClient(String host, int port, int difficulty);

	void setLockUiFlag(int flagDrag, int flagUi, boolean drag, boolean ui);

	boolean getLockUiFlag(int flag);

	int getPlayersSize();

	int getManualPlayer();

	int getRunningVisibleFazeId();

	AccomplishmentsOutbox getOutbox();

	void onSingleTap();

	void onUndoRedo(boolean isRedo);

	void onNetConnected();

	void onNetNotAvailable();

	Collection<FlyAction> getTargetActions(int targetPhaseId);

	void doRefreshPlayersBar();

	int getPack(int arg1, int arg2, int arg3);
}

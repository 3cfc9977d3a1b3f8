package ru.belnotra.atlas.android.game;

import ru.belnotra.atlas.android.controller.GameController;

public abstract class OnlineGameManager extends GameManager implements IMPGamePlayMechanics {
	private static final String TAG = "OnlineGameManager";

	// ==========================================================================
	// Fields
	// ==========================================================================

	private MPGameFields mGf = (MPGameFields) gf;

	// Кол-во игроков у клиента онлайн-игры
	protected transient int mpPlayerSize;

	// true, если это клиент онлайн-игры
	protected transient boolean mpClient;

	// true, если это сервер онлайн-игры
	protected transient boolean mpServer;

	private int clientManualPlayer;

	protected transient int mpFaze;

	public OnlineGameManager(GameController gameController, GameFields gameFields) {
		super(gameController, gameFields);
	}

	/**
	 * Подготавливает менеджер к игре в роли клиента онлайн-игры.
	 *
	 */
	public void prepareMPClient(String userBilletId, int manualPlayer, int playerSize) {
		// The UI is locked before the client state is set.
		doLockUi();

		mpClient = true;

		setGameInProgress(true);

		clientManualPlayer = manualPlayer;
		mpPlayerSize = playerSize;

		// Очистка лога ходов
		gf.moveLog.removeAllMoves();
	}

	/**
	 * Включает удаленное управление игроком.
	 *
	 * @param player
	 */
	public void setRemoteControl(int player) {
		// Удаленное управление включено
		mGf.playerFlags[player].set(MPGameFields.PF_R_CONTROL);

		// Автоматическое управление выключено
		mGf.playerFlags[player].clear(MPGameFields.PF_A_CONTROL);

		// Ручное управление выключено
		mGf.playerFlags[player].clear(MPGameFields.PF_M_CONTROL);
	}

	/**
	 * Сохраняет ответ игрока.
	 *
	 * @param player
	 */
	public void setHumanResponse(int player, int response) {
		mGf.humanResponse[player] = (short) response;
	}

	/**
	 *
	 * @return true, если это онлайн-версия
	 */
	public boolean isMPGame() {
		return mpClient || mpServer;
	}

	/**
	 *
	 * @return true, если игрок является клиентом
	 */
	public boolean isMpClient() {
		return mpClient;
	}

	/**
	 *
	 * @return номер игрока с ручным управлением у клиента. Если mpClient=false, возвращает 0.
	 */
	public int getManualPlayer() {
		// A client controls one local player. Without a client, 0 is returned and the per-player
		// flags decide control.
		return mpClient ? clientManualPlayer : 0;
	}

	public int getPlayersSize() {
		if (mpClient) {
			return mpPlayerSize;
		} else {
			// A client takes the count passed to prepareMPClient, since its own fields may not be
			// prepared.
			return mGf.playerSize;
		}
	}

	/**
	 *
	 * @param player
	 * @return true, если игроком управляют вручную
	 */
	public boolean isManualControl(int player) {
		if (mpClient) {
			return player == clientManualPlayer;
		} else {
			return mGf.playerFlags[player].get(MPGameFields.PF_M_CONTROL);
		}
	}

	/**
	 * Проверяет, управляется ли игрок автоматически (ИИ).
	 *
	 * @param player
	 */
	public boolean isAIControl(int player) {
		return mGf.playerFlags[player].get(MPGameFields.PF_A_CONTROL);
	}

	public boolean isRemoteControl(int player) {
		return mGf.playerFlags[player].get(MPGameFields.PF_R_CONTROL);
	}

	public void setMpFaze(int mpFaze) {
		this.mpFaze = mpFaze;
	}

}

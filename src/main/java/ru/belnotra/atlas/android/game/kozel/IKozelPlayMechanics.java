package ru.belnotra.atlas.android.game.kozel;

import ru.belnotra.atlas.android.customization.KozelCustom;
import ru.belnotra.atlas.android.game.IMPGamePlayMechanics;
import ru.belnotra.atlas.android.game.kozel.environment.Contract;

/**
 * Интерфейс механики игры.
 */
public interface IKozelPlayMechanics extends IMPGamePlayMechanics
{
	/**
	 * Узнать текущий контракт.
	 * @return интерфейс контракта.
	 */
	public Contract getContract();

	/**
	 * Получить действующий на данный момент id фазы, к которой подключиться для продолжения игры.
	 */
	@Override
	public int getRunningVisibleFazeId();

	/**
	 * Game-specific customization for kozel.
	 */
	KozelCustom getGameCustom();
}

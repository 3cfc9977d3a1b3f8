/*
 * Extends the mechanics with per-player control modes (manual, AI, remote), a client flag, and
 * replies to human input for multiplayer games.
 */
package ru.belnotra.atlas.android.game;

import java.util.Collection;

public interface IMPGamePlayMechanics extends IGamePlayMechanics {

	boolean isMpClient();

	void setRemoteControl(int playerId);

	boolean isManualControl(int playerId);

	boolean isAIControl(int playerId);

	boolean isRemoteControl(int playerId);

	void setHumanResponse(int reason, int d);

	void createDisableCardNDecks(int predicate, Collection<Integer> target);
}

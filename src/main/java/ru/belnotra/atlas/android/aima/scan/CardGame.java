package ru.belnotra.atlas.android.aima.scan;

import aima.core.search.adversarial.Game;

import java.util.Collection;
import java.util.List;

/**
 * @param <STATE>
 *            the representation of the state of the game at any particular
 *            point in time.
 * @param <ACTION>
 *            the representation of all the actions that can be performed in a
 *            given state.
 * @param <PLAYER>
 *            the representation of the players.
 * 
 * @see MinimaxScan
 * 
 */
public interface CardGame<STATE, ACTION, PLAYER> extends Game<STATE, ACTION, PLAYER> {
    /**
     * @return игрок, начавший раунд (с которого ходит первого)
     */
    PLAYER getPlayerBeginRound();
    /**
     * Defines the payoff/utility score for the players when the game is in 
     * a given state.
     * 
     * @param state
     *            the state of the game for which to determine the utility/payoff.
     * 
     * @return the utility values/payoff for the given state.
     */
    short[] getUtility(STATE state);
    /**
     * @param state
     *            from which to determined the ordering of actions.
     * @param actions
     *            the allowable actions from the state.
     * @return the ordered actions.
     */
    Collection<ACTION> orderActions(STATE state, List<ACTION> actions);
}

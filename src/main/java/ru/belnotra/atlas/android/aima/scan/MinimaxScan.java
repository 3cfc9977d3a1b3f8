/*
 * Picks a move by full minimax over a Game, without pruning, scoring leaves from the view of the
 * player to move at the root. makeDecision treats each child as an opponent node through minValue.
 * maxValue and minValue then alternate down to terminal states, where getUtility gives the score.
 * expandedNodes counts every visited node per decision for getMetrics, and each inner step is
 * logged.
 */
package ru.belnotra.atlas.android.aima.scan;

import aima.core.search.adversarial.AdversarialSearch;
import aima.core.search.adversarial.Game;
import aima.core.search.framework.Metrics;

import android.util.Log;

/**
 * @see AlphaBetaScan
 * 
 */

public class MinimaxScan<STATE, ACTION, PLAYER> implements AdversarialSearch<STATE, ACTION> {


    public static <STATE, ACTION, PLAYER> MinimaxScan<STATE, ACTION, PLAYER>
    createFor(Game<STATE, ACTION, PLAYER> game)
    {
        return new MinimaxScan<STATE, ACTION, PLAYER>(game);
    }

    private static final String TAG = "MinimaxScan";

    private Game<STATE, ACTION, PLAYER> game;

    private int expandedNodes;

    public MinimaxScan(Game<STATE, ACTION, PLAYER> game) {
        this.game = game;
    }


    @Override
    public ACTION makeDecision(STATE state) {
        ACTION resultAction = null;
        expandedNodes = 0;
        // The root player is fixed for the whole search. Every level scores from this player's
        // side, and levels simply alternate max and min.
        PLAYER player =game.getPlayer(state);
        double resultValue = Double.NEGATIVE_INFINITY;
        for (ACTION action : game.getActions(state)) {
            double value =
                    minValue(game.getResult(state, action), player);
            // Only a strictly greater value replaces the choice, so the first of equal actions
            // wins. With no actions the result is null.
            if (value > resultValue) {
                resultAction = action;
                resultValue = value;
            }
            System.out.println(String.format("make Action = %s value =%s", action, value));
        }
        return resultAction;
    }

    public double maxValue(STATE state, PLAYER player) {
        expandedNodes++;
        if (game.isTerminal(state))
            return game.getUtility(state, player);
        // A non-terminal state with no actions returns negative infinity here, and positive
        // infinity in minValue.
        double resultUtility = Double.NEGATIVE_INFINITY;
        for (ACTION action : game.getActions(state)) {
            double value =
                    minValue(game.getResult(state, action), player);
            resultUtility = Math.max(resultUtility, value);

            Log.d(TAG, "Max value=" + resultUtility + " value2=" + value);
        }
        return resultUtility;
    }

    public double minValue(STATE state, PLAYER player) {
        expandedNodes++;

        if (game.isTerminal(state))
            return game.getUtility(state, player);
        // Starts at positive infinity so the first child always sets the minimum, e.g. children 5
        // and 2 give 2.
        double resultUtility = Double.POSITIVE_INFINITY;
        for (ACTION action : game.getActions(state)) {
            double value =
                    maxValue(game.getResult(state, action), player);
            resultUtility = Math.min(resultUtility, value);

            Log.d(TAG, "Min value=" + resultUtility + " value2=" + value);

        }
        return resultUtility;
    }

    @Override
    public Metrics getMetrics() {
        Metrics result = new Metrics();
        result.set("expandedNodes", expandedNodes);
        return result;
    }

    public String nameStrategy() {
        return "MinimaxScan";
    }
}

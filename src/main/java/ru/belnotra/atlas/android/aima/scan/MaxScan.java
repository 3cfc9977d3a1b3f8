/*
 * Picks a move in a CardGame where each terminal state yields one short utility per player, as an
 * array indexed by player number. At every inner node the player to move keeps the child array
 * whose own entry is largest. Each player thus maximizes its own score instead of minimizing an
 * opponent's. No pruning is done, and expandedNodes counts visits for getMetrics and is reset per
 * decision.
 */
package ru.belnotra.atlas.android.aima.scan;

import aima.core.search.adversarial.AdversarialSearch;
import aima.core.search.framework.Metrics;

import java.util.Arrays;

public class MaxScan<STATE, ACTION, PLAYER> implements AdversarialSearch<STATE, ACTION> {

    private static final String TAG = "MaxScan";

    private CardGame<STATE, ACTION, PLAYER> game;

    private int expandedNodes;

    /**
     * Factory method for creating the MaxScan.
     * 
     * @param game
     *            an adversarial search problem.
     * @return a MaxScan search.
     */
    public static <STATE, ACTION, PLAYER> MaxScan<STATE, ACTION, PLAYER>
    createFor(CardGame<STATE, ACTION, PLAYER> game) {
        return new MaxScan<>(game);
    }

    public MaxScan(CardGame<STATE, ACTION, PLAYER> game) {
        this.game = game;
    }

    @Override
    public ACTION makeDecision(STATE state) {
        ACTION resultAction = null;
        expandedNodes = 0;
        // The player object must be an Integer usable as an index into the utility arrays;
        // anything else fails the cast.
        int pl = (Integer) game.getPlayer(state);
        int resultValue = Integer.MIN_VALUE;
        for (ACTION action : game.getActions(state)) {
            short[]value =
                    maxValue(game.getResult(state, action));

            // A null value is skipped; a non-null value only replaces the choice when strictly
            // greater.
            if (value != null && value[pl] > resultValue) {
                resultAction = action;
                resultValue = value[pl];
            }
            System.out.println(String.format("make Action = %s value =%s", action, Arrays.toString(value)));
        }
        return resultAction;
    }

    /**
     * Returns null for a non-terminal state with no actions, or when every child returned null.
     * Callers skip such null results.
     */
    public short[] maxValue(STATE state) {
        expandedNodes++;
        if (game.isTerminal(state))
            return game.getUtility(state);
        short[] resultUtility = null;
        for (ACTION action : game.getActions(state)) {

            STATE state1 = game.getResult(state, action);

            // The mover is read from the parent state, not the child, so the choice at this node
            // is made for whoever acts here.
            int pl = (Integer) game.getPlayer(state);
            short[] value = maxValue(state1);
            if (value != null) {
                // Only a strictly larger entry replaces the kept array, so among equal values the
                // first action wins. For player 0, children {3,1} then {3,5} keep {3,1}.
                if (resultUtility == null || value[pl] > resultUtility[pl]) {
                    resultUtility = value;
                }
            }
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
        return "MaxScan";
    }
}

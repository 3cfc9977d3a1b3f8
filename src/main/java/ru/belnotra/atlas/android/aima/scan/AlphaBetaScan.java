/*
 * Picks a move for the player to act at a given state by alpha-beta search over a Game, scoring
 * every leaf from that player's view. makeDecision runs minValue on each child. maxValue and
 * minValue call each other, pass the alpha and beta bounds down, and leave a loop early once a
 * bound is crossed. expandedNodes is reset by each makeDecision, raised once per visited node and
 * read back through getMetrics.
 */
package ru.belnotra.atlas.android.aima.scan;

import aima.core.search.adversarial.AdversarialSearch;
import aima.core.search.adversarial.Game;
import aima.core.search.framework.Metrics;

public class AlphaBetaScan<STATE, ACTION, PLAYER> implements AdversarialSearch<STATE, ACTION> {
    Game<STATE, ACTION, PLAYER> game;
    private int expandedNodes;

    public static <STATE, ACTION, PLAYER> AlphaBetaScan<STATE, ACTION, PLAYER>
    createFor(Game<STATE, ACTION, PLAYER> game)
    {
        return new AlphaBetaScan<>(game);
    }

    public AlphaBetaScan(Game<STATE, ACTION, PLAYER> game) {
        this.game = game;
    }


    @Override
    public ACTION makeDecision(STATE state) {
        // Counts only the nodes of this decision, so getMetrics reports one search at a time.
        expandedNodes = 0;
        ACTION resultAction = null;
        PLAYER player = game.getPlayer(state);
        double resultValue = Double.NEGATIVE_INFINITY;
        // Each root child gets a fresh full window, so no bound carries over between siblings.
        // Equal values keep the earlier action, and with no actions the result is null.
        for (ACTION action : game.getActions(state)) {
            double value =
                    minValue(game.getResult(state, action), player, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
            if (value > resultValue) {
                System.out.println(String.format("make Action = %s value =%s", action, value));

                resultAction = action;
                resultValue = value;
            }
        }
        return resultAction;
    }

    public double maxValue(STATE state, PLAYER player,
                           double alpha, double beta) {

        expandedNodes++;
        if (game.isTerminal(state))
            return game.getUtility(state, player);
        double value = Double.NEGATIVE_INFINITY;
        for (ACTION action : game.getActions(state)) {
            value = Math.max(value,
                    minValue(game.getResult(state, action), player, alpha, beta));
            // Check for prune condition
            if (value >= beta)
                return value;
            // alpha is the best score the maximizer can already ensure. Raising it lets deeper min
            // nodes stop sooner: once a child has scored 4, a min child that finds a 3 returns at
            // once.
            alpha = Math.max(alpha, value);
        }
        return value;
    }

    public double minValue(STATE state, PLAYER player,
                           double alpha, double beta) {
        expandedNodes++;
        if (game.isTerminal(state))
            return game.getUtility(state, player);
        double value = Double.POSITIVE_INFINITY;
        for (ACTION action : game.getActions(state)) {
            value = Math.min(value,
                    maxValue(game.getResult(state, action), player, alpha, beta));
            // Check for prune condition
            if (value <= alpha)
                return value;
            // beta plays the same role for the minimizing side. It shrinks as better replies for
            // the opponent appear, so a max child that reaches it returns without trying its other
            // actions.
            beta = Math.min(beta, value);
        }
        return value;
    }

    @Override
    public Metrics getMetrics() {
        Metrics result = new Metrics();
        result.set("expandedNodes", expandedNodes);
        return result;
    }

    public String nameStrategy() {
        return "AlphaBetaScan";
    }
}

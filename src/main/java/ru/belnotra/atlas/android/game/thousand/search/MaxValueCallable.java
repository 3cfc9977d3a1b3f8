package ru.belnotra.atlas.android.game.thousand.search;

import java.util.concurrent.Callable;

import ru.belnotra.atlas.android.aima.scan.CardGame;

/**
 * Depth-limited max-n search: each player to move maximizes their own slot in the utility vector.
 */
public class MaxValueCallable<STATE, ACTION, PLAYER> implements Callable<short[]> {
    private int mCallDepth;
    private int mPlayerBeginRound;
    private STATE mCallState;

    public boolean maxDepthReached;

    public int maxDepth;
    public int expandedNodes;

    public int currDepthLimit;

    private CardGame<STATE, ACTION, PLAYER> game;

    public MaxValueCallable(CardGame<STATE, ACTION, PLAYER> game, STATE state, int depth, int currDepthLimit) {
        this.game = game;
        // The cast requires the game's begin-round player to be an Integer.
        mPlayerBeginRound = (Integer) game.getPlayerBeginRound();

        this.mCallState = state;
        this.mCallDepth = depth;
        this.currDepthLimit = currDepthLimit;
    }

    @Override
    public short[] call() throws Exception {
        return maxValue( mCallState, mCallDepth );
    }

    // Returns the best utility vector reachable from state s for the player to move
    private short[] maxValue(STATE s, int depth) {
        expandedNodes++; // Count all nodes expanded during the search
        maxDepth = Math.max(maxDepth, depth); // maximum depth reached so far during search
        // If s is terminal or the depth limit is reached, evaluate it
        if (game.isTerminal(s) || depth >= currDepthLimit) {
            return eval(s);
        }
        else {
            short[] r = null; // best utility so far

            // For each a in Actions(s)
            for (ACTION ch : game.getActions(s)) {
                STATE ss = game.getResult(s, ch);
                int p = (Integer) game.getPlayer(s);
                short[] m = maxValue(ss, depth + 1);
                // A null child (no actions) is skipped; a state with no actions returns null.
                if (m != null && (r == null || m[p] >= r[p])) {
                    if (r != null && m[p] == r[p]) {
                        // on a tie prefer the smaller total / the smaller score of the round's first player
                        if (mPlayerBeginRound == p) {
                            if (sum(m) < sum(r)) {
                                r = m;
                            }
                        } else if (m[mPlayerBeginRound] < r[mPlayerBeginRound]) {
                            r = m;
                        }
                    }
                    else r = m;
                }
            }
            return r;
        }
    }

    // Utility of s; marks when the depth limit cut the search
    protected short[] eval(STATE s) {
        if (game.isTerminal(s))
            return game.getUtility(s);
        else {
            // Set when a non-terminal state was scored by the depth cutoff.
            maxDepthReached = true;
            return game.getUtility(s);
        }
    }

    /**
     * Sums in an int, so adding many shorts cannot overflow.
     */
    public static int sum(short[] in) {
        int r = 0;
        for (short i : in)
            r += i;
        return r;
    }
}

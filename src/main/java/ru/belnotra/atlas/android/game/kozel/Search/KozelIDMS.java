package ru.belnotra.atlas.android.game.kozel.Search;

import aima.core.search.adversarial.AdversarialSearch;
import aima.core.search.framework.Metrics;

import android.util.Log;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import ru.belnotra.atlas.android.aima.scan.CardGame;

/**
 * Iterative-deepening search in which every player maximises its own entry of the utility vector;
 * there is no min step. Depth grows by one per pass until the tree is fully explored, the time
 * budget runs out, or the mover's value reaches utilMax.
 */
public class KozelIDMS<STATE, ACTION, PLAYER> implements AdversarialSearch<STATE, ACTION> {

	private static final String TAG = "IterativeDeepMaxScan";
	protected CardGame<STATE, ACTION, PLAYER> game;
	protected int utilMax;
	protected int currDepthLimit;

	/**
	 * Indicates if the search was cut off at currDepthLimit or not. If it wasn't then the algorithm can terminate, as
	 * it has examined an entire tree without the depth bound affecting the exploration.
	 */
	protected boolean maxDepthReached;
	private int maxDepth;
	private int expandedNodes;
	private boolean logEnabled = false;
	private long maxTime;

	/**
	 * time is the search budget in milliseconds; utilMax is the utility at which a result counts
	 * as a sure win and deepening stops.
	 */
	public KozelIDMS(CardGame<STATE, ACTION, PLAYER> game, int utilMax, int time) {
		this.game = game;
		this.utilMax = utilMax;
		this.maxTime = time;
	}

	public static <STATE, ACTION, PLAYER> KozelIDMS<STATE, ACTION, PLAYER> createFor(CardGame<STATE, ACTION, PLAYER> game, int utilMax, int time) {
		return new KozelIDMS<STATE, ACTION, PLAYER>(game, utilMax, time);
	}

	public void setLogEnabled(boolean logEnabled) {
		this.logEnabled = logEnabled;
	}

	@Override
	public ACTION makeDecision(STATE state) {
		// The player object is the player's index
		int playerIndex = (Integer) game.getPlayer(state);

		expandedNodes = 0;
		maxDepth = 0;
		currDepthLimit = 0;
		long startTime = System.currentTimeMillis();
		ACTION resultAction = null;
		short[] resultValues = null;
		StringBuffer log = null;
		boolean timeout = false;

		do {
			incrementDepthLimit();
			maxDepthReached = false;
			if (logEnabled)
				log = new StringBuffer("depth " + currDepthLimit + ": ");

			ACTION bestAction = null;
			short[] bestValues = null;
			for (ACTION action : orderActions(state, game.getActions(state))) {
				// The clock is checked only once an action exists, so the first pass always
				// finishes and a decision is always available.
				if ((resultAction != null) && (System.currentTimeMillis() > (startTime + maxTime))) {
					timeout = true;
					break;
				}

				short[] values = maxValue(game.getResult(state, action), 1);
				// A subtree with no scored leaf yields null; it is scored as all zeros so that
				// comparisons stay defined.
				if (values == null)
					values = new short[game.getPlayers().length];
				if (logEnabled)
					log.append(action + "->" + Arrays.toString(values) + " ");

				// Ties on the mover's own value go to the vector with the smaller total, so
				// opponents are left with less. Example: [5,2,3] beats [5,4,3] for player 0.
				if (bestValues == null ||
					values[playerIndex] > bestValues[playerIndex] ||
					values[playerIndex] == bestValues[playerIndex] && sum(values) < sum(bestValues)) {
					bestValues = values;
					bestAction = action;
				}
			}
			if (logEnabled)
				System.out.println(log);

			// On timeout the result of the previous, complete depth is kept
			if (!timeout) {
				resultAction = bestAction;
				resultValues = bestValues;
			}

			// Guarantees a non-null array for the loop condition even when no action was scored.
			if (resultValues == null)
				resultValues = new short[game.getPlayers().length];

	        /*
	         * If hasSafeWinner(...)==true then we are guaranteed to win the
	         * game via this strategy.
	         *
	         * If(maxDepthReached==false) then we can guarantee that result is the best
	         * achievable utility for this player in the game.
	         */
		} while (!timeout && maxDepthReached && !hasSafeWinner(resultValues[playerIndex]));

		if (logEnabled)
			Log.d(TAG, "resultValue=" + Arrays.toString(resultValues));

		// Reached only if the state offers no actions.
		if (resultAction == null)
			throw new NullPointerException("resultAction is null");

		return resultAction;
	}

	/**
	 * Returns the utility vector chosen by whichever player moves at each node, or null when every
	 * child was null. Depth counts plies from the root; the root's children are at depth 1.
	 */
	public short[] maxValue(STATE state, int depth) {
		expandedNodes++;
		maxDepth = Math.max(maxDepth, depth);

		if (game.isTerminal(state) || depth >= currDepthLimit) {
			return eval(state);
		}

		short[] extremeValues = null;
		for (ACTION action : game.getActions(state)) {
			STATE stateA = game.getResult(state, action);
			// The mover of the parent state picks among its children, not the mover of the child
			// state.
			int playerIndex = (Integer) game.getPlayer(state);

			short[] values = maxValue(stateA, depth + 1);

			if (values == null)
				continue;

			if (extremeValues == null ||
					values[playerIndex] > extremeValues[playerIndex] ||
					(values[playerIndex] == extremeValues[playerIndex] && sum(values) < sum(extremeValues))) {
				extremeValues = values;
			}
		}

		return extremeValues;
	}

	/**
	 * The int accumulator keeps the sum of shorts from overflowing a short.
	 */
	public static int sum(final short[] values) {
		int summ = 0;
		for (final int val : values)
			summ += val;
		return summ;
	}

	@Override
	public Metrics getMetrics() {
		Metrics result = new Metrics();
		result.set("expandedNodes", expandedNodes);
		result.set("maxDepth", maxDepth);
		return result;
	}

	/**
	 * Updates the depth limit for iterative deepening. Linear deepening: the limit grows by one.
	 */
	protected void incrementDepthLimit() {
		currDepthLimit++;
	}

	protected boolean hasSafeWinner(double utility) {
		return utility >= utilMax;
	}

	protected short[] eval(STATE state) {
		if (game.isTerminal(state)) {
			return game.getUtility(state);
		} else {
			// A non-terminal leaf means the depth limit cut the search, so another, deeper pass
			// can still change the result.
			maxDepthReached = true;
			return game.getUtility(state);
		}
	}

	public Collection<ACTION> orderActions(STATE state, List<ACTION> actions) {
		return game.orderActions(state, actions);
	}

	public String nameStrategy() {
		return "IterativeDeepeningMaxScan";
	}
}

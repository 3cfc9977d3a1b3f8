package ru.belnotra.atlas.android.game.thousand.search;

import aima.core.search.adversarial.AdversarialSearch;
import aima.core.search.framework.Metrics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.belnotra.atlas.android.aima.environment.MoveAction;
import ru.belnotra.atlas.android.aima.environment.UCard;
import ru.belnotra.atlas.android.aima.scan.CardGame;
import ru.belnotra.atlas.android.game.thousand.environment.State;

/**
 * Iterative deepening search for card games: at each depth the action with the
 * best utility for the player to move is chosen, until the time limit runs out.
 *
 * @param <STATE>
 *            The type used by the game to represent the state.
 * @param <ACTION>
 *            The type used by the game to represent the actions.
 * @param <PLAYER>
 *            The type used by the game to represent the players.
 */
public class ThousandIDMS<STATE, ACTION, PLAYER> implements
		AdversarialSearch<STATE, ACTION> {

    /**
     * Player who starts the round. Tie-breaks compare this player's utility, or the total when
     * this player is also the one to move.
     */
    private int mPlayerBeginRound;

	protected int currDepthLimit;
	protected CardGame<STATE, ACTION, PLAYER> game;
	protected int utilMax;
	private int expandedNodes;
	private int maxDepth;
	protected boolean maxDepthReached;
	private long maxTime;

	private static final String TAG = "ThousandIDMS";

    private boolean logEnabled = false;


	/**
	 * maxTime is in milliseconds, measured against System.currentTimeMillis().
	 */
	public ThousandIDMS(CardGame<STATE, ACTION, PLAYER> game, int utilMax, int maxTime) {
        super();
        this.game = game;
        this.utilMax = utilMax;
        this.maxTime = maxTime;

        // The game must report the round's first player as an Integer, or this cast fails.
        mPlayerBeginRound = (Integer) game.getPlayerBeginRound();
	}

	/**
	 * Creates a new search object for a given game.
	 * @param game
	 * 				  The game to be searched.
	 * @return a new <code>ThousandIDMS</code> search object.
	 */
	public static <STATE, ACTION, PLAYER> ThousandIDMS<STATE, ACTION, PLAYER> createFor(
			CardGame<STATE, ACTION, PLAYER> game, int utilMax, int maxTime) {
		return new ThousandIDMS<>(game, utilMax, maxTime);
	}

   /**
     * Set true if you need the search log.
     *
     * @param logEnabled set true if you need log
     */
    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

	/**
	 * Returns the best action found by the deepest search iteration that
	 * completed before the time limit.
	 *
	 * @param state
	 *            The state from which search starts.
	 * @return the best action found.
	 */
	@Override
	public ACTION makeDecision(STATE state) {

        // Utilities are arrays indexed by player, so the player must be an Integer index into
        // them.
        int player = (Integer) game.getPlayer(state);
		expandedNodes = 0;
		maxDepth = 0;
		currDepthLimit = 0;

		short[] resultValue = null;
		ACTION resultAction = null;

		int comparison;

		// actions are ordered once and reused for every depth
		Collection<ACTION> actions = orderActions(state, game.getActions(state));

		StringBuffer sb = null;
		boolean timeout = false;

		long currentTimeMillis = System.currentTimeMillis();
		long deadline = currentTimeMillis + maxTime;

		do {

			currDepthLimit++;
			maxDepthReached = false; // reset condition at each iteration

            if (logEnabled) {
                sb = new StringBuffer();
                sb.append("depth " + currDepthLimit + ": ");
            }

			short[] candidateValue = null;
			ACTION candidateAction = null;

            for (ACTION action : actions) {

				// stop when time is up, but only once a result exists
				if (resultAction != null && System.currentTimeMillis() > deadline) {
                    if (logEnabled) sb.append(" exit ");
					timeout = true;
					break;
				}

                // Depth 1 is the state after the root move; maxValue cuts off once depth reaches
                // currDepthLimit.
                short[] actionUtil = maxValue(game.getResult(state, action), 1);

				if (actionUtil == null) {
                    if (logEnabled) Log.d(TAG, "maxValue == null");
					continue;
				}

				if (logEnabled) {
					String cardText = UCard.getCardName(((State)state).getAimaCard((MoveAction) action));

					sb.append(action + " " + cardText + "->" + Arrays.toString(actionUtil) + " ");
				}

				if (candidateValue != null) {
					if (actionUtil[player] > candidateValue[player] ) {
						// better value for the player to move
					} else if (actionUtil[player] == candidateValue[player]) {
						// on a tie take the lower total, or the lower value of the round's first player
						if (mPlayerBeginRound == player)
							comparison = sum(actionUtil) - sum(candidateValue);
						else comparison = actionUtil[mPlayerBeginRound] - candidateValue[mPlayerBeginRound];

						// Ties that are equal or worse keep the earlier action, so the order from
						// orderActions decides among exact ties.
						if (comparison >= 0) continue;
					} else continue;

				}

				candidateValue = actionUtil;
                candidateAction = action;
			}

			if (logEnabled) Log.d(TAG, sb.toString());

			// Results of an interrupted depth are dropped: a partial scan could miss the best
			// move, so the last complete depth wins.
			if (!timeout && candidateValue != null) {
				resultValue = candidateValue;
				resultAction = candidateAction;
			}

		} while (!timeout &&
					maxDepthReached && !hasSafeWinner(resultValue == null ? 0 : resultValue[player]));

		if (logEnabled)
			Log.d(TAG, "resultValue=" + Arrays.toString(resultValue));

		// This can only happen when every action evaluated to null on the first depth.
		if (resultAction == null) {
			String stem = "makeDecision() resultAction is null";
			throw new NullPointerException(stem);
		}

		return resultAction;
	}

    /**
     * Two-thread variant that evaluates each action while the next one is already being computed.
     */
    private ACTION makeDecisionMT(STATE state) {

		final int playerAi = (Integer) game.getPlayer(state);
		int someTask = 0;

        expandedNodes = 0;
        maxDepth = 0;
        currDepthLimit = 0;

		long currentTimeMillis = System.currentTimeMillis();
		long deadline = currentTimeMillis + maxTime;

		// two threads: the current action and the next one are evaluated in parallel
        ExecutorService executor = Executors.newFixedThreadPool(2);
        FutureTasks<STATE, ACTION, PLAYER> taskQueue = new FutureTasks<>();

		boolean timeout = false;
		int comparison;

		ACTION resultAction = null;
		short[] resultValue = null;
		StringBuffer sb = null;
		int resultUtility;

        do {
            currDepthLimit++;
            maxDepthReached = false;

            if (logEnabled) {
                sb = new StringBuffer();
                sb.append("depth " + currDepthLimit + ": ");
            }

            List<ACTION> actions = new ArrayList<>(orderActions(state, game.getActions(state)));
            int actionsSize = actions.size();

            short[] candidateValue = null;
            ACTION candidateAction = null;

            for (someTask = 0; someTask < actionsSize; someTask++) {
                if (resultAction != null && System.currentTimeMillis() > deadline) {
                    timeout = true;
                    break;
                }

				ACTION action = actions.get(someTask);

				MaxValueCallable maxValueCallable = (MaxValueCallable) taskQueue.getCallable(someTask);

                // A task for this index may already be running, started as the look-ahead of the
                // previous step; only a missing one is created here.
                if (maxValueCallable == null) {
                    STATE result = game.getResult(state, action);
                    maxValueCallable = new MaxValueCallable(game, result, 1, currDepthLimit);
                    taskQueue.execute(executor, someTask, maxValueCallable);
                }

				// start the next action while waiting for the current one
                if (someTask + 1 < actionsSize) {
					ACTION action2 = actions.get(someTask + 1);
					STATE result2 = game.getResult(state, action2);
                    MaxValueCallable maxValueCallable2 = new MaxValueCallable(game, result2, 1, currDepthLimit);
                    taskQueue.execute(executor, someTask + 1, maxValueCallable2);
                }

                // Waits for the current action. Node counts and depth flags are then merged from
                // the callable, since the worker does not update this object's fields.
                short[] actionUtil = taskQueue.getResult(someTask);

				expandedNodes += maxValueCallable.expandedNodes;
                maxDepth = Math.max(maxDepth, maxValueCallable.maxDepth);
                maxDepthReached |= maxValueCallable.maxDepthReached;

                taskQueue.remove(someTask);

                if (actionUtil == null) {
                    // A null result counts as zero utility for every player here, unlike
                    // makeDecision, which skips the action.
                    actionUtil = new short[game.getPlayers().length];
                }

                if (logEnabled) {
					sb.append(action + "->" + Arrays.toString(actionUtil) + " ");
				}

                if (candidateValue != null) {
                    if (actionUtil[playerAi] > candidateValue[playerAi]) {
						// better value for the player to move
					} else if (actionUtil[playerAi] == candidateValue[playerAi]) {
                        if (mPlayerBeginRound == playerAi)  comparison = sum(actionUtil) - sum(candidateValue);
                        else comparison = actionUtil[mPlayerBeginRound] - candidateValue[mPlayerBeginRound];
                        if (comparison >= 0) continue;
                    } else continue;

                }

                candidateValue = actionUtil;
                candidateAction = action;

            }

            if (logEnabled) System.out.println(sb);

            if (!timeout) {
                resultAction = candidateAction;
                resultValue = candidateValue;
            }

            resultUtility = resultValue == null ? 0 : resultValue[playerAi];

        } while (!timeout
                && maxDepthReached
                && !hasSafeWinner(resultUtility));
        // The pool is shut down only after the loop; a look-ahead task started before a timeout
        // may still finish afterwards.
        executor.shutdown();

        if (logEnabled) Log.d(TAG, "resultValue=" + Arrays.toString(resultValue));

        if (resultAction == null) {
            String stem = "makeDecision() resultAction is null";
            throw new NullPointerException(stem);
        }

        return resultAction;
    }

	/**
	 * Returns the utility vector chosen by the player to move at each node, each player maximizing
	 * their own entry. Returns null when every child returns null.
	 */
	public short[] maxValue(STATE state, int depth) {
		expandedNodes++;
		maxDepth = Math.max(maxDepth, depth);
		boolean terminal = game.isTerminal(state);

		// calculate utility when we reached terminal state or depth limit
		if (terminal || depth >= currDepthLimit) {
			return eval(terminal, state);
		}

		// if not at depth limit expand nodes
		short[] resultUtility = null;

		for (ACTION action : game.getActions(state)) {
			STATE result = game.getResult(state, action);
            // The player is read from the parent state, so the choice reflects whoever moves at
            // this node, not at the child.
            int player = (Integer) game.getPlayer(state);
            short[] candidateUtility = maxValue(result, depth + 1);

			if (candidateUtility == null) {
				continue;
			}

			if (resultUtility != null) {

				// Strictly better for the mover replaces the best; ties are then broken as at the
				// root.
				if (candidateUtility[player] > resultUtility[player]) {
					// better value for the player to move
				} else if (candidateUtility[player] == resultUtility[player]) {
					// on a tie take the lower total, or the lower value of the round's first player
					int comparison;

					if (mPlayerBeginRound == player)
						comparison = sum(candidateUtility) - sum(resultUtility);
					else
						comparison = candidateUtility[mPlayerBeginRound] - resultUtility[mPlayerBeginRound];

					if (comparison >= 0) continue;

				} else continue;

			}

			resultUtility = candidateUtility;
		}

		return resultUtility;

	}

	/**
	 * Sums in int, so adding many shorts cannot overflow the short range.
	 */
	private static int sum(short[] array) {
		int result = 0;
		for(short item: array) result += item;
		return result;
	}

	/**
	 * Returns the metrics of the search progress. The metrics include the
	 * following data:
	 * <ul>
	 * <li><em>expandedNodes</em>   ->  The number of expanded nodes.</li>
	 * <li><em>maxDepth</em>  		->  The maximum level achieved by the search.</li>
	 * </ul>
	 * @return the meterics of the search process.
	 */
	@Override
	public Metrics getMetrics() {
		Metrics result = new Metrics();
		result.set("expandedNodes", expandedNodes);
		result.set("maxDepth", maxDepth);
		return result;
	}

	/**
	 * Whether the utility is high enough to stop searching deeper.
	 */
	protected boolean hasSafeWinner(final int resultUtility) {
        // Stops deepening once the mover's utility reaches utilMax.
        return resultUtility >= utilMax;
	}

	/**
	 * Evaluates a leaf; a non-terminal leaf marks that the depth limit was reached.
	 */
	protected short[] eval(boolean isTerminal, final STATE state) {
		// Only a cutoff at a non-terminal leaf signals that a deeper search could change the
		// result.
		if (!isTerminal) {
			maxDepthReached = true;
		}

		return game.getUtility(state);
	}

	public Collection<ACTION> orderActions(final STATE state, List<ACTION> actions) {
		return game.orderActions(state, actions);
	}

	public ACTION makeDecisionTest(final STATE state) {
		return null;
	}

	public String nameStrategy() {
		return "IterativeDeepeningMaxScan";
	}
}

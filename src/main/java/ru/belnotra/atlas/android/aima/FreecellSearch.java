/*
 * Runs AIMA search algorithms on a shuffled Freecell board and prints the move list and search
 * statistics to standard output. Each runner builds a Problem from a FreecellBoard with the
 * actions function, result function and goal test from FreecellFunctionFactory, inline or through
 * getProblem. It wraps the problem in a SearchAgent with one strategy, then passes the agent's
 * actions to printActions and its instrumentation to printInstrumentation. Search is the public
 * entry point and runs the breadth-first variant. Exceptions from a search are caught and their
 * stack traces printed, so a failed search returns normally.
 */
package ru.belnotra.atlas.android.aima;

import aima.core.agent.Action;
import aima.core.environment.nqueens.AttackingPairsHeuristic;
import aima.core.search.framework.ActionsFunction;
import aima.core.search.framework.GraphSearch;
import aima.core.search.framework.Problem;
import aima.core.search.framework.ResultFunction;
import aima.core.search.framework.SearchAgent;
import aima.core.search.framework.TreeSearch;
import aima.core.search.informed.AStarSearch;
import aima.core.search.informed.GreedyBestFirstSearch;
import aima.core.search.local.HillClimbingSearch;
import aima.core.search.local.SimulatedAnnealingSearch;
import aima.core.search.uninformed.BreadthFirstSearch;
import aima.core.search.uninformed.DepthFirstSearch;
import aima.core.search.uninformed.DepthLimitedSearch;
import aima.core.search.uninformed.IterativeDeepeningSearch;
import aima.core.search.uninformed.UniformCostSearch;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import ru.belnotra.atlas.android.aima.environment.CardAction;
import ru.belnotra.atlas.android.aima.environment.freecell.FreecellBoard;
import ru.belnotra.atlas.android.aima.environment.freecell.FreecellFunctionFactory;
import ru.belnotra.atlas.android.aima.environment.freecell.FreecellGoalTest;
import ru.belnotra.atlas.android.aima.environment.freecell.MisplacedTilleHeuristicFunction;

public class FreecellSearch {

	/**
	 * Blocks until the search ends, because SearchAgent runs the search inside its constructor.
	 */
	public void Search() {
		FreecellWithBreadthFirstSearch();
	}

	private static void freecellWithRecursiveDLS() {
		System.out.println("\nNQueensDemo recursive DLS -->");
		try {
			Problem problem = getProblem();
			// Limits paths to at most six actions, so a solution needing more moves is not found.
			DepthLimitedSearch search = new DepthLimitedSearch(6);
			SearchAgent agent = new SearchAgent(problem, search);

			printActions(agent.getActions(), problem);
			printInstrumentation(agent.getInstrumentation());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void FreecellWithDepthFirstSearch() {
		System.out.println("\nNQueensDemo DFS -->");
		try {
			FreecellBoard board = new FreecellBoard();
			// The board is shuffled before the Problem is built, so the search starts from the
			// shuffled state.
			board.shuffle();
			ActionsFunction actionsFunction = FreecellFunctionFactory.getCActionsFunction();
			ResultFunction resultFunction = FreecellFunctionFactory.getResultFunction();
			FreecellGoalTest goalTest = new FreecellGoalTest();
			Problem problem = new Problem(board, actionsFunction, resultFunction, goalTest);
			// GraphSearch keeps an explored set, so a board position reached again is not expanded
			// again.
			DepthFirstSearch search = new DepthFirstSearch(new GraphSearch());
			SearchAgent agent = new SearchAgent(problem, search);

			printActions(agent.getActions(), problem);
			printInstrumentation(agent.getInstrumentation());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void FreecellWithUniformCostSearch() {
		System.out.println("\nNQueensDemo DFS -->");
		try {
			Problem problem = getProblem();
			// The Problem has no step cost function, so AIMA's default cost of 1 per action
			// applies and cheapest path means fewest moves.
			UniformCostSearch search = new UniformCostSearch();
			SearchAgent agent = new SearchAgent(problem, search);

			printActions(agent.getActions(), problem);
			printInstrumentation(agent.getInstrumentation());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void FreecellWithBreadthFirstSearch() {
		try {
			Problem problem = getProblem();
			// TreeSearch keeps no explored set, so a board reached by several move orders is
			// expanded once per path, and the frontier grows with branching factor raised to
			// solution depth.
			BreadthFirstSearch search = new BreadthFirstSearch(new TreeSearch());
			SearchAgent agent = new SearchAgent(problem, search);
			printActions(agent.getActions(), problem);

			printInstrumentation(agent.getInstrumentation());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void freecellWithIterativeDeepeningSearch() {
		System.out.println("\nNQueensDemo Iterative DS  -->");
		try {
			FreecellBoard board = new FreecellBoard();
			board.shuffle();
			ActionsFunction actionsFunction = FreecellFunctionFactory.getCActionsFunction();
			ResultFunction resultFunction = FreecellFunctionFactory.getResultFunction();
			FreecellGoalTest goalTest = new FreecellGoalTest();
			Problem problem = new Problem(board, actionsFunction, resultFunction, goalTest);

			// Runs depth-limited searches with limits 0, 1, 2 and so on until one finds a solution
			// or reports failure.
			IterativeDeepeningSearch search = new IterativeDeepeningSearch();
			SearchAgent agent = new SearchAgent(problem, search);
			System.out.println();
			printActions(agent.getActions(), problem);

			printInstrumentation(agent.getInstrumentation());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void freecellSimulatedAnnealingSearch() {
		System.out.println("\nNQueensDemo Simulated Annealing  -->");
		try {
			FreecellBoard board = new FreecellBoard();
			board.shuffle();
			ActionsFunction actionsFunction = FreecellFunctionFactory.getCActionsFunction();
			ResultFunction resultFunction = FreecellFunctionFactory.getResultFunction();
			FreecellGoalTest goalTest = new FreecellGoalTest();
			Problem problem = new Problem(board, actionsFunction, resultFunction, goalTest);

			SimulatedAnnealingSearch search = new SimulatedAnnealingSearch(new AttackingPairsHeuristic());
			SearchAgent agent = new SearchAgent(problem, search);
			System.out.println();
			printActions(agent.getActions(), problem);
			// For local searches, getOutcome tells whether a goal was reached, and
			// getLastSearchState is the board where the search stopped.
			System.out.println("Search Outcome=" + search.getOutcome());
			System.out.println("Final State=\n" + search.getLastSearchState());

			printInstrumentation(agent.getInstrumentation());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void freecellGreedyBestFirstDemo() {
		System.out
				.println("\nEightPuzzleDemo Greedy Best First Search (MisplacedTileHeursitic)-->");
		try {
			FreecellBoard board = new FreecellBoard();
			board.shuffle();
			ActionsFunction actionsFunction = FreecellFunctionFactory.getCActionsFunction();
			ResultFunction resultFunction = FreecellFunctionFactory.getResultFunction();
			FreecellGoalTest goalTest = new FreecellGoalTest();
			Problem problem = new Problem(board, actionsFunction, resultFunction, goalTest);
			// Greedy best-first orders the frontier by the heuristic estimate alone and ignores
			// the cost of the path so far.
			GreedyBestFirstSearch search = new GreedyBestFirstSearch(
					new GraphSearch(), new MisplacedTilleHeuristicFunction());
			SearchAgent agent = new SearchAgent(problem, search);

			printActions(agent.getActions(), problem);
			printInstrumentation(agent.getInstrumentation());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void freecellAStarDemo() {
		System.out
				.println("\nEightPuzzleDemo AStar Search (MisplacedTileHeursitic)-->");
		try {
			Problem problem = getProblem();
			// A* orders the frontier by path cost plus the heuristic estimate.
			AStarSearch search = new AStarSearch(new GraphSearch(),
					new MisplacedTilleHeuristicFunction());

			SearchAgent agent = new SearchAgent(problem, search);
			printActions(agent.getActions(), problem);
			printInstrumentation(agent.getInstrumentation());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void freecellSimulatedAnnealingDemo() {
		System.out.println("\nEightPuzzleDemo Simulated Annealing  Search -->");
		try {
			Problem problem = getProblem();
			// Simulated annealing picks random successors and sometimes accepts worse ones, so
			// repeated runs can end in different states.
			SimulatedAnnealingSearch search = new SimulatedAnnealingSearch(
					new MisplacedTilleHeuristicFunction());
			SearchAgent agent = new SearchAgent(problem, search);

			printActions(agent.getActions(), problem);
			System.out.println("Search Outcome=" + search.getOutcome());
			System.out.println("Final State=\n" + search.getLastSearchState());

			printInstrumentation(agent.getInstrumentation());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void freecellHillClimbingSearch() {
		System.out.println("\nNQueensDemo HillClimbing  -->");
		try {
			Problem problem = getProblem();
			// Hill climbing moves to the best-scoring neighbour and stops when none improves, so
			// the final state may not be a goal.
			HillClimbingSearch search = new HillClimbingSearch(new MisplacedTilleHeuristicFunction());
			SearchAgent agent = new SearchAgent(problem, search);
			System.out.println();
			printActions(agent.getActions(), problem);
			System.out.println("Search Outcome=" + search.getOutcome());
			System.out.println("Final State=\n" + search.getLastSearchState());

			printInstrumentation(agent.getInstrumentation());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call builds and shuffles a new board, so separate calls give separate start states.
	 */
	static Problem getProblem() {
		FreecellBoard board = new FreecellBoard();
		board.shuffle();
		ActionsFunction actionsFunction = FreecellFunctionFactory.getCActionsFunction();
		ResultFunction resultFunction = FreecellFunctionFactory.getResultFunction();
		FreecellGoalTest goalTest = new FreecellGoalTest();
		return new Problem(board, actionsFunction,
				resultFunction, goalTest);
	}

	/**
	 * Prints each property as key : value; a key k holding 42 prints as "k : 42". Order follows
	 * the Properties key set, and every key must be a String or the cast throws.
	 */
	private static void printInstrumentation(Properties properties) {
		Iterator<Object> keys = properties.keySet().iterator();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			String property = properties.getProperty(key);
			System.out.println(key + " : " + property);
		}

	}

	/**
	 * Replays the actions on a board built from the initial state with the
	 * FreecellBoard(FreecellBoard) constructor. For each action it prints the card at the source
	 * position and the action text, then makes the move, and finally prints the resulting board.
	 * An empty action list prints only the starting board.
	 */
	private static void printActions(List<Action> actions, Problem p1) {

		FreecellBoard fb = (FreecellBoard) p1.getInitialState();
		FreecellBoard after = new FreecellBoard(fb);

		for (int n = 0; n < actions.size(); n++) {

			// Each action must be a CardAction or the cast throws ClassCastException.
			CardAction c = (CardAction) actions.get(n);
			String s = actions.get(n).toString();

			// The card is read before moveCard so the printed name is the card being moved, not
			// what remains at the source.
			byte card = after.getCardAt(c.getFrom());

			System.out.print(FreecellBoard.getCardName(card) + " ");

			System.out.println(s);
			after.moveCard(c.getFrom(), c.getTo());
		}

		after.printBoard();
	}

}

/*
 * Lets the search stop once FreecellBoard.isGoal reports a king in every home cell.
 */
package ru.belnotra.atlas.android.aima.environment.freecell;

import aima.core.search.framework.GoalTest;

public class FreecellGoalTest implements GoalTest {

	@Override
	public boolean isGoalState(Object state) {
		FreecellBoard board = (FreecellBoard) state;
		return board.isGoal();
	}

}

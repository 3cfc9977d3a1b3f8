/*
 * Goal test that casts the state to a FreecellBoard and defers to its isGoal check.
 */
package aima.core.environment.freecell;

import aima.core.search.framework.GoalTest;

public class FreecellGoalTest implements GoalTest
{
  public FreecellGoalTest()
  {
  }

  public boolean isGoalState(Object state)
  {
    FreecellBoard board = (FreecellBoard)state;
    return board.isGoal();
  }
}

/*
 * Estimates distance to the goal from a board's home and store cells; the score falls as home
 * piles fill.
 */
package aima.core.environment.freecell;

import aima.core.search.framework.HeuristicFunction;

public class MisplacedTilleHeuristicFunction implements HeuristicFunction
{

  public MisplacedTilleHeuristicFunction()
  {
  }

  public double h(Object state)
  {
    FreecellBoard board = (FreecellBoard)state;

    int v = 1053;

    for (int i = 0; i < 4; i++)
    {
      byte c = board.getCardHomeAt(i);
      if (c != FreecellBoard.empty)
      {
        // Four kings at home subtract 113 + 213 + 313 + 413 = 1052, leaving 1.
        v -= 1 + board.getValue(c) + (i + 1) * 100;
      }
    }

    int suits = 0;

    for (int i = 0; i < 4; i++)
    {
      if (board.getCardStoreAt(i) != FreecellBoard.empty)
      {
        suits++;
      }
    }

    // One more is subtracted unless all four store cells are full, so four kings at home with an
    // empty store score 0.
    return v - (suits > 3 ? 0 : 1);
  }
}

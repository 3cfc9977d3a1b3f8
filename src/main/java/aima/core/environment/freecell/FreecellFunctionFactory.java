/*
 * Supplies the search framework with the Freecell actions and result functions, each built on
 * first request and then shared through a static field. The actions function scans every board
 * cell, asks the board whether the card there can move and gathers that card's CardActions into an
 * ordered set. The result function applies one such action to a copy of the board, so the input
 * state stays unchanged.
 */
package aima.core.environment.freecell;

import aima.core.agent.Action;
import aima.core.search.framework.ActionsFunction;
import aima.core.search.framework.ResultFunction;
import aima.core.util.datastructure.XYLocation;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class FreecellFunctionFactory
{

  private static ActionsFunction _cActionsFunction = null;
  private static ResultFunction _resultFunction = null;

  public static ActionsFunction getCActionsFunction()
  {
    if (null == _cActionsFunction)
    {
      _cActionsFunction = new NQCActionsFunction();
    }
    return _cActionsFunction;
  }

  public static ResultFunction getResultFunction()
  {
    if (null == _resultFunction)
    {
      _resultFunction = new NQResultFunction();
    }
    return _resultFunction;
  }

  private static class NQResultFunction implements ResultFunction
  {
    public Object result(Object s, Action a)
    {

      if (a instanceof CardAction)
      {
        CardAction ca = (CardAction)a;

        FreecellBoard sn = (FreecellBoard)s;
        // Copying first keeps the parent node's board intact; the copy constructor gives the new
        // board its own rows.
        FreecellBoard newCBoard = new FreecellBoard(sn);

        // Compares by reference; actions built by getActions carry the MOVE_CARD constant itself,
        // so they match.
        if (ca.getName() == CardAction.MOVE_CARD)
        {
          newCBoard.moveCard(ca.getFrom(), ca.getTo());
        }

        s = newCBoard;
      }

      return s;
    }
  }

  private static class NQCActionsFunction implements ActionsFunction
  {

    public Set<Action> actions(Object s)
    {
      // LinkedHashSet keeps the cell-scan order, with column 0 first.
      Set<Action> actions = new LinkedHashSet<Action>();

      FreecellBoard board = (FreecellBoard)s;

      for (int i = 0; i < FreecellBoard.MAXCOL; i++)
      {
        for (int k = 0; k < FreecellBoard.MAXPOS; k++)
        {
          XYLocation nloc = new XYLocation(i, k);
          if (board.hasMoveCard(nloc))
          {
            Collection<Action> moves = board.getActions(nloc);
            if (moves != null || moves.size() > 0)
            {
              actions.addAll(moves);
            }
          }
        }
      }
      return actions;
    }
  }
}

/*
 * Supplies the search framework with the move generator and the transition function for
 * FreecellBoard states, each created on first request and reused after that. actions collects
 * moveCardTo actions for every movable card, and result applies one of them to a copy of the
 * board.
 */
package ru.belnotra.atlas.android.aima.environment.freecell;

import aima.core.agent.Action;
import aima.core.search.framework.ActionsFunction;
import aima.core.search.framework.ResultFunction;
import aima.core.util.datastructure.XYLocation;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import ru.belnotra.atlas.android.aima.environment.CardAction;

public class FreecellFunctionFactory {
	
	private static ActionsFunction _cActionsFunction = null;
	private static ResultFunction _resultFunction = null;

	public static ActionsFunction getCActionsFunction() {
		if (_cActionsFunction == null) {
			_cActionsFunction = new NQCActionsFunction();
		}
		return _cActionsFunction;
	}

	public static ResultFunction getResultFunction() {
		if (_resultFunction == null) {
			_resultFunction = new NQResultFunction();
		}
		return _resultFunction;
	}

	private static class NQCActionsFunction implements ActionsFunction {
		@Override
		public Set<Action> actions(Object state) {
			// LinkedHashSet keeps the scan order and drops equal actions.
			Set<Action> actions = new LinkedHashSet<Action>();

			FreecellBoard board = (FreecellBoard) state;
			for (int x = 0; x < FreecellBoard.MAXCOL; x++) {
				for (int y = 0; y < FreecellBoard.MAXPOS; y++) {
					
					XYLocation c = new XYLocation(x, y);
					if (board.hasMoveCard(c)) {
						Collection<Action> cActions = board.getActions(c);

						if (cActions != null || cActions.size() > 0) {
							actions.addAll(cActions);
						}
						
					}
				}
			}

			return actions;
		}
	}

	private static class NQResultFunction implements ResultFunction {
		@Override
		public Object result(Object state, Action action) {

			// Any action that is not a CardAction returns the state itself.
			Object result = state;

			if (action instanceof CardAction) {
				CardAction ca = (CardAction) action;

				// Works on a copy, so the parent search state stays unchanged.
				FreecellBoard board = new FreecellBoard((FreecellBoard) state);

				String name = (String) ca.getName();

				if ("moveCardTo" == name) {
					board.moveCard(ca.getFrom(), ca.getTo());
				}

				result = board;
			}

			return result;
		}
	}
}

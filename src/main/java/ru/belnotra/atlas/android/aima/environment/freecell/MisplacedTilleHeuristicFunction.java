package ru.belnotra.atlas.android.aima.environment.freecell;

import aima.core.search.framework.HeuristicFunction;

import ru.belnotra.atlas.android.aima.environment.UCard;

public class MisplacedTilleHeuristicFunction implements HeuristicFunction {

	@Override
	public double h(Object state) {
		double h = 0.0;
		FreecellBoard board = (FreecellBoard) state;
		
		int C;
		
		// cards already moved home lower the estimate
		for (int i = 0; i < 4; i++) {
			int cardCode = board.getCardHomeAt(i);
			if (cardCode != UCard.EMPTY) {
				// Each pile adds its value count plus 100 times its slot number, e.g. a clubs
				// seven at slot 0 adds 7 + 100 = 107.
				h += (UCard.getValue(cardCode) + 1) + (((i + 1) * 100));
			}
		}
		
		C = 0;
		for (int i = 0; i < 4; i++) {
			if (board.getCardStoreAt(i) != UCard.EMPTY) C++;
		}
		
		// 1053 is the total when all four piles hold kings: 4 * 13 + 100 + 200 + 300 + 400.
		h = 1053 - h;
		
		// a free store cell lowers the estimate by one
		h -= (C <= 3) ? 1 : 0;
		
		return h;
	}

}

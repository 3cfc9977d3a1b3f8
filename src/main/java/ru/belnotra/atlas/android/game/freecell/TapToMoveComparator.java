/*
 * Orders tap-to-move targets from highest rate to lowest: empty home piles and non-column targets
 * with a row rate 4000, occupied columns 2000, empty columns 1000, empty store cells 0, minus toX
 * so lower indices come first.
 */
package ru.belnotra.atlas.android.game.freecell;

import java.util.Comparator;

import ru.belnotra.atlas.android.widget.animation.FlyAction;

public class TapToMoveComparator implements Comparator<FlyAction> {

	@Override
	public int compare(FlyAction lhs, FlyAction rhs) {
		int rate1 = getRate(lhs.toY, lhs.toName) - lhs.toX;
		int rate2 = getRate(rhs.toY, rhs.toName) - rhs.toX;

		// Returning 1 when lhs rates lower puts it after rhs; e.g. home pile 0 (4000) precedes
		// column 3 with a card (2000 - 3 = 1997).
		return rate1 < rate2 ? 1 : -1;
	}

	private int getRate(int toY, int toName) {
		if (toY < 0) {
			switch (toName) {
			case 4: // store
				return 0;
			case 6: // columns
				return 1000;
			default:
				return 4000;
			}
		} else {
			if (toName == 6)
				return 2000;
			return 4000;
		}
	}
}

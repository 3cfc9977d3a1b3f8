/*
 * Supplies card weights to the shared weight comparator from ContractExplain.getCardWeight.
 */
package ru.belnotra.atlas.android.game.thousand;

import ru.belnotra.atlas.android.game.CardWeightComparator;
import ru.belnotra.atlas.android.game.thousand.search.ContractExplain;

public class TCardWeightComparator extends CardWeightComparator {

	@Override
	protected int getCardWeight(int card) {
		return ContractExplain.getCardWeight(card);
	}

}

/*
 * Orders cards for the nine game by the weight UCard.getValueQKA returns, plugged into the shared
 * CardWeightComparator.
 */
package ru.belnotra.atlas.android.game.nine;

import ru.belnotra.atlas.android.aima.environment.UCard;
import ru.belnotra.atlas.android.game.CardWeightComparator;

public class NineCardComparator extends CardWeightComparator
{
    @Override
    protected int getCardWeight(final int card)
    {
        return UCard.getValueQKA(card);
    }
}

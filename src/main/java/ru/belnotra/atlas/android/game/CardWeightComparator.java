/*
 * Orders card positions by converted suit first, then by a weight each subclass defines, looking
 * up each Integer through Pack.getCard before comparing.
 */
package ru.belnotra.atlas.android.game;

import java.util.Comparator;

import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.UCard;

public abstract class CardWeightComparator implements Comparator<Integer> {
    
    @Override
    public int compare(Integer lhs, Integer rhs) {
        final int c1 = Pack.getCard(lhs);
        final int s1 = getConvertSuit(UCard.getSuit(c1));
        final int val1 = getCardWeight(c1);
        final int c2 = Pack.getCard(rhs);
        final int s2 = getConvertSuit(UCard.getSuit(c2));
        final int val2 = getCardWeight(c2);
        int rc = 0;
        // Suit times 100 plus weight ranks suit above weight while weights stay below 100; e.g.
        // converted suit 2 with weight 14 gives 214, after every suit-1 card.
        final int index1 = s1*100 + val1;
        final int index2 = s2*100 + val2;
        
        if (    index1 < index2 ) {
            rc = -1;
        } else if (    index1 > index2 ) {
            rc = 1;
        }
        
        return rc;
    }

    protected abstract int getCardWeight(int card);

    /**
     * Maps suit codes 0, 1, 2, 3 to ranks 3, 2, 4, 1; any other code gives 0 and sorts first.
     */
    public int getConvertSuit(int suit) {
        int rc = 0;
        
        switch(suit) {
            case 0: rc = 3; break;
            case 1: rc = 2; break;
            case 2: rc = 4; break;
            case 3: rc = 1; break;
        }
        
        return rc;
    }
}

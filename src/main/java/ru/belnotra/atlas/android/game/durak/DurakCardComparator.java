/*
 * Orders card ids for display in a durak game. createSorter picks one of five comparators by a
 * sort index and wraps it in a TreeSet. The base class gives CardWeightComparator a durak weight;
 * the nested classes compare by a key of value and converted suit, or rotate the converted suit so
 * the trump suit takes a fixed place. In the TreeSet, cards the comparator calls equal count as
 * duplicates and only one is kept.
 */
package ru.belnotra.atlas.android.game.durak;

import java.util.Collection;
import java.util.TreeSet;

import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.UCard;
import ru.belnotra.atlas.android.game.CardWeightComparator;

public class DurakCardComparator extends CardWeightComparator
{
    @Override
    protected int getCardWeight(int card_robot)
    {
        return UCard.getDurakWeight(card_robot);
    }
    
    public static Collection<Integer> createSorter(int sort, int trump)
    {
        // Sort indexes 0 to 4 map to the comparators below; any other index returns null, so
        // callers must handle a missing sorter.
        switch (sort) {
        case 0:
            return new TreeSet<Integer>(new DurakCardComparator());
        case 1:
            return new TreeSet<Integer>(new DurakCardComparator2(trump));
        case 2:
            return new TreeSet<Integer>(new DurakCardComparator3(trump));
        case 3:
            return new TreeSet<Integer>(new DurakCardComparator4());
        case 4:
            return new TreeSet<Integer>(new DurakCardComparator1(trump));
        default:
            return null;
        }
    }
    
    public static class DurakCardComparator1 extends DurakCardComparator
    {
        int suitTrump;
        
        public DurakCardComparator1(int kozyr)
        {
            suitTrump = kozyr;
        }
        
        @Override
        public int compare(Integer p1, Integer p2)
        {
            int card1 = Pack.getCard(p1);
            int cardSuit1 = UCard.getSuit(card1);
            
            // A trump card gets 13 added to its value. In the key value*100 + color, value decides
            // first and the converted suit breaks ties, as long as the converted suit stays under
            // 100.
            int value1 = UCard.getValueQKA(card1) + ((cardSuit1 == suitTrump) ? 13 : 0);
            int color1 = getConvertSuit(cardSuit1);
            
            int card2 = Pack.getCard(p2);
            int cardSuit2 = UCard.getSuit(card2);
            
            int value2 = UCard.getValueQKA(card2) + ((cardSuit2 == suitTrump) ? 13 : 0);
            int color2 = getConvertSuit(cardSuit2);
            
            int key1 = value1 * 100 + color1;
            int key2 = value2 * 100 + color2;
            
            if (key1 < key2)
                return -1;
            if (key1 > key2)
                return 1;
            return 0;
        }
        
        @Override
        protected int getCardWeight(int card_robot)
        {
            return 0;
        }
    }
    
    public static class DurakCardComparator2 extends DurakCardComparator
    {
        int suitTrump;
        
        public DurakCardComparator2(int kozyr)
        {
            suitTrump = kozyr;
        }
        
        @Override
        public int getConvertSuit(int card)
        {
            // A negative trump, such as the unset -1, leaves the suit order unrotated.
            if (suitTrump < 0) {
                return super.getConvertSuit(card);
            }
            // Rotates the converted suits so the trump suit becomes 1 and the others follow in
            // order, wrapping past 4; with the trump converted to 3, suits 3, 4, 1, 2 become 1, 2,
            // 3, 4.
            int kozyrConv = super.getConvertSuit(suitTrump) - 1;
            int c = super.getConvertSuit(card) - kozyrConv;
            if (c < 1) {
                c += 4;
            }
            return c;
        }
    }
    
    public static class DurakCardComparator3 extends DurakCardComparator2
    {
        public DurakCardComparator3(int kozyr)
        {
            super(kozyr);
        }
        
        @Override
        public int getConvertSuit(int card)
        {
            // Negative input is returned unchanged; otherwise the rotated order is reversed, so
            // with the same trump the trump suit becomes 4 instead of 1.
            if (card < 0) {
                return card;
            }
            return 5 - super.getConvertSuit(card);
        }
    }
    
    public static class DurakCardComparator4 extends DurakCardComparator
    {
        @Override
        public int compare(Integer p1, Integer p2)
        {
            int card1 = Pack.getCard(p1);
            int cardSuit1 = UCard.getSuit(card1);
            
            // Same key as DurakCardComparator1 but with no trump bonus, so order is by value and
            // then converted suit, whatever the trump.
            int value1 = UCard.getValueQKA(card1);
            int color1 = getConvertSuit(cardSuit1);
            
            int card2 = Pack.getCard(p2);
            int cardSuit2 = UCard.getSuit(card2);
            
            int value2 = UCard.getValueQKA(card2);
            int color2 = getConvertSuit(cardSuit2);
            
            int key1 = value1 * 100 + color1;
            int key2 = value2 * 100 + color2;
            
            if (key1 < key2)
                return -1;
            if (key1 > key2)
                return 1;
            return 0;
        }
        
        @Override
        protected int getCardWeight(int card_robot)
        {
            return 0;
        }
    }
}

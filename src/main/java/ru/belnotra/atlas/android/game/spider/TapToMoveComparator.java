/*
 * Orders candidate flights so that moves onto a card of the moved card's suit come first, moves
 * onto other cards next, and targets with negative y last. set must be called before sorting,
 * because it builds the column list and stores the suit that getRate reads.
 */
package ru.belnotra.atlas.android.game.spider;

import java.util.Comparator;

import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.aima.environment.UCard;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

/**
 * Ставит вперед ходы на карту той же масти, что и переносимая
 */
public class TapToMoveComparator implements Comparator<FlyAction> {

   private PackList columnList;
   private int mFromCardSuit;

   public void set(int[] packs, int fromCardSuit) {
      columnList = PacksFactory.getColumnList(packs);
      mFromCardSuit = fromCardSuit;
   }

   @Override
   public int compare(FlyAction arg0, FlyAction arg1) {
      int rate1 = getRate(arg0.toX, arg0.toY);
      int rate2 = getRate(arg1.toX, arg1.toY);
      // The higher rate sorts first: with rates 1 and 3 this returns 1, which puts arg1 ahead.
      return (rate1 < rate2) ? 1 : -1;
   }

   private int getRate(int x, int y) {
      if (y < 0)
         return 0;

      int card = Pack.getCard(columnList.get(x, y));

      if (UCard.getSuit(card) == mFromCardSuit)
         return SearchTools.aboveColumnsPackCount(columnList) + 2;
      else
         return 1;
   }

}

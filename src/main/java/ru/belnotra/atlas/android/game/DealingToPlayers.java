/*
 * Deals cards from the highest index down, one per player per row, through the subclass's onDeal.
 */
package ru.belnotra.atlas.android.game;

public abstract class DealingToPlayers {

    public void start(int count, int total) {
        // E.g. total 10, count 3 gives 3 rows dealing indices 9 to 1; index 0 is not dealt.
        final int rows = total / count;
        int x = total - 1;
        
        for (int i=0; i<rows; i++) {
            for (int j=0; j<count; j++) {
                int playerId = j;
                
                onDeal(x, playerId, i);
                
                x--;
            }
        }
    }
    
    protected abstract void onDeal(int index, int playerId, int row);
}

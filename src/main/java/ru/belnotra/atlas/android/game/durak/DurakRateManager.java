package ru.belnotra.atlas.android.game.durak;

import android.content.Context;

import java.io.Serializable;
import java.util.Comparator;

import ru.belnotra.atlas.android.game.RateManager;

public class DurakRateManager extends RateManager
{
    public static final long serialVersionUID = 1L;
    
    public DurakRateManager()
    {
    }
    
    public DurakRateManager(Context context, int topLevel, int progressSecondary, int progress)
    {
        super(context, topLevel, progressSecondary, progress);
    }
    
    @Override
    protected Comparator<Rate> createRateComparator()
    {
        return new RateComparator();
    }
    
    /**
     * Sorts rates by games not lost (totalGame minus winning, which counts the games a player was
     * left the durak), most first; a rate with no games counts as -1 and so ranks last. Only equal
     * ids compare as equal; a tie goes to the lower id.
     */
    public static class RateComparator implements Comparator<RateManager.Rate>, Serializable
    {
        private static final long serialVersionUID = 3046863444086141004L;
        
        @Override
        public int compare(Rate r1, Rate r2)
        {
            if (r1.id == r2.id)
                return 0;
            
            int graphic1 = (r1.totalGame == 0) ? -1 : (r1.totalGame - r1.winning);
            int graphic2 = (r2.totalGame == 0) ? -1 : (r2.totalGame - r2.winning);
            
            if (graphic1 < graphic2)
                return 1;
            if (graphic1 > graphic2)
                return -1;
            
            return r1.id < r2.id ? -1 : 1;
            
        }
    }
}

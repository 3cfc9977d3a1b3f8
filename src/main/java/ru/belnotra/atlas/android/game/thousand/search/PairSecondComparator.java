/*
 * Orders pairs by ascending second value; it never returns zero, so pairs with equal seconds stay
 * as separate TreeSet entries.
 */
package ru.belnotra.atlas.android.game.thousand.search;

import android.util.Pair;

import java.util.Comparator;

public class PairSecondComparator implements Comparator<Pair<Integer, Integer>>{
    public PairSecondComparator() {
    }

    @Override
    public int compare(Pair<Integer, Integer> lhs, Pair<Integer, Integer> rhs) {
        if (lhs.second > rhs.second)
            return 1;
        return -1;
    }
}

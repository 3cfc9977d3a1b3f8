package ru.belnotra.atlas.android.widget;

import android.widget.ImageView;

/**
 * Durak player bar: adds the attack/defence direction arrow.
 */
public class DurakPlayerBar extends PlayerBarView {
    /**
     * Null until assigned by whoever builds the bar.
     */
    public ImageView directionView;
}

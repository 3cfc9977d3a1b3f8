package ru.belnotra.atlas.android.widget;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Thousand and Kozel player bar: adds the score-sheet header cell, the trump mark and the toast
 * image.
 */
public class ThousandPlayerBar extends PlayerBarView {
    /**
     * Like the base fields, these stay null unless a controller fills them.
     */
    public TextView nameView2;
    public ImageView trumpView;
    public ImageView toastImageView;
}

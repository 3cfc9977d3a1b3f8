package ru.belnotra.atlas.android.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder of the views of one player's bar around the table (name, avatar, score, speech toast,
 * "thinking" progress). Controllers fill the fields they have.
 */
public class PlayerBarView {
    /**
     * Fields a controller does not fill stay null, so readers check before use.
     */
    public ViewGroup barContView;
    public ViewGroup toastContView;
    public TextView toastTextView;
    public TextView nameView1;
    public TextView wordView;
    public TextView scoreView;
    public ImageView avatarView;
    public View progressView;
}

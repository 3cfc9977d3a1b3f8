package ru.belnotra.atlas.android.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views showing one ListMenuItem: a drawer cell (container, icon, text) or an action-bar icon
 * (no container, no text).
 */
public class MenuViewsItem {
    /**
     * A disabled item is drawn at 40% opacity.
     */
    private static final float DISABLED_ALPHA = 0.4f;

    /**
     * Assigned after construction; clicks are ignored while it is null.
     */
    public ListMenuItem menuItem;
    public final TextView itemText;

    private final ViewGroup mCont;
    private final ImageView mIcon;

    public MenuViewsItem(ViewGroup cont, ImageView icon, TextView itemText) {
        mCont = cont;
        mIcon = icon;
        this.itemText = itemText;
    }

    public MenuViewsItem(ViewGroup cont, ImageView icon) {
        this(cont, icon, null);
    }

    /**
     * The clickable view: the drawer cell, or the icon itself for an action-bar item.
     */
    public View getCont() {
        return (mCont != null) ? mCont : mIcon;
    }

    public void setImageResource(int resId) {
        mIcon.setImageResource(resId);
    }

    /**
     * A hidden drawer cell keeps its place in the grid; a hidden action-bar icon frees its place.
     */
    public void setVisibility(boolean visible) {
        getCont().setVisibility(visible ? View.VISIBLE : (mCont != null ? View.INVISIBLE : View.GONE));
    }

    public void setEnable(boolean enable) {
        View cont = getCont();
        cont.setEnabled(enable);
        // View.setEnabled does not reach children, so the icon inside a drawer cell is enabled on
        // its own.
        mIcon.setEnabled(enable);
        // For an action-bar item the container is the icon, so the alpha falls on the icon.
        cont.setAlpha(enable ? 1f : DISABLED_ALPHA);
    }

    /**
     * Short press feedback on the icon.
     */
    void animateClick() {
        // Shrinks to 80% about the centre for 100 ms, then plays back once: 200 ms in all.
        Animation a = new ScaleAnimation(1f, 0.8f, 1f, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        a.setDuration(100);
        a.setRepeatCount(1);
        a.setRepeatMode(Animation.REVERSE);
        mIcon.startAnimation(a);
    }
}

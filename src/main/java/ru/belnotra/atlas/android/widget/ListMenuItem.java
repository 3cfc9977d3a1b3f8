/*
 * Holds a menu item's id, text and icon resources plus visibility, enabled and click-animation
 * flags; MenuItemClickListener checks these before passing the id to the controller.
 */
package ru.belnotra.atlas.android.widget;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

/**
 * One item of the drawer menu or the action bar. textId is 0 for icon-only items.
 */
public class ListMenuItem {
    public final int itemId;
    public final int textId;
    /**
     * Not final, unlike the id and text, so the icon can be swapped after construction.
     */
    public int iconId;

    /**
     * New items start visible and enabled, without click animation.
     */
    private boolean mVisible = true;
    private boolean mEnable = true;
    private boolean mClickAnimated;

    public ListMenuItem(int itemId, @StringRes int textId, @DrawableRes int iconId) {
        this.itemId = itemId;
        this.textId = textId;
        this.iconId = iconId;
    }

    /**
     * Each setter returns this, so flags can be chained after the constructor.
     */
    public ListMenuItem setVisible(boolean visible) {
        mVisible = visible;
        return this;
    }

    public ListMenuItem setEnable(boolean enable) {
        mEnable = enable;
        return this;
    }

    public ListMenuItem setClickAnimated(boolean clickAnimated) {
        mClickAnimated = clickAnimated;
        return this;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public boolean isEnable() {
        return mEnable;
    }

    public boolean isClickAnimated() {
        return mClickAnimated;
    }
}

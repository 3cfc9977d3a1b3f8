package ru.belnotra.atlas.android.widget;

import android.view.View;

import ru.belnotra.atlas.android.controller.GameController;

/**
 * Click on a drawer or action-bar item; the clicked view carries its MenuViewsItem as tag.
 */
public class MenuItemClickListener implements View.OnClickListener {
    private final GameController mGsc;

    public MenuItemClickListener(GameController gsc) {
        mGsc = gsc;
    }

    @Override
    public void onClick(View v) {
        // The tag must be a MenuViewsItem or null; any other tag throws ClassCastException.
        MenuViewsItem mvi = (MenuViewsItem) v.getTag();
        ListMenuItem item = (mvi == null) ? null : mvi.menuItem;
        // Hidden or disabled items ignore clicks even if their view still receives them.
        if (item == null || !item.isEnable() || !item.isVisible()) return;
        // The press animation starts before the controller handles the item.
        if (item.isClickAnimated()) mvi.animateClick();
        mGsc.appMenuSelected(item.itemId, v);
    }
}

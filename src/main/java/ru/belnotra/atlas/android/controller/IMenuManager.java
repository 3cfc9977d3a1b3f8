/*
 * Contract for the menu and action-bar manager. It gets sign-in events through GmsSignInListener
 * and is told of activity create, resume and destroy. It opens and closes the menu and action bar,
 * shows the player's name and image, and rebuilds for a new theme.
 */
package ru.belnotra.atlas.android.controller;

import android.net.Uri;
import android.support.annotation.Nullable;

import ru.belnotra.atlas.android.gms.GmsSignInHelper;
import ru.belnotra.atlas.android.widget.ListMenuItem;

public interface IMenuManager extends GmsSignInHelper.GmsSignInListener {
    void onCreate();

    void onResumeActivity();

    void onDestroyActivity();

    boolean isOpenActionBar();

    void openActionBar(boolean open);

    void openMenu(boolean open, int menuSection, boolean isAnimate);

    boolean isOpenMenu();

    void setEnabledSignInButton(boolean enabled);

    void setShowSignInButton(boolean show);

    @Nullable String getDisplayName();

    void setPlayerInfo(@Nullable String displayName, @Nullable Uri imageUri);

    void onEnabledActionBarItem(boolean enabled);

    ListMenuItem getActionBarItem(int id);

    /**
     * Accepts any number of item ids, including none.
     */
    void updateActionBarOnUiThread(int... ids);

    void clearActionBarItems();

    void destroyMenu();

    void updateConfiguration(final int currentTheme);
}

/*
 * Drives the slide-out app menu and the on-screen action bar of the game screen for a
 * GameController. onCreate wires the drawer listener, locks the drawer closed unless it is already
 * open, and binds the eco-mode switch; the drawer callbacks then toggle the lock, the open flag
 * and the controller's onMenu notification. The app menu grid is built lazily, the first time
 * updateConfiguration or a drawer state change finds no cached item views. The action bar is built
 * once per orientation and cached in mActionBarViewsGroup, so later updates, enabling and lookups
 * go through the cached MenuViewsItem holders, while sign-in state lives in fields and is redrawn
 * whenever one changes.
 */
package ru.belnotra.atlas.android.activities;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.common.SignInButton;

import java.util.List;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.configuration.AppPreferences;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.controller.IMenuManager;
import ru.belnotra.atlas.android.customization.Customization;
import ru.belnotra.atlas.android.customization.GameCustom;
import ru.belnotra.atlas.android.util.Compat;
import ru.belnotra.atlas.android.widget.ListMenuItem;
import ru.belnotra.atlas.android.widget.MenuItemClickListener;
import ru.belnotra.atlas.android.widget.MenuViewsItem;

public class DrawerMenuManager implements View.OnClickListener, IMenuManager, DrawerLayout.DrawerListener {
    private static final String TAG = "DrawerMenuManager";
    /**
     * Initial capacity of each orientation's action bar view cache.
     */
    private static final int SCREEN_MENU_MAXITEMS = 5;
    /**
     * Keys into mActionBarViewsGroup; portrait's key 0 sorts before landscape's 1, which matters
     * for getActionBarItem.
     */
    private static final int LANDSCAPE_ID = 1;
    private static final int PORTRAIT_ID = 0;
    private static final int PLUS_ONE_REQUEST_CODE = 0;

    /**
     * Per-orientation caches keyed by PORTRAIT_ID or LANDSCAPE_ID, each mapping a ListMenuItem
     * itemId to its view holder; a missing or empty inner map means that orientation still has to
     * be built.
     */
    private SparseArray<SparseArray<MenuViewsItem>> mActionBarViewsGroup = new SparseArray<>(2);
    /**
     * App menu holders keyed by itemId; an empty map is the signal that initAppMenu has not run
     * since onCreate cleared it.
     */
    private SparseArray<MenuViewsItem> mAppMenuViews = new SparseArray<>();
    private ViewGroup mAppMenuCont;
    private ViewGroup mPortraitActionBarCont;
    private ViewGroup mLandscapeActionBarCont;
    private boolean mOpenMenu;
    /**
     * Starts true so the first initActionBar shows the bar of the current orientation.
     */
    private boolean mOpenActionBar = true;
    /**
     * Sign bar state, kept even while the menu views do not exist yet and applied by
     * updateSignBar.
     */
    private boolean mShowSignIn = true;
    private boolean mEnabledSignIn = true;
    private String mDisplayName;
    private GameController mAc;
    private List<ListMenuItem> mActionBarItems;
    private List<ListMenuItem> mMenuItems;
    private Customization mCustomization;
    /**
     * Gravity side of the cached landscape bar; 0 matches neither START nor END, so the first
     * initActionBarCont always records a side and drops any landscape cache.
     */
    private int mActionBarStart = 0;
    private DrawerLayout mDrawer;
    private AppPreferences mConfiguration;

    /**
     * Only stores the controller and reads its customization and preferences; no views are touched
     * until onCreate.
     */
    public DrawerMenuManager(@NonNull GameController activityController) {
        mAc = activityController;
        mCustomization = mAc.getController().getCustomization();
        mConfiguration = mAc.getController().getConfiguration();
    }

    public void onCreate() {
        // Both caches are emptied so holders pointing at views of an earlier layout are never
        // reused after the activity is recreated.
        mAppMenuViews.clear();
        mActionBarViewsGroup.clear();

        final Activity activity = mAc.getActivity();
        mDrawer = activity.findViewById(R.id.drawer_layout);
        mDrawer.setDrawerListener(this);
        
        // Posted so it runs after layout, when isDrawerOpen reflects a drawer that came back open;
        // otherwise the drawer is locked closed so the user cannot swipe it open and only openMenu
        // opens it.
        mDrawer.post(new Runnable() {
            @Override
            public void run() {
                View drawerMenu = activity.findViewById(R.id.drawer_menu);
                if (mDrawer != null && drawerMenu != null && mDrawer.isDrawerOpen(drawerMenu)) {
                    mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                } else {
                    if (mDrawer != null) mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
            }
        });

        SwitchCompat ecoMode = activity.findViewById(R.id.ecoMode);
        mConfiguration.putCheckable("configKeyECOMode", ecoMode);
        ecoMode.setChecked(mConfiguration.isECOMode());
        ecoMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new mode is stored before the card containers are asked to update their
                // layout transition.
                mConfiguration.setECOMode(isChecked);
                mAc.getCardContainers().updateLayoutTransition();
            }
        });
    }

    public void onResumeActivity() {

    }

    public void onDestroyActivity() {

    }

    public void onSignInSucceeded() {

    }

    /**
     * Returns the sign bar to its signed-out look: sign-in shown and enabled, name cleared; each
     * setter redraws the bar.
     */
    public void onSignOut() {
        setShowSignInButton(true);
        setEnabledSignInButton(true);
        setPlayerInfo(null, null);
    }

    public void onSignInFailed() {
    }

    public void onSignInProgress() {
    }

    public boolean isOpenActionBar() {
        return mOpenActionBar;
    }

    /**
     * Reads the orientation itself; both containers are dereferenced unchecked, so initActionBar
     * must already have found them. Closing the bar also closes an open drawer, and the container
     * of the other orientation is always hidden.
     */
    public void openActionBar(boolean open) {
        int mCurrentOrientation = mAc.getActivity().getResources().getConfiguration().orientation;
        boolean portrait = mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT;
        if (isOpenMenu() && !open) openMenu(false, mCurrentOrientation, false);
        if (portrait) {
            mLandscapeActionBarCont.setVisibility(View.GONE);
            mPortraitActionBarCont.setVisibility(open ? View.VISIBLE : View.GONE);
        } else {
            mPortraitActionBarCont.setVisibility(View.GONE);
            mLandscapeActionBarCont.setVisibility(open ? View.VISIBLE : View.GONE);
        }
        mOpenActionBar = open;
    }

    @Override
    public boolean isOpenMenu() {
        return mOpenMenu;
    }

    @Override
    public void openMenu(boolean open, int mCurrentOrientation, boolean animate) {
        DrawerLayout drawer = mAc.getActivity().findViewById(R.id.drawer_layout);
        if (open) drawer.openDrawer(Gravity.START);
        else drawer.closeDrawer(Gravity.START);
    }

    @Nullable
    @Override
    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * Inflates app_menu_row rows and fills their cells left to right in list order, so 7 items
     * with 3 cells per row give rows of 3, 3 and 1; the cell count comes from the layout, and
     * cells past the last item keep their layout defaults.
     */
    private void initAppMenu() {
        final Activity activity = mAc.getActivity();
        mAppMenuCont = activity.findViewById(R.id.portraitAppMenuCont);
        TableLayout portraitAppMenuButtonCont = mAppMenuCont.findViewById(R.id.portraitAppMenuButtonCont);
        SignInButton signInButton = mAppMenuCont.findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(this);
        Button signOutButton = mAppMenuCont.findViewById(R.id.sign_out_button);
        signOutButton.setOnClickListener(this);
        updateSignBar();

        initTitle();

        LayoutInflater inflater = LayoutInflater.from(activity);
        TableRow menuRow;

        // The item list is fetched once and kept until destroyMenu clears it.
        if (mMenuItems == null) mMenuItems = mAc.getAppMenuItems();

        MenuItemClickListener listener = new MenuItemClickListener(mAc);

        // Old rows are removed so a rebuild does not stack new rows under them.
        portraitAppMenuButtonCont.removeAllViews();

        int mTotalItems = mMenuItems.size();
        ListMenuItem listMenuItem;

        for (int i = 0; i < mTotalItems; ) {
            try {
                menuRow = (TableRow) inflater.inflate(R.layout.app_menu_row, null);
            } catch (InflateException e) {
                // An inflate failure stops the build; rows already added stay in the table.
                return;
            }
            for (int j = 0; j < menuRow.getChildCount() && i < mTotalItems; j++) {
                listMenuItem = mMenuItems.get(i);
                MenuViewsItem mvi = mAppMenuViews.get(listMenuItem.itemId);
                // A holder already cached for the item is reused; otherwise the j-th cell's icon
                // and label are found by the tags itemIcon_j and itemText_j.
                if (mvi == null) {
                    ViewGroup cont = (ViewGroup) menuRow.getVirtualChildAt(j);
                    ImageView icon = cont.findViewWithTag("itemIcon_" + j);
                    TextView itemText = cont.findViewWithTag("itemText_" + j);
                    mvi = new MenuViewsItem(cont, icon, itemText);
                    mAppMenuViews.put(listMenuItem.itemId, mvi);
                }
                mvi.menuItem = listMenuItem;
                int nameId = listMenuItem.textId;
                // The label shows only for a nonzero text resource on a visible item; INVISIBLE
                // keeps the cell's space so the grid does not shift.
                if (nameId != 0 && listMenuItem.isVisible()) {
                    mvi.itemText.setText(nameId);
                    mvi.itemText.setVisibility(View.VISIBLE);
                } else {
                    mvi.itemText.setVisibility(View.INVISIBLE);
                }

                mvi.setImageResource(listMenuItem.iconId);
                mvi.setVisibility(listMenuItem.isVisible());
                mvi.setEnable(listMenuItem.isEnable());

                // Each cell carries its holder as tag, and every cell shares one
                // MenuItemClickListener.
                mvi.getCont().setTag(mvi);
                mvi.getCont().setOnClickListener(listener);
                i++;
            }
            portraitAppMenuButtonCont.addView(menuRow);
            TableLayout.LayoutParams layoutParams = (TableLayout.LayoutParams) menuRow.getLayoutParams();
            // Weight is set after addView, once the row has TableLayout params, so rows share the
            // table's height equally.
            layoutParams.weight = 1;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in_button:
                mAc.onSignInButtonClicked();
                break;
            case R.id.sign_out_button:
                // Sign-out is ignored while this device is a multiplayer client or server.
                if (mAc.isMPClient() || mAc.isMPServer()) break;
                mAc.onSignOutButtonClicked();
                break;
        }
    }

    public void clearActionBarItems() {
        // The list is fetched again on the next build; views already cached for an orientation are
        // not rebuilt until that cache is emptied.
        mActionBarItems = null;
    }

    public void destroyMenu() {
        mMenuItems = null;
    }

    /**
     * Any value other than ORIENTATION_PORTRAIT is treated as landscape by initActionBar.
     */
    public void updateConfiguration(int configuration) {
        if (mAppMenuViews.size() == 0) {
            initAppMenu();
        }

        initActionBar(configuration);
    }

    private void initActionBar(int configuration) {
        if (mActionBarItems == null) mActionBarItems = mAc.getActionBarItems();
        initActionBarCont();

        // Without the main view or either container nothing is built or shown.
        if (mPortraitActionBarCont == null || mLandscapeActionBarCont == null) return;
        ViewGroup actionBarCont;
        int contId;
        if (configuration == Configuration.ORIENTATION_PORTRAIT) {
            contId = PORTRAIT_ID;
            actionBarCont = mPortraitActionBarCont;
            mPortraitActionBarCont.setVisibility(mOpenActionBar ? View.VISIBLE : View.GONE);
            mLandscapeActionBarCont.setVisibility(View.GONE);
        } else {
            contId = LANDSCAPE_ID;
            actionBarCont = mLandscapeActionBarCont;
            mLandscapeActionBarCont.setVisibility(mOpenActionBar ? View.VISIBLE : View.GONE);
            mPortraitActionBarCont.setVisibility(View.GONE);
        }

        SparseArray<MenuViewsItem> viewsContainer = mActionBarViewsGroup.get(contId);
        // Already built for this orientation: only visibility was updated and the cached views
        // stay bound.
        if (viewsContainer != null && viewsContainer.size() != 0) return;

        MenuItemClickListener listener = new MenuItemClickListener(mAc);
        viewsContainer = new SparseArray<>(SCREEN_MENU_MAXITEMS);
        mActionBarViewsGroup.put(contId, viewsContainer);
        ImageView iconView;
        MenuViewsItem mvi;

        // Item i binds to child i of the container, so the container needs at least as many
        // ImageView children as there are items.
        for (int i = 0; i < mActionBarItems.size(); i++) {
            ListMenuItem listMenuItem = mActionBarItems.get(i);
            iconView = (ImageView) actionBarCont.getChildAt(i);
            mvi = new MenuViewsItem(null, iconView);
            viewsContainer.put(listMenuItem.itemId, mvi);
            mvi.menuItem = listMenuItem;
            mvi.setImageResource(listMenuItem.iconId);
            mvi.setVisibility(listMenuItem.isVisible());
            mvi.setEnable(listMenuItem.isEnable());
            iconView.setTag(mvi);
            iconView.setOnClickListener(listener);
        }
    }

    /**
     * Title is the game name with its icon at the start, plus the server or client label in
     * parentheses during multiplayer.
     */
    private void initTitle() {
        GameCustom gameCustom = mAc.getGameCustom();
        Activity activity = mAc.getActivity();
        Resources resources = activity.getResources();
        TextView title = mAppMenuCont.findViewById(R.id.portraitAppMenuTitleText);
        title.setCompoundDrawablesWithIntrinsicBounds(Compat.getDrawable(resources, gameCustom.getGameIcon()), null, null, null);
        StringBuilder titleText = new StringBuilder(gameCustom.getGameName());
        if (mAc.isMPServer() || mAc.isMPClient()) {
            titleText.append(" (");
            titleText.append(resources.getText(mAc.isMPServer() ? R.string.mp_server : R.string.mp_client));
            titleText.append(")");
        }
        title.setText(titleText.toString());
    }

    @Nullable
    @Override
    public ListMenuItem getActionBarItem(int id) {
        ListMenuItem result = null;
        SparseArray<MenuViewsItem> views;
        MenuViewsItem mvi;
        if (mActionBarViewsGroup.size() > 0) {
            views = mActionBarViewsGroup.valueAt(0);
            mvi = views.get(id);
            if (mvi != null) result = mvi.menuItem;
        }
        return result;
    }

    @Override
    public void updateActionBarOnUiThread(final int... id) {
        mAc.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateActionBar(id);
            }
        });
    }

    /**
     * For each id, copies the item's text, icon, enabled and visible state into its holder in
     * every built orientation; each built orientation must hold every id passed, since the holder
     * is used unchecked.
     */
    private void updateActionBar(int... id) {
        SparseArray<MenuViewsItem> actionBarViews;
        MenuViewsItem mvi;
        ListMenuItem listMenuItem;
        for (int cId : id) {
            for (int j = 0; j < mActionBarViewsGroup.size(); j++) {
                actionBarViews = mActionBarViewsGroup.valueAt(j);
                mvi = actionBarViews.get(cId);
                listMenuItem = mvi.menuItem;
                if (mvi.itemText != null) mvi.itemText.setText(listMenuItem.textId);
                mvi.setImageResource(listMenuItem.iconId);
                mvi.setEnable(listMenuItem.isEnable());
                mvi.setVisibility(listMenuItem.isVisible());
            }
        }
    }

    @Override
    public void onEnabledActionBarItem(boolean enable) {
        // With enable false every cached item except 12 is disabled and hidden; with true each
        // returns to its own enabled and visible state.
        for (int i = 0; i < mActionBarViewsGroup.size(); i++) {
            SparseArray<MenuViewsItem> cont = mActionBarViewsGroup.valueAt(i);
            for (int j = 0; j < cont.size(); j++) {
                MenuViewsItem mvi = cont.valueAt(j);
                ListMenuItem listMenuItem = mvi.menuItem;
                // item 12 keeps its state regardless of the flag
                if (listMenuItem.itemId == 12) continue;
                // For action bar items built by initActionBar, getCont() is the icon itself.
                mvi.getCont().setEnabled(enable && listMenuItem.isEnable());
                mvi.setVisibility(enable && listMenuItem.isVisible());
            }
        }
    }

    @Override
    public void setPlayerInfo(@Nullable String displayName, @Nullable Uri iconImageUri) {
        // Only the name is kept; the icon URI is not used.
        mDisplayName = displayName;
        updateSignBar();
    }

    @Override
    public void setShowSignInButton(boolean show) {
        mShowSignIn = show;
        updateSignBar();
    }

    @Override
    public void setEnabledSignInButton(boolean enabled) {
        mEnabledSignIn = enabled;
        updateSignBar();
    }

    private void updateSignBar() {
        // Returns early when the Play services check gives a nonzero result or the menu is not
        // built yet; the fields still hold the state for a later call.
        if (mCustomization.isSupportGooglePlayServices(mAc.getActivity()) != 0
            || mAppMenuCont == null) return;

        // The player name goes into sign_out_text; the sign-in and sign-out bars are always shown
        // one at a time.
        TextView signInText = mAppMenuCont.findViewById(R.id.sign_out_text);
        signInText.setText(mDisplayName);

        View signIn = mAppMenuCont.findViewById(R.id.sign_in_bar);
        signIn.setVisibility(mShowSignIn ? View.VISIBLE : View.GONE);
        signIn.setEnabled(mEnabledSignIn);

        View signOut = mAppMenuCont.findViewById(R.id.sign_out_bar);
        signOut.setVisibility(mShowSignIn ? View.GONE : View.VISIBLE);
    }

    /**
     * Picks the landscape container on the side set in preferences and hides the other one; the
     * portrait cache is never touched here.
     */
    private void initActionBarCont() {
        View mainView = mAc.getGameMainView();
        if (mainView == null) return;
        mPortraitActionBarCont = mainView.findViewById(R.id.abPortrait);
        int tStart = (mConfiguration.isLandActionBarStart() ? Gravity.START : Gravity.END);
        if (mActionBarStart != tStart) {
            // When the side changes, the landscape cache is dropped so initActionBar binds the
            // icons of the newly chosen container.
            mActionBarViewsGroup.remove(1);
            mActionBarStart = tStart;
        }
        if (mActionBarStart == Gravity.START) {
            mLandscapeActionBarCont = mainView.findViewById(R.id.abLandscapeStart);
            View t = mainView.findViewById(R.id.abLandscape);
            if (t != null) t.setVisibility(View.GONE);
        } else {
            mLandscapeActionBarCont = mainView.findViewById(R.id.abLandscape);
            View t = mainView.findViewById(R.id.abLandscapeStart);
            if (t != null) t.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
        // Title is refreshed on every open so a changed multiplayer role shows.
        initTitle();
        mOpenMenu = true;
        mAc.onMenu(true);
        // Unlocked while open so the user can swipe it closed; onDrawerClosed locks it closed
        // again.
        if (mDrawer != null) mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {
        mOpenMenu = false;
        mAc.onMenu(false);
        if (mDrawer != null) mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        // The first drawer state change builds the menu when updateConfiguration has not yet done
        // so.
        if (mAppMenuViews.size() == 0) {
            initAppMenu();
        }
    }
}

/*
 * Keeps the game's OverlapLayout card containers in a SparseArray keyed by
 * LayoutTools.getKey(index, deckNumber). When run, it refreshes card resources for the current
 * density and deck design and removes dragged and flying views. It then rebuilds every container
 * from the FlyActions that subclasses supply, and finally runs an optional completion action.
 * Subclasses provide the layouts, actions, sorted packs and pack lists. Any failure while
 * rebuilding is logged and answered with startGame(0).
 */
package ru.belnotra.atlas.android.widget;

import android.animation.LayoutTransition;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;

import ru.belnotra.atlas.android.App;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.atlas_market.AtlasServicesTools;
import ru.belnotra.atlas.android.atlas_market.CardResources;
import ru.belnotra.atlas.android.atlas_market.Service;
import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

public abstract class CContainers implements Runnable {
    private static final String TAG = "CContainers";

    /**
     * Filled only by initCardContainers, which clears it first; lookups return null for keys never
     * registered.
     */
    private SparseArray<OverlapLayout> mCardLayouts;
    private GameController mAc;
    private GameConfig_v3 mGameConfig;

    private Runnable mDrawCompletedAction;

    public CContainers(final GameController ac) {
        mCardLayouts = new SparseArray<>();
        mAc = ac;
        mGameConfig = ac.getGameConfig();
    }

    public abstract void onPause();

    public SparseArray<OverlapLayout> getCardLayouts() {
        return mCardLayouts;
    }

    public OverlapLayout getCardLayouts(int index, int deckNumber) {
        int key = LayoutTools.getKey(index, deckNumber);
        return mCardLayouts.get(key);
    }

    /**
     * Empty by default; subclasses may override it to lock containers.
     */
    public void onLockUi(int index, int deckNumber, boolean decrement, boolean recursive) {

    }

    public abstract PackList getPackList(int index, int deckNumber);

    /**
     * Scans containers in ascending key order and returns the first view CardResources finds for
     * the pack, or null when no container holds it or none are registered.
     */
    public View findViewByPack(final int pack) {
        View view = null;
        final int size = mCardLayouts.size();
        final CardResources cardResources = CardResources.getInstance();
        for (int i = 0; i < size; i++) {
            final OverlapLayout cardLayout = mCardLayouts.valueAt(i);
            view = cardResources.getView(cardLayout, pack);
            if (view != null) {
                break;
            }
        }
        return view;
    }

    public void setDrawCompletedAction(Runnable action) {
        mDrawCompletedAction = action;
    }

    @Override
    public void run() {
        final AppCompatActivity activity = mAc.getActivity();
        final App app = mAc.getController().getApp();
        app.updateDensity(activity);
        final AtlasServicesTools.ResourcesRef resourcesRef = AtlasServicesTools.getResourcesRef(activity, app.getSw(), mGameConfig.getDesignDeck(), Service.decks);
        // A location of 0 resets the deck design through setDesignDeck(0, null) before
        // refreshDesignDeck reads it, so the refresh uses the reset value.
        if (resourcesRef.location == 0)//проверка дизайна колоды
        {
            mGameConfig.setDesignDeck(0, null);
        }
        final int densityDpi = app.getDensityDpi();
        final String sw = app.getSw();
        final int cardDensityDpi = mAc.getCardDensityDpi();
        //обновляем карты до текущей рубашки и плотности текущего разрешения
        final CardResources cardResources = CardResources.getInstance();
        cardResources.refreshDesignDeck(activity, densityDpi, sw, cardDensityDpi, mGameConfig.getDesignDeck());

        final ViewGroup mainView = mAc.getGameMainView();
        // Views left over from a drag or flight would otherwise stay on top of the rebuilt
        // containers.
        CardTouchListener.removeMovedView(mainView);//удалим перетаскиваемую вьюху, если таковая существует
        View flyView = mainView.findViewWithTag("flyView");//удаляем полетевшие вьюхи
        // findViewWithTag returns only one match, so the lookup repeats until no view tagged
        // flyView remains.
        while (flyView != null) {
            mainView.removeView(flyView);
            flyView = mainView.findViewWithTag("flyView");
        }
        // The completion action runs only if the rebuild succeeds. Any Throwable from either step
        // is logged and the game is restarted with startGame(0).
        try {
            initCardContainers();
            if (mDrawCompletedAction != null) {
                mDrawCompletedAction.run();
            }
        } catch (Throwable e) {
            Log.e(TAG, "FillCardContainer error", e);
            mAc.startGame(0);
        }
    }

    /**
     * Only affects containers already registered, so it has no effect before the first run.
     */
    public void updateLayoutTransition() {
        boolean value = enableLayoutTransition(mGameConfig.getAnimationMove());
        for (int i = 0; i < mCardLayouts.size(); i++) {
            final OverlapLayout cardLayout = mCardLayouts.valueAt(i);
            cardLayout.setEnableLayoutTransition(value);
        }
    }

    public abstract Collection<Integer> getSortedPacks(int index, int deckNumber);

    /**
     * True only when the move animation value is positive, the API level is 19 or higher, and ECO
     * mode is off. For example, an animation of 0 disables transitions on every device.
     */
    protected boolean enableLayoutTransition(final int animation) {
        return ((animation > 0) && (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) && (!mAc.getController().getConfiguration().isECOMode()));
    }

    protected void initCardContainers() {
        // Clearing first ensures that containers from an earlier run are not kept once the action
        // list changes.
        mCardLayouts.clear();
        ArrayList<FlyAction> actions = getFlyActions();
        final int animation = mGameConfig.getAnimationMove();
        final boolean isEnabledTransition = enableLayoutTransition(animation);
        for (FlyAction action : actions)
        {
            OverlapLayout cardLayout = getCardLayout(action);
            // Actions without a layout are skipped and never registered, so getCardLayouts returns
            // null for their key.
            if (cardLayout == null) continue;
            final LayoutTransition layoutTransition = cardLayout.getLayoutTransition();
            if (layoutTransition != null) {
                // The move animation value doubles as the transition duration. Removing the
                // appearing and disappearing animators makes cards pop in and out while the
                // remaining transition animators keep this duration.
                layoutTransition.setDuration(animation);
                layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, null);
                layoutTransition.setAnimator(LayoutTransition.APPEARING, null);
            }
            cardLayout.setEnableLayoutTransition(isEnabledTransition);
            int index = action.fromX;
            int deckNumber = action.fromName;
            // The key comes from the action's fromX and fromName. If two actions share a key, the
            // later layout replaces the earlier one in the map.
            int key = LayoutTools.getKey(index, deckNumber);
            mCardLayouts.put(key, cardLayout);

            Collection<Integer> packs = getSortedPacks(index, deckNumber);
            // The blank view is refreshed, then the cards for this index are removed, then cards
            // are re-added. A null pack collection leaves the container with no cards.
            LayoutTools.refreshBlankView(cardLayout);
            cardLayout.removeAllCardViews(index);
            if (packs != null) {
                LayoutTools.addCards(cardLayout, index, packs);
            }
        }
    }

    protected abstract OverlapLayout getCardLayout(final FlyAction action);

    protected abstract ArrayList<FlyAction> getFlyActions();
}

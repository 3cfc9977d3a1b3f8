/*
 * Contract for the activity-level controller. It combines context access, dialog button handling,
 * sign-in callbacks and touch handling with the game's screen-wide services. It gives access to
 * config, statistics, card containers, fragment controllers, the gameplay mechanics and the
 * OnlineManager, and exposes profile, theme, sound and keep-screen-on operations. Lifecycle-like
 * entry points such as onCreate, onFinishActivity and the key handlers are forwarded from the
 * hosting activity.
 */
package ru.belnotra.atlas.android.controller.old;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collection;

import ru.belnotra.atlas.android.configuration.AccumulatedStatistics;
import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.controller.Controller;
import ru.belnotra.atlas.android.controller.DialogOnClickListener;
import ru.belnotra.atlas.android.controller.FragmentController;
import ru.belnotra.atlas.android.controller.IContextController;
import ru.belnotra.atlas.android.controller.IMenuManager;
import ru.belnotra.atlas.android.controller.OnlineManager;
import ru.belnotra.atlas.android.customization.GameCustom;
import ru.belnotra.atlas.android.game.GameFields;
import ru.belnotra.atlas.android.game.IGamePlayMechanics;
import ru.belnotra.atlas.android.gms.GmsSignInHelper;
import ru.belnotra.atlas.android.socialnetwork.ProfileManager;
import ru.belnotra.atlas.android.widget.CContainers;
import ru.belnotra.atlas.android.widget.LockedOnAction;
import ru.belnotra.atlas.android.widget.animation.RelocateData;

public interface IActivityController extends IContextController, DialogOnClickListener,
        GmsSignInHelper.GmsSignInListener, View.OnTouchListener {

    /**
     * Receives the hosting activity and its saved-state bundle.
     */
    void onCreate(@NonNull AppCompatActivity activity, Bundle data);

    void applyWindowInsets(View view);

    // -- Menu --
    IMenuManager getMenuManager();
    void onMenu(boolean isPrimary);

    @NonNull
    GameConfig_v3 getGameConfig();

    // -- Accumulated Statistics --
    AccumulatedStatistics getAccumulatedStatistics();

    int getCardDensityDpi();

    LockedOnAction getCardDoubleClickListener();

    Controller getController();
    CContainers getCardContainers();
    /**
     * action is passed alongside the fields to fill the containers from.
     */
    void fillCardCont(GameFields gameFields, Runnable action);

    // -- Game custom --
    @NonNull
    GameCustom getGameCustom();

    // -- Fragments --
	int getChatFragmentId();
	int getGameFragmentId();

    /**
     * Fragment controllers keyed by int ids, such as those returned by getChatFragmentId and
     * getGameFragmentId.
     */
    SparseArray<FragmentController> getFragmentControllers();

    int getCurrentThemeId();
    void setCurrentThemeId(int themeId);

    boolean onKeyLongPress(int keyCode, KeyEvent event);
    boolean onKeyUp(int keyCode, KeyEvent event);

    void onFinishActivity();

    void onPermitGameManager();

    void setActivationDragMode(boolean isActive);

    void setGameArenaView(ViewGroup mainView);
    ViewGroup getGameMainView();
    /**
     * Setter and getter for the same gameplay mechanics object. relocateCardViews works on card
     * views by id.
     */
    void setGameManager(IGamePlayMechanics manager);
    IGamePlayMechanics getGamePlayMechanics();
    void relocateCardViews(Collection<Integer> cardViewIds, RelocateData relocateData);

    boolean hasDragMod();

    /**
     * Multiplayer role queries. Network work itself goes through the returned OnlineManager.
     */
    boolean isMPServer();
    boolean isMPClient();
    OnlineManager getOnlineManager();
    boolean allowedEditProfile(int pid);
    void onProfileChanged();
    ProfileManager.Profile getProfile(int i);
    void setProfile(int i, ProfileManager.Profile profile);
    /**
     * wager is the stake passed to the new game.
     */
    void startGame(final int wager);
    void showToast(CharSequence text);
    int getCurrentItemPage();

    void setPagingGameScreen(boolean isOn);
    String getPlayerNameById(int playerId);
    void invalidateKeepScreenOn();
    void playSound(int soundId, float rate);
    void playCardSound(int soundId, float rate);
    void showStatisticScreen(int themeId);

    /**
     * Associates a root view with a fragment id, alongside setGameArenaView for the game screen.
     */
    void setMainView(int fragmentId, ViewGroup mainView);

    void setBackground(Drawable drawable, Drawable drawable1);
}

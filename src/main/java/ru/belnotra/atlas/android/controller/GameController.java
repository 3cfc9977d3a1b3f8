/*
 * Connects an Android activity to a card game's play mechanics and to the app's shared services.
 * Activity lifecycle, key, touch, network, focus and configuration callbacks are forwarded to the
 * IGamePlayMechanics, the optional ad controller, the menu manager and every registered
 * FragmentController. Menu and dialog choices become new-game, restart, settings, help and
 * online-service flows, and game starts run through onShowAd. Sounds play from a SoundPool that is
 * built lazily, and card relocations are written into the containers' pack lists and then animated
 * on the UI thread. Multiplayer server and client exchange numbered remote calls through
 * ArgsStreaming, run on the thread named "atlasGameThread". setGameManager must be called before
 * onCreate, because most callbacks use mGameManager without a null check.
 */
package ru.belnotra.atlas.android.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.ActivityTools;
import ru.belnotra.atlas.android.activities.ContentActivity;
import ru.belnotra.atlas.android.activities.DrawerMenuManager;
import ru.belnotra.atlas.android.activities.HelpFragment;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.atlas_market.CardResources;
import ru.belnotra.atlas.android.configuration.AccumulatedStatistics;
import ru.belnotra.atlas.android.configuration.AppPreferences;
import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.configuration.RemoteConfigTools;
import ru.belnotra.atlas.android.customization.Customization;
import ru.belnotra.atlas.android.customization.GameCustom;
import ru.belnotra.atlas.android.firebase.firestore.IStore;
import ru.belnotra.atlas.android.game.AccomplishmentsOutbox;
import ru.belnotra.atlas.android.game.GameDialog;
import ru.belnotra.atlas.android.game.GameFields;
import ru.belnotra.atlas.android.game.IGamePlayMechanics;
import ru.belnotra.atlas.android.game.IMPGamePlayMechanics;
import ru.belnotra.atlas.android.gms.GmsSignInHelper;
import ru.belnotra.atlas.android.gms.ads.AdController;
import ru.belnotra.atlas.android.preference.BackgroundTools;
import ru.belnotra.atlas.android.preference.ProfilesPreferenceFrag;
import ru.belnotra.atlas.android.receivers.NetworkChangeReceiver;
import ru.belnotra.atlas.android.socialnetwork.ProfileManager;
import ru.belnotra.atlas.android.statistics.GameStatistics;
import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;
import ru.belnotra.atlas.android.util.ArgsStreaming;
import ru.belnotra.atlas.android.util.Compat;
import ru.belnotra.atlas.android.util.Utilites;
import ru.belnotra.atlas.android.widget.AdvancedGestureDetector;
import ru.belnotra.atlas.android.widget.CContainers;
import ru.belnotra.atlas.android.widget.ClothOnGestureListener;
import ru.belnotra.atlas.android.widget.LayoutTools;
import ru.belnotra.atlas.android.widget.ListMenuItem;
import ru.belnotra.atlas.android.widget.OverlapLayout;
import ru.belnotra.atlas.android.widget.animation.FlyAction;
import ru.belnotra.atlas.android.widget.animation.RelocateData;
import ru.belnotra.atlas.android.widget.animation.RelocateItem;
import ru.belnotra.atlas.android.widget.animation.RotateCardsUiTask;
import ru.belnotra.atlas.android.widget.animation.TransitionCardsUiTask;

/**
 * The class implements the sign-in, dialog, touch, gesture and sound-load listener interfaces
 * itself. The same instance is therefore passed as the gesture listener to AdvancedGestureDetector
 * and as the load listener to every SoundPool it builds.
 */
public abstract class GameController implements GmsSignInHelper.GmsSignInListener,
  IContextController, DialogOnClickListener, View.OnTouchListener,
  ClothOnGestureListener, SoundPool.OnLoadCompleteListener
{
  private final static String TAG = "GameController";

  /**
   * Id of the hidden, disabled filler item that setMenuItemsMultipleOfFour appends to pad menu
   * lists.
   */
  public final static int MENU_BLANK_ID = 1000;
  public final static int MENU_NEW_GAME_ID = 1;
  public final static int MENU_RESTART_ID = 2;
  public final static int MENU_SETTINGS_ID = 3;
  public final static int MENU_STATS_ID = 4;
  public final static int MENU_HELP_ID = 5;
  public final static int MENU_MULTIPLAYER_ID = 7;
  public final static int MENU_WINNING_GAME_ID = 8;
  public final static int MENU_NEXT_ID = 9;
  public final static int MENU_UNDO_ID = 10;
  public final static int MENU_REDO_ID = 11;
  public final static int MENU_MENU_ID = 12;
  public final static int MENU_CREDITS_ID = 14;
  public final static int MENU_ACHIEVEMENTS_ID = 15;
  public final static int MENU_LEADERBOARDS_ID = 16;
  public final static int MENU_COMMUNITY_ID = 17;
  public final static int MENU_BETA_TESTERS_ID = 18;
  public final static int MENU_PLUS_ID = 19;

  /**
   * Ids that switch to another game. appMenuSelected maps each one to a switchToGame number, for
   * example 1001 to 2 and 1004 to 0.
   */
  public final static int MENU_SOLITAIRE_ID = 1001;
  public final static int MENU_SPIDER_ID = 1002;
  public final static int MENU_FREECELL_ID = 1003;
  public final static int MENU_NINE_ID = 1004;
  public final static int MENU_THOUSAND_ID = 1005;
  public final static int MENU_DURAK_ID = 1006;
  public final static int MENU_PYRAMID_ID = 1007;
  public final static int MENU_KOZEL_ID = 1008;

  /**
   * appMenuSelected accepts this id as handled but takes no action for it.
   */
  private final static int MENU_PRESETGAME_ID = 100;


  /**
   * Dialog ids that onClick and onCancel switch on. DIALOG_NEWGAME and DIALOG_GAME_OVER2 share the
   * same new, restart and exit button handling.
   */
  public final static int DIALOG_NEWGAME = 0;
  public final static int DIALOG_GAME_OVER2 = 3;
  public final static int DIALOG_STATSTIC_RESET = 4;

  protected final static int DIALOG_NEED_UPDATE = 102;

  /**
   * Remote method ids. They share one numbering with the private ids below, and methodInvocation
   * switches on these values, so all of them must stay distinct.
   */
  protected final static int RELOCATE_CARD_VIEWS_MID = 11;
  protected final static int FILL_CARDCONT_MID = 1;

  /**
   * showGameDialog gives the auto-move dialog the id DIALOG_START_NEXT_FAZE. onClick then hands
   * the pressed button to the game mechanics.
   */
  protected final static int DIALOG_GAME_OVER = 2;
  protected final static int DIALOG_STATSTIC = 5;
  protected final static int DIALOG_START_NEXT_FAZE = 6;

  /**
   * Method ids written into ArgsStreaming by the sender and dispatched by methodInvocation on the
   * receiver.
   */
  private final static int INIT_CLIENT_MID = 0;
  private final static int MOVE_MID = 3;
  private final static int SET_PROFILES_MID = 5;
  private final static int CHANGED_PROFILE_MID = 6;
  protected final static int SHOW_GAMETOAST_MID = 8;

  /**
   * Application-wide controller that supplies the preferences, customization, profile manager and
   * app object used throughout.
   */
  private final Controller mController;

  @NonNull
  private final Customization mCustomization;
  /**
   * Set only through setGameManager. onCreate, onResume, onPause, undo/redo and the move methods
   * dereference it without a check.
   */
  private IGamePlayMechanics mGameManager;

  /**
   * The SoundPool, AudioManager and sample map are created together in playSoundInternal and
   * dropped together in soundPoolRelease.
   */
  private SoundPool mSoundPool;
  private AudioManager mAudioManager;
  /**
   * Maps a sound resource id to its SoundPool sample id. The SparseIntArray default of 0 means
   * "not loaded yet".
   */
  private SparseIntArray mSoundIds;

  @NonNull
  private final AppPreferences mConfiguration;
  @NonNull
  private final GameConfig_v3 mGameConfig;
  @NonNull
  private final GameCustom mGameCustom;
  protected IMenuManager menuManager;

  @NonNull
  private AppCompatActivity mActivity;
  protected Resources mRes;

  /**
   * Last page position reported through onCurrentItemPage.
   */
  private int mCurrentItemPage;
  /**
   * Theme the current activity was built with. onResume compares it with the stored preference and
   * recreates the activity when they differ.
   */
  private int mThemeId;

  /**
   * Left null when the service is missing or the device cannot vibrate, so vibrate() can skip with
   * one check.
   */
  private Vibrator mVibrator;
  /**
   * Pack of the currently selected card, or -1 when nothing is selected. onPause resets it to -1.
   */
  private int mLastSelectPack = -1;
  /**
   * Every pack passed to setActivatedCard, duplicates included, so clearActivatedCards can later
   * reset the highlight on each one.
   */
  private final ArrayList<Integer> mLastActivatedPacks =
    new ArrayList<Integer>(2);

  /**
   * Root views keyed by the id of the fragment that owns them.
   */
  private SparseArray<ViewGroup> mMainViews =
    new SparseArray<ViewGroup>();
  /**
   * Left-handed setting as it was when the activity was built. onResume recreates the activity if
   * the preference has changed.
   */
  private boolean lefthanders;
  /**
   * True unless "move by click only" is configured. setActivationDragMode can change it at
   * runtime.
   */
  private boolean mDragMode;
  private GestureDetector gestureDetector;

  /**
   * Fragment ids assigned by the hosting code. getGameMainView looks up mMainViews by
   * mGameFragmentId.
   */
  private int mChatFragmentId;
  private int mGameFragmentId;

  /**
   * One shared instance that setMenuItemsMultipleOfFour adds as many times as it needs.
   */
  protected final ListMenuItem blankMenuItem;

  /**
   * Every network, focus, configuration, lock and page event fans out to each value in this array.
   */
  private SparseArray<FragmentController> mFragmentControllers =
    new SparseArray<FragmentController>();


  /**
   * A single toast that showWrongMove reuses, so repeated wrong moves replace its text instead of
   * stacking new toasts.
   */
  private Toast mWrongMoveToast;
  /**
   * Bound to the main looper, so runnables posted from the game thread touch views on the UI
   * thread.
   */
  protected Handler mHandler = new Handler(Looper.getMainLooper());
  /**
   * Optional. Every use checks it for null.
   */
  protected AdController adController;

  /**
   * Set by subclasses. isMPServer and isMPClient return false whenever it is false.
   */
  private boolean mMultiPlayer;

  private ViewGroup mGameArenaView;

  private NetworkChangeReceiver mNetworkChangeReceiver;

  /**
   * Set in onDestroy and cleared again in onCreate.
   */
  private boolean destroyed;
  private ProgressDialog mProgressDialog;

  private FirebaseRemoteConfig mFirebaseRemoteConfig;

  /**
   * True between onPause and onResume. The sound paths return early while it is set.
   */
  private boolean pauseActivity;

  /**
   * Reads theme, handedness and drag mode from the configs, and builds the gesture detector and
   * the drawer menu manager. mGameManager stays null until setGameManager is called.
   */
  public GameController(@NonNull Controller controller,
    @NonNull GameConfig_v3 gameConfig, @NonNull GameCustom gameCustom,
    @NonNull AppCompatActivity activity)
  {
    mController = controller;
    mActivity = activity;
    mRes = mActivity.getResources();
    mConfiguration = controller.getConfiguration();
    mCustomization = controller.getCustomization();
    mGameConfig = gameConfig;
    mGameCustom = gameCustom;
    mThemeId = mConfiguration.getThemeId(1);
    lefthanders = gameConfig.getBoolean("lefthanded", null);
    mDragMode = !gameConfig.getBoolean("config_key_move_by_click_only", null);
    gestureDetector = new GestureDetector(activity,
      new AdvancedGestureDetector(activity, this));
    menuManager = new DrawerMenuManager(this);

    blankMenuItem = new ListMenuItem(
      MENU_BLANK_ID, R.string.menu_new_game, R.drawable.ic_menu_newgame_1)
      .setVisible(false).setEnable(false);

    activity.obtainStyledAttributes(R.styleable.Theme).recycle();
    // Any failure to obtain the vibrator is only logged. mVibrator then stays null, which
    // vibrate() treats as "no vibrator".
    try {
      mVibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
      if (mVibrator != null && !mVibrator.hasVibrator()) {
        mVibrator = null;
      }
    }
    catch(Throwable t) {
      Log.e(TAG, "SystemService ", t);
    }
  }

  @NonNull
  public Controller getController() {
    return mController;
  }

  public SparseArray<FragmentController> getFragmentControllers() {
    return mFragmentControllers;
  }

  /**
   * Statistics are kept per game, keyed by the current game's id.
   */
  public AccumulatedStatistics getAccumulatedStatistics() {
    return mConfiguration.getAccumulatedStatistics(mGameCustom.getGameId());
  }

  @NonNull
  public GameConfig_v3 getGameConfig() {
    return mGameConfig;
  }

  @NonNull
  public GameCustom getGameCustom() {
    return mGameCustom;
  }

  public boolean isMultiPlayer() {
    return mMultiPlayer;
  }

  protected void setMultiPlayer(boolean multiPlayer) {
    mMultiPlayer = multiPlayer;
  }

  /**
   * Applies the current configuration (ads, fragments, menu, background) before the mechanics are
   * allowed to proceed.
   */
  public void onPermitGameManager() {
    updateConfiguration(getActivity().getResources().getConfiguration());
    mGameManager.onPermitGameManager();
  }

  @Override
  @NonNull
  public AppCompatActivity getActivity() {
    return mActivity;
  }

  public int getChatFragmentId() {
    return mChatFragmentId;
  }

  public void setChatFragmentId(int chatFragmentId) {
    mChatFragmentId = chatFragmentId;
  }

  public int getGameFragmentId() {
    return mGameFragmentId;
  }

  public void setGameFragmentId(int gameFragmentId) {
    this.mGameFragmentId = gameFragmentId;
  }

  /**
   * Only the game fragment's view also triggers onGameMainView.
   */
  public void setMainView(int parentId, ViewGroup mainView) {
    mMainViews.put(parentId, mainView);
    if (parentId == mGameFragmentId) {
      onGameMainView(mainView);
    }
  }

  public ViewGroup getGameMainView() {
    return mMainViews.get(mGameFragmentId);
  }

  public ViewGroup getMainView(int parentId) {
    return mMainViews.get(parentId);
  }

  private ViewGroup getGameArenaView() {
    return mGameArenaView;
  }

  public void setGameArenaView(ViewGroup gameArenaView) {
    mGameArenaView = gameArenaView;
  }

  /**
   * Back closes an open menu first. Otherwise it performs undo when the config maps Back to undo.
   * Otherwise it runs the exit handler and returns false, so the activity's default Back handling
   * still runs. The Menu key first shows the action bar, and once the action bar is open it
   * toggles the drawer.
   */
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    switch(keyCode) {
      case KeyEvent.KEYCODE_BACK:
        if (isOpenMenu()) {
          openMenu(false);
        } else
        if (mGameConfig.isBackButtonUndo()) {
          appMenuSelected(MENU_UNDO_ID, null);
        } else {
          onClickExitApp();
          return false;
        }
        return true;
    case KeyEvent.KEYCODE_MENU:
      if (!isOpenActionBar()) {
        openActionBar(true);
      } else {
        openMenu(!isOpenMenu());
      }
      return true;
    }
    return false;
  }

  /**
   * A long press on Back exits only when a short press is mapped to undo. In every other case the
   * event is not consumed.
   */
  public boolean onKeyLongPress(int keyCode, KeyEvent event) {
    switch(keyCode) {
      case KeyEvent.KEYCODE_BACK:
        if (getGameConfig().isBackButtonUndo()) {
          onClickExitApp();
          getActivity().finish();
          return true;
        }
    }
    return false;
  }

  /**
   * The activity passed in can be a new instance after recreation, so mActivity and mRes are
   * replaced before anything uses them. Remote-config defaults are registered before the fetch so
   * values are available even if the fetch fails. The network receiver registered at the end is
   * unregistered in onDestroy.
   */
  public void onCreate(@NonNull AppCompatActivity activity, Bundle savedInstanceState) {
    mController.getApp().updateDensity(activity);

    destroyed = false;
    mActivity = activity;
    mRes = mActivity.getResources();

    mController.onCreateActivity(activity);
    ActivityToolsKt.setFullScreen(activity, mGameConfig.isFullScreen(), true);

    mGameManager.onCreate();
    if (adController != null) {
      adController.onCreate();
    }

    getGameCustom().onCreate(activity);

    mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
            .setDeveloperModeEnabled(false)
            .build();

    mFirebaseRemoteConfig.setConfigSettings(configSettings);
    // A single defaults map collects the game-level keys first and then the app-level keys.
    ArrayMap<String, Object> defaults = new ArrayMap<>();

    RemoteConfigTools.getRemoteConfigDefaults(mGameConfig,
            mGameCustom.getGlobalConfigKeysToLong(),
            mGameCustom.getGlobalConfigKeysToBool(), defaults);

    RemoteConfigTools.getRemoteConfigDefaults(mConfiguration,
            mCustomization.getGlobalConfigKeysToLong(),
            mCustomization.getGlobalConfigKeysToBool(), defaults);

    mFirebaseRemoteConfig.setDefaults(defaults);
    fetchRemoteSettings();

    // The end-game dialog's exit buttons set this flag, so the next launch clears the in-progress
    // state instead of resuming a finished game. The flag is reset right after.
    if (mGameConfig.isFlagDialogEndGameExit()) {
      getGamePlayMechanics().setGameInProgress(false);
      mGameConfig.setFlagDialogEndGameExit(false);
    }

    MobileAds.initialize(activity, mRes.getString(R.string.admob_app_id));
    // Ads are muted when game sound is off, and their volume is set to 0.
    MobileAds.setAppMuted(!mGameConfig.isSound());
    MobileAds.setAppVolume(0);

    // Hardware volume keys adjust STREAM_MUSIC, which is the stream playSound reads its volume
    // from.
    activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

    mNetworkChangeReceiver = new NetworkChangeReceiver();
    activity.registerReceiver(mNetworkChangeReceiver,
      NetworkChangeReceiver.getIntentFilter());
  }

  /**
   * If the theme or handedness changed while paused, the menus are torn down and the activity is
   * recreated. The rest of resume is skipped because this instance is finishing.
   */
  @Override
  public void onResume() {
    int themeId = mController.getConfiguration().getThemeId(1);
    boolean lefthanded = getGameConfig().isLeftHanded();
    if (getCurrentThemeId() != themeId || lefthanders != lefthanded) {
      setCurrentThemeId(themeId);
      this.lefthanders = lefthanded;

      menuManager.clearActionBarItems();

      menuManager.destroyMenu();

      recreateActivity();
      return;
    }

    pauseActivity = false;
    mController.onResumeActivity(getActivity());
    // Orientation is taken from the config on every resume.
    mActivity.setRequestedOrientation(mGameConfig.getOrientation());

    mGameManager.onResume();
    if (adController != null) {
      adController.onResume();
    }
    menuManager.onResumeActivity();
    invalidateKeepScreenOn();
  }

  /**
   * Releases the SoundPool so no samples are held while paused; the next sound rebuilds it. Each
   * statistics object with an index below getStatisticSize is deactivated.
   */
  @Override
  public void onPause() {
    pauseActivity = true;
    mController.onPauseActivity(getActivity());

    mGameManager.onPause();
    // Only the record is cleared here. The selected state of the view itself is not reset.
    mLastSelectPack = -1;

    if (adController != null) {
      adController.onPause();
    }

    getCardContainers().onPause();
    if (isMultiPlayer()) getOnlineManager().onPauseActivity();
    soundPoolRelease();
    for (int i=0; i<mGameCustom.getStatisticSize(); i++) {
      getStatistics(i).onDeactivation();
    }
  }

  /**
   * saveGame only cancels the game thread through the mechanics.
   */
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    saveGame();
  }

  /**
   * Fans the connection event out to ads, mechanics and each fragment controller. The mechanics
   * are checked for null here.
   */
  @Override
  public void onNetConnected() {
    if (adController != null) adController.onNetConnected();

    if (mGameManager != null) {
      mGameManager.onNetConnected();
    }

    for (int i=0; i<mFragmentControllers.size(); i++) {
      mFragmentControllers.valueAt(i).onNetConnected();
    }
  }

  @Override
  public void onNetNotAvailable() {
    if (adController != null) adController.onNetNotAvailable();
    if (mGameManager != null) {
      mGameManager.onNetNotAvailable();
    }
    for (int i=0; i<mFragmentControllers.size(); i++) {
      mFragmentControllers.valueAt(i).onNetNotAvailable();
    }
  }

  /**
   * Marks the controller destroyed first, then shuts down ads, mechanics, the online manager
   * (multiplayer only) and the menu.
   */
  @Override
  public void onDestroy() {
    destroyed = true;
    if (adController != null) {
      adController.onDestroy();
    }
    if (mGameManager != null) mGameManager.onDestroy();
    if (isMultiPlayer()) getOnlineManager().onDestroyActivity();
    menuManager.onDestroyActivity();
    // Unregistering is wrapped because it throws when the receiver is not registered. The failure
    // is only logged.
    if (mNetworkChangeReceiver != null) {
      try {
        getActivity().unregisterReceiver(mNetworkChangeReceiver);
      } catch (Throwable t) {
        Log.e(TAG, "Unregister NetworkChangeReceiver error ", t);
      }
    }
  }

  public void onFinishActivity() {
    saveGame();
  }

  /**
   * Full-screen mode is re-applied each time focus returns, because the system bars can reappear
   * while the window is unfocused.
   */
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    if (hasFocus) ActivityToolsKt.setFullScreen(getActivity(), mGameConfig.isFullScreen(), true);
    if (mGameManager != null) {
      mGameManager.onWindowFocusChanged(hasFocus);
    }
    for (int i=0; i<mFragmentControllers.size(); i++) {
      mFragmentControllers.valueAt(i).onWindowFocusChanged(hasFocus);
    }
  }

  /**
   * Every event goes to the gesture detector. ACTION_MASK strips the pointer-index bits before
   * comparing. Returning true consumes the stream, so the view keeps receiving the later events of
   * each gesture.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    gestureDetector.onTouchEvent(event);
    int action = event.getAction() & MotionEvent.ACTION_MASK;
    if (action == MotionEvent.ACTION_UP ||
      action == MotionEvent.ACTION_CANCEL)
    {
      onUp();
    }
    return true;
  }

  @Override
  public void onShowPress() {}

  /**
   * A double tap anywhere on the table toggles the drawer menu.
   */
  @Override
  public void onDoubleTap() {
    openMenu(!isOpenMenu());
  }
  
  @Override
  public void onSingleTap() {
    if (mGameManager != null) mGameManager.onSingleTap();
  }

  @Override
  public void onUp() {}

  @Override
  public void onLongPress() {}

  public void onOpenActionBar(boolean openActionBar) {}

  public void setPagingGameScreen(boolean pagingGameScreen) {}

  /**
   * Only TRIM_MEMORY_COMPLETE is logged to Crashlytics. The other levels are ignored.
   */
  @Override
  public void onTrimMemory(int level) {
    if (level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
      Crashlytics.log("onTrimMemory. Level: "+level);
    }
  }

  protected void onClickExitApp() {
    mController.onClickExitApp(getActivity());
  }

  /**
   * The placement key is looked up in the config defaults to get the name of its interval setting,
   * and that setting's value is the show interval. If no name is found, the interval is 0. The
   * controller's own ad controller and each fragment's ad controller are asked in turn to show the
   * ad.
   */
  public void onShowAd(String keyPlacement, Runnable runnable) {
    boolean showed = false;

    String s = mGameConfig.getDefaultValues().defaultString(keyPlacement);
    long showInterval = 0;
    if (s != null) showInterval = (int)mGameConfig.getLong(s, null);
    if (adController != null) {
      showed = adController.show(keyPlacement, (int)showInterval, runnable);
    }
    for (int i=0; i<mFragmentControllers.size(); i++) {
      AdController adController =
        mFragmentControllers.valueAt(i).getAdController();
      if (adController != null) {
        showed |= adController.show(keyPlacement, (int)showInterval, runnable);
      }
    }
    // The runnable runs here only when no ad controller reported showing the ad. Otherwise it was
    // handed to the controllers that did.
    if (runnable != null && !showed) runnable.run();
  }

  /**
   * Collects one bundle per statistics index from 0 to gameId - 1. With a comparator, the bundles
   * are ordered by a TreeSet and keyed "0", "1", ... in sorted order; the set keeps one of any
   * bundles the comparator ranks equal. Without a comparator, each bundle is keyed by its own
   * index.
   */
  @NonNull
  public Bundle getStatisticsList(@Nullable Comparator<Bundle> bundleComparator,
    int gameId)
  {
    Bundle list = new Bundle(gameId);

    if (bundleComparator != null) {
      int position = 0;
      Set<Bundle> bundles = new TreeSet<Bundle>(bundleComparator);
      for (int i=0; i<gameId; i++) {
        GameStatistics gstat = getStatistics(i);
        bundles.add(gstat.getStatisticsAsBundle(i));
      }
      for (Bundle b : bundles) {
        list.putBundle(String.valueOf(position++), b);
      }
    } else {
      for (int i=0; i<gameId; i++) {
        GameStatistics gstat = getStatistics(i);
        list.putBundle(String.valueOf(i), gstat.getStatisticsAsBundle(i));
      }
    }
    return list;
  }
  
  @NonNull
  public abstract GameStatistics getStatistics(int gameNo);

  public void onSystemMessage(Bundle bundle) {}

  /**
   * Does nothing unless a signed-in account exists. The player name and icon arrive asynchronously
   * and are set on the menu only when the request succeeds. Pending scores and achievements are
   * flushed right away.
   */
  @Override
  public void onSignInSucceeded() {
    final Activity activity = getActivity();
    GoogleSignInAccount signedInAccount =
            GmsSignInHelper.getLastSignedInAccount(activity);
    if (signedInAccount == null) return;

    menuManager.setShowSignInButton(false);

    Games.getPlayersClient(activity, signedInAccount)
      .getCurrentPlayer()
      .addOnSuccessListener(new OnSuccessListener<Player>() {
        @Override
        public void onSuccess(Player player) {
          String displayName = player.getDisplayName();
          Uri iconImageUri = player.getIconImageUri();
          menuManager.setPlayerInfo(displayName, iconImageUri);
        }
      });

    pushAccomplishments();
    for (int i=0; i<mGameCustom.getStatisticSize(); i++) {
      getStatistics(i).onSignInSucceeded();
    }
  }

  /**
   * Disables the sign-in button while sign-in is in progress so it cannot be pressed twice.
   */
  @Override
  public void onSignInProgress() {
    menuManager.setEnabledSignInButton(false);
  }

  /**
   * Shows and re-enables the sign-in button, then tells each statistics object that sign-in
   * failed.
   */
  @Override
  public void onSignInFailed() {
    menuManager.setShowSignInButton(true);
    menuManager.setEnabledSignInButton(true);
    for (int i=0; i<mGameCustom.getStatisticSize(); i++) {
      getStatistics(i).onSignInFailed();
    }
  }

  @Override
  public void onSignOut() {
    menuManager.onSignOut();
    for (int i=0; i<mGameCustom.getStatisticSize(); i++) {
      getStatistics(i).onSignOut();
    }
  }

  public void onSignInButtonClicked() {
    GmsSignInHelper.startSignInIntent(getActivity());
  }

  /**
   * Signs out and shows the sign-in button again.
   */
  public void onSignOutButtonClicked() {
    GmsSignInHelper.signOut();
    menuManager.setShowSignInButton(true);
  }

  /**
   * Flushes the outbox. A score of -1 and a step count of 0 mean "nothing pending", and each entry
   * is reset to that value once sent so the next push does not resend it. For example, a score of
   * 120 is submitted and then stored as -1. An unlock set to true is sent and then removed.
   */
  protected void pushAccomplishments() {
    final Activity activity = getActivity();
    GoogleSignInAccount signedInAccount =
            GmsSignInHelper.getLastSignedInAccount(activity);
    if (signedInAccount == null) return;

    AccomplishmentsOutbox outbox = getGamePlayMechanics().getOutbox();
    for (String leaderboardId : outbox.score.keySet()) {
      int score = outbox.score.get(leaderboardId);
      if (score > -1) {
        Games.getLeaderboardsClient(activity, signedInAccount)
          .submitScore(leaderboardId, score);
        outbox.score.put(leaderboardId, -1);
      }
    }
    for (String achievementId : outbox.achievementSteps.keySet()) {
      int achievementStep = outbox.achievementSteps.get(achievementId);
      if (achievementStep > 0) {
        Games.getAchievementsClient(activity, signedInAccount)
          .increment(achievementId, achievementStep);
        outbox.achievementSteps.put(achievementId, 0);
      }
    }
    for (Iterator<String> it = outbox.achievementUnlocks.keySet().iterator(); it.hasNext(); ) {
      String maxSteps = it.next();
      if (outbox.achievementUnlocks.get(maxSteps)) {
        Games.getAchievementsClient(activity, signedInAccount)
          .unlock(maxSteps);
        // Sent unlocks are removed through the iterator while iterating the key set.
        it.remove();
      }
    }
  }

  /**
   * Only dialog id 0 is handled. It becomes the non-cancelable auto-move dialog with id
   * DIALOG_START_NEXT_FAZE, using that id as the fragment tag. Null dialogs and other ids are
   * ignored.
   */
  public void showGameDialog(GameDialog gameDialog) {
    if (gameDialog == null) return;
    int dialogId = gameDialog.getId();
    switch(dialogId) {
      case 0:
        AlertDialogFragmentCompat.Builder builder =
          new AlertDialogFragmentCompat.Builder();
        builder.setId(DIALOG_START_NEXT_FAZE)
          .setMessage(R.string.game_dialog_auto_move)
          .setPositiveButton(R.string.collect_all)
          .setNegativeButton(android.R.string.cancel)
          .setCancelable(false);
        builder.create().show(getActivity().getSupportFragmentManager(),
          String.valueOf(DIALOG_START_NEXT_FAZE));
        break;
    }
  }

  /**
   * Cancelling the second game-over dialog starts a new game. Cancelling the first one does the
   * same as its positive button.
   */
  @Override
  public void onCancel(DialogInterface dialog, int dialogId, Bundle args) {
    switch(dialogId) {
      case DIALOG_GAME_OVER2:
        onNewGameClicked(true);
        break;
      case DIALOG_GAME_OVER:
        doPositiveActionDialogGameOver();
        break;
    }
  }

  /**
   * Routes a button press by dialog id. New-game and second game-over dialogs map positive to new
   * game, negative to restart and neutral to exit. The first game-over dialog starts the next game
   * on positive. The auto-move dialog passes the button to the mechanics.
   */
  @Override
  public void onClick(DialogInterface dialogInterface, int which, int dialogId,
    Bundle args)
  {
    switch (dialogId) {
      case DIALOG_NEWGAME:
      case DIALOG_GAME_OVER2:
        // endOfGame decides which interstitial placement onStartGameClicked uses.
        boolean endOfGame = dialogId == DIALOG_GAME_OVER2;
        switch (which) {
          case DialogInterface.BUTTON_POSITIVE:
            onNewGameClicked(endOfGame);
            break;
          case DialogInterface.BUTTON_NEGATIVE:
            onRestartGameClicked(endOfGame);
            break;
          case DialogInterface.BUTTON_NEUTRAL:
            // The flag makes the next onCreate clear the game-in-progress state.
            getGameConfig().setFlagDialogEndGameExit(true);
            onClickExitApp();
            getActivity().finish();
            break;
        }
        break;
      case DIALOG_GAME_OVER:
        if (which == DialogInterface.BUTTON_POSITIVE) {
          doPositiveActionDialogGameOver();
        } else {
          // In an online game, the negative button opens the menu instead of exiting the app.
          if (isMPClient() || isMPServer()) {
            openMenu(true);
            break;
          }
          mGameConfig.setFlagDialogEndGameExit(true);
          onClickExitApp();
          getActivity().finish();
        }
        break;
      case DIALOG_START_NEXT_FAZE:
        // The raw DialogInterface button constant is passed to the mechanics.
        getGamePlayMechanics().onDialogAction(which);
        break;
    }
  }

  public IGamePlayMechanics getGamePlayMechanics() {
    return mGameManager;
  }

  /**
   * Must be called before onCreate, which calls mGameManager.onCreate.
   */
  public void setGameManager(IGamePlayMechanics gameManager) {
    mGameManager = gameManager;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    updateConfiguration(newConfig);
  }

  /**
   * Pushes the new configuration to ads, to each fragment and to the menu. An open menu is
   * re-opened for the new orientation, and the background is reloaded for that orientation.
   */
  @Override
  public void updateConfiguration(Configuration newConfig) {
    Activity activity = getActivity();

    if (adController != null) adController.updateConfiguration(newConfig);
    for (int i=0; i<mFragmentControllers.size(); i++) {
      mFragmentControllers.valueAt(i).updateConfiguration(newConfig);
    }

    menuManager.updateConfiguration(newConfig.orientation);
    if (isOpenMenu()) {
      menuManager.openMenu(true, newConfig.orientation, false);
    }

    BackgroundTools.setBackgroundGame(activity, this, newConfig.orientation);
  }

  /**
   * Acts only when the matching action-bar item exists and is enabled. The last selected card is
   * deselected first, so the undone or redone state starts with no selection.
   */
  private void clickUndoRedo(boolean redo) {
    ListMenuItem menuItem =
      getActionBarItem(redo ? MENU_REDO_ID : MENU_UNDO_ID);
    if (menuItem == null || !menuItem.isEnable()) {
      Log.i(TAG, "clickUndoRedo menuItem=null or menuItem is disable");
      return;
    }
    setSelectCard(getLastSelectCard(), false);
    mGameManager.onUndoRedo(redo);
  }

  public void saveGame() {
    mGameManager.cancelGameThread();
  }

  public IMenuManager getMenuManager() {
    return menuManager;
  }

  /**
   * Opens or closes the drawer for the current resource orientation.
   */
  public void openMenu(boolean open) {
    menuManager.openMenu(open, mRes.getConfiguration().orientation, true);
  }

  private void openActionBar(boolean open) {
    menuManager.openActionBar(open);
  }

  protected String menuIdToString(int menuId) {
    return ActivityTools.menuIdToString(menuId);
  }

  protected String gameInfoToString() {
    return ActivityTools.gameInfoToString(getGameCustom().getGameId(),
            mGameConfig.getDifficulty(),
            mGameConfig.getAnimationMove(),
            mGameConfig.getAnimationDealing(),
            mGameConfig.isMoveByClickOnly());
  }

  /**
   * Returns true for every recognized id, even when its action is skipped, and false for unknown
   * ids. Online-service items do nothing unless supportOnlineServices passes. Undo and redo are
   * swallowed but reported as handled while lock flag 7 is set.
   */
  public boolean appMenuSelected(int presetGameNumber, View view) {
    switch(presetGameNumber) {
      case MENU_PRESETGAME_ID:
        break;
      case MENU_NEW_GAME_ID:
        onNewGameClicked(false);
        break;
      case MENU_RESTART_ID:
        onRestartGameClicked(false);
        break;
      case MENU_SETTINGS_ID:
        showSettingScreen();
        break;
      case MENU_STATS_ID:
        if (supportOnlineServices()) showStatisticScreen(-1);
        break;
      case MENU_HELP_ID:
        showHelp();
        break;
      case MENU_MULTIPLAYER_ID:
        if (supportOnlineServices()) showMultiPlayerDialog();
        break;
      case MENU_WINNING_GAME_ID:
        onWinningGameClicked();
        break;
      case MENU_UNDO_ID:
        if (isLockUi(7)) return true;
        clickUndoRedo(false);
        break;
      case MENU_REDO_ID:
        if (isLockUi(7)) return true;
        clickUndoRedo(true);
        break;
      case MENU_MENU_ID:
        openMenu(!isOpenMenu());
        break;
      case MENU_CREDITS_ID:
        if (supportOnlineServices()) showCreditsScreen();
        break;
      case MENU_ACHIEVEMENTS_ID:
        if (supportOnlineServices()) onShowAchievementsRequested();
        break;
      case MENU_LEADERBOARDS_ID:
        if (supportOnlineServices()) onShowLeaderboardsRequested(view);
        break;
      case MENU_COMMUNITY_ID:
        onShowCommunityRequested();
        break;
      case MENU_BETA_TESTERS_ID:
        onShowBetaTesterRequested();
        break;
      case MENU_SOLITAIRE_ID:
        switchAnotherGame(mController, 2);
        break;
      case MENU_SPIDER_ID:
        switchAnotherGame(mController, 4);
        break;
      case MENU_FREECELL_ID:
        switchAnotherGame(mController, 5);
        break;
      case MENU_NINE_ID:
        switchAnotherGame(mController, 0);
        break;
      case MENU_THOUSAND_ID:
        switchAnotherGame(mController, 1);
        break;
      case MENU_DURAK_ID:
        switchAnotherGame(mController, 3);
        break;
      case MENU_PYRAMID_ID:
        switchAnotherGame(mController, 6);
        break;
      case MENU_KOZEL_ID:
        switchAnotherGame(mController, 7);
        break;
      default:
        return false;
    }
    return true;
  }

  /**
   * Appends the shared blank item until the size is a multiple of four. For example, 6 items get 2
   * blanks to reach 8, and 8 items get none.
   */
  public void setMenuItemsMultipleOfFour(List<ListMenuItem> listAppMenu) {
    while (listAppMenu.size() % 4 > 0) {
      listAppMenu.add(blankMenuItem);
    }
  }

  public void switchAnotherGame(Controller controller, int switchGameId) {
    controller.switchToGame(switchGameId);
  }

  /**
   * Releases the activity and each fragment that still exists, then finishes and restarts with the
   * same intent. The new instance goes through onCreate again.
   */
  private void recreateActivity() {
    ControlledActivity activity = (ControlledActivity)getActivity();
    activity.release();

    for (int i=0; i<getFragmentControllers().size(); i++) {
      FragmentController fragmentController =
        getFragmentControllers().valueAt(i);
      ControlledFragment fragment = fragmentController.getControlledFragment();
      if (fragment != null) fragment.release();
    }

    activity.finish();
    activity.startActivity(activity.getIntent());
  }

  /**
   * Each of the start flows closes the menu and passes a start type to onStartGameClicked, which
   * forwards it unchanged to the mechanics' startGame.
   */
  public void onNewGameClicked(boolean endOfGame) {
    openMenu(false);
    onStartGameClicked(0, endOfGame);
  }

  public void onRestartGameClicked(boolean endOfGame) {
    openMenu(false);
    onStartGameClicked(2, endOfGame);
  }

  private void onWinningGameClicked() {
    openMenu(false);
    onStartGameClicked(3, false);
  }

  /**
   * The start is wrapped in a StartGame runnable and routed through onShowAd, so it runs with the
   * interstitial or, when no ad is shown, immediately. The placement is the game-over placement
   * when the game just ended and the new-game placement otherwise.
   */
  private void onStartGameClicked(int typestart, boolean endOfGame) {
    openMenu(false);
    onShowAd(endOfGame
      ? "keyPlacementInterstitialGameOver"
      : "keyPlacementInterstitialNewGame",
      new StartGame(typestart));
  }

  /**
   * Runnable that calls startGame with the start type it was built with. It is used as the ad
   * callback.
   */
  public class StartGame implements Runnable {
    int mTypeStart;

    StartGame(int typeStart) {
      mTypeStart = typeStart;
    }

    @Override
    public void run() {
      startGame(mTypeStart);
    }
  }

  protected ListMenuItem getActionBarItem(int itemId) {
    return menuManager.getActionBarItem(itemId);
  }

  protected void updateActionBarOnUiThread(int... itemIds) {
    menuManager.updateActionBarOnUiThread(itemIds);
  }

  public List<ListMenuItem> getAppMenuItems() {
    return null;
  }

  public List<ListMenuItem> getActionBarItems() {
    return null;
  }

  /**
   * Requires sign-in, and starts the sign-in flow instead when the user is not signed in. The
   * message is the display name in bold followed by ": " (only when the name is non-empty), then
   * the credit balance with its plural form, a blank line, and the game's score note at 90% size.
   */
  private void showCreditsScreen() {
    AppCompatActivity activity = getActivity();
    if (!GmsSignInHelper.isSignedIn(activity)) {
      GmsSignInHelper.startSignInIntent(activity);
      return;
    }

    openMenu(false);

    // The credit balance is read from "keyShopPoints" and truncated to int. It also selects the
    // plural form.
    int creditsDefault = (int)mConfiguration.getLong("keyShopPoints",
      IStore.Companion.getJsonCollectionIsUid());
    SpannableStringBuilder sb = new SpannableStringBuilder();

    String displayName = menuManager.getDisplayName();
    if (displayName != null && displayName.length() > 0) {
      SpannableString spLogin = new SpannableString(displayName);
      spLogin.setSpan(new StyleSpan(Typeface.BOLD), 0, spLogin.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      sb.append(spLogin).append(": ");
    }
    sb.append(mRes.getString(R.string.shop_dialog_balans,
      mRes.getQuantityString(R.plurals.credits, creditsDefault, creditsDefault)));

    sb.append("\n\n");
    GameCustom gameCustom = getGameCustom();
    final int leaderBoardsScore = gameCustom.getAchievementScoreTimeGameNet();
    String leaderBoardsInfo = mRes.getString(R.string.shop_dialog_note,
      gameCustom.getGameName(),
      mRes.getQuantityString(R.plurals.credits, leaderBoardsScore,
        leaderBoardsScore));
    SpannableString ssLeaderBoardsInfo = new SpannableString(leaderBoardsInfo);
    int len = ssLeaderBoardsInfo.length();
    ssLeaderBoardsInfo.setSpan(new RelativeSizeSpan(0.9f), 0, len,
      Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    sb.append(ssLeaderBoardsInfo);

    AlertDialogFragmentCompat alertDialog =
            new AlertDialogFragmentCompat.Builder()
            .setMessage(sb)
            .setPositiveButton(android.R.string.ok)
            .create();
    ActivityTools.showDialogFragment(getActivity().getSupportFragmentManager(),
      alertDialog, "dialogCredits");
  }

  public void startGame(int typestart) {
    mGameManager.startGame(typestart);
  }

  /**
   * Opens ContentActivity, which hosts the fragment named by the game's preference class.
   */
  private void showSettingScreen() {
    openMenu(false);
    final Activity activity = getActivity();
    Intent intent = new Intent(activity, ContentActivity.class);
    intent.putExtra("FragmentName", getGameCustom().getPreferenceClass().getCanonicalName());
    activity.startActivity(intent);
  }

  /**
   * Opens ContentActivity with HelpFragment, passing the help URL built from the game's help file
   * name as a fragment argument.
   */
  private void showHelp() {
    openMenu(false);

    Activity activity = getActivity();
    Bundle args = new Bundle();
    args.putString("url", HelpFragment.createUrl(activity, getGameCustom().getHelpFileName()));

    Intent intent = new Intent(activity, ContentActivity.class);
    intent.putExtra("FragmentName", HelpFragment.class.getName());
    intent.putExtra("FragmentArgs", args);
    activity.startActivity(intent);
  }

  public void showMultiPlayerDialog() {}

  /**
   * Overrides must call super so the menu closes before the statistics screen appears.
   */
  @CallSuper
  public void showStatisticScreen(int gameId) {
    openMenu(false);
  }

  /**
   * Starts the sign-in flow when the user is not signed in. Otherwise it closes the menu and shows
   * the achievements.
   */
  private void onShowAchievementsRequested() {
    AppCompatActivity activity = getActivity();
    if (!GmsSignInHelper.isSignedIn(activity)) {
      GmsSignInHelper.startSignInIntent(activity);
      return;
    }

    openMenu(false);
    GmsSignInHelper.onShowAchievements(activity);
  }

  /**
   * Starts the sign-in flow when the user is not signed in. With no leaderboard id for the current
   * difficulty, every leaderboard is shown. Otherwise a popup anchored on the menu view offers
   * either all leaderboards or the one for the current difficulty.
   */
  private void onShowLeaderboardsRequested(View anchorView) {
    final Activity activity = getActivity();
    if (!GmsSignInHelper.isSignedIn(activity)) {
      GmsSignInHelper.startSignInIntent(activity);
      return;
    }

    final String leaderBoardId = getLeaderBoardId();
    if (Utilites.isEmptyOrNull(leaderBoardId)) {
      openMenu(false);
      GmsSignInHelper.onShowAllLeaderboards(activity);
    } else {
      PopupMenu popupMenu = new PopupMenu(activity, anchorView);
      popupMenu.getMenuInflater().inflate(R.menu.leadderboards_mode, popupMenu.getMenu());
      popupMenu.setOnMenuItemClickListener(menuItem -> {
        openMenu(false);
        switch (menuItem.getItemId()) {
          case R.id.leaderboards_all:
            GmsSignInHelper.onShowAllLeaderboards(activity);
            break;
          case R.id.leaderboards_selcted:
            GmsSignInHelper.onShowLeaderboard(activity, leaderBoardId);
            break;
        }

        return true;
      });
      popupMenu.show();
    }
  }

  public String getLeaderBoardId() {
    return getGameCustom().getLeaderBoardId(getGameConfig().getDifficulty());
  }
  
  public void onShowCommunityRequested() {
    openMenu(false);
  }

  private void onShowBetaTesterRequested() {
    Utilites.loadBrowser(getActivity(), mRes.getString(R.string.url_beta_tester));
  }

  public OnlineManager getOnlineManager() {
    return null;
  }

  protected void showNeedUpdateDialog() {
    new AlertDialogFragmentCompat.Builder()
      .setId(DIALOG_NEED_UPDATE)
      .setMessage(R.string.mp_dialog_need_update)
      .setPositiveButton(R.string.dialog_update_button)
      .setNegativeButton(R.string.dialog_cancel)
      .create()
      .show(getActivity().getSupportFragmentManager(), "dialogNeedUpdate");
  }

  /**
   * showWrongMove treats a text id of 0 as "hide the toast".
   */
  private int getWrongMoveTextId() {
    return R.string.toast_wrong_move;
  }

  /**
   * The work is posted to the main handler, so it can be called from the game thread. Repeated
   * calls reuse one toast and replace its text rather than queueing new toasts.
   */
  public void showWrongMove() {
    Runnable r = new Runnable() {
      @Override
      public void run() {
        int textId = getWrongMoveTextId();
        if (textId == 0) {
          if (mWrongMoveToast != null) {
            mWrongMoveToast.cancel();
          }
          return;
        }
        if (mWrongMoveToast == null) {
          mWrongMoveToast = Toast.makeText(getActivity(), textId,
            Toast.LENGTH_SHORT);
        } else {
          mWrongMoveToast.setDuration(Toast.LENGTH_SHORT);
          mWrongMoveToast.setText(textId);
        }
        mWrongMoveToast.show();
      }
    };
        
    mHandler.post(r);
  }

  /**
   * Plays nothing while paused. When sound is turned off in the config, the pool is also released
   * to free its samples. playCardSound follows the same path but additionally requires card sounds
   * to be enabled.
   */
  public void playSound(int soundId, float counts) {
    if (pauseActivity) return;
    if (!getGameConfig().isSound()) {
      soundPoolRelease();
      return;
    }
    playSoundInternal(soundId, counts);
  }

  public void playCardSound(int soundId, float counts) {
    if (pauseActivity) return;
    if (!mGameConfig.isSound()) {
      soundPoolRelease();
      return;
    }
    if (mGameConfig.isCardSound()) playSoundInternal(soundId, counts);
  }

  /**
   * All three fields are cleared together, so the next sound rebuilds the pool, the audio manager
   * and the sample map.
   */
  private void soundPoolRelease() {
    if (mSoundPool != null) {
      mSoundPool.release();
      mSoundPool = null;
      mAudioManager = null;
      mSoundIds = null;
    }
  }

  /**
   * The pool is built on first use: with the Builder and game usage attributes on API 21 and
   * above, or the legacy constructor below that. Both allow 10 streams. The first request for a
   * sound only starts loading it and records its sample id, and onLoadComplete plays it. Later
   * requests find the id and play it directly.
   */
  private void playSoundInternal(int soundId, float counts) {
    final Activity activity = getActivity();
    if (android.os.Build.VERSION.SDK_INT >= 21) {
      if (mSoundPool == null) {
        AudioAttributes audioAttributes =
                new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();
        mSoundPool = new SoundPool.Builder()
          .setAudioAttributes(audioAttributes)
          .setMaxStreams(10).build();
        mSoundPool.setOnLoadCompleteListener(this);
      }
    } else {
      if (mSoundPool == null) {
        mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        mSoundPool.setOnLoadCompleteListener(this);
      }
    }
    if (mAudioManager == null) {
      mAudioManager = (AudioManager)activity.getSystemService(
        Context.AUDIO_SERVICE);
    }
    if (mSoundIds == null) {
      mSoundIds = new SparseIntArray();
    }
    int loadedSoundId = mSoundIds.get(soundId);
    if (loadedSoundId == 0) {
      // A load is not started while paused. The id stays 0, so the next request tries again.
      if (!pauseActivity) {
        mSoundIds.put(soundId,
          mSoundPool.load(activity, soundId, 1));
      }
      return;
    }
    playSound(mSoundPool, mAudioManager, loadedSoundId, counts);
  }

  /**
   * Volume is the current music-stream level divided by its maximum, used for both channels. For
   * example, 6 of 15 gives 0.4. Priority is 0 and there is no loop. counts is the playback rate.
   */
  private void playSound(@Nullable SoundPool soundPool,
    @Nullable AudioManager audioManager, int loadedSoundId, float counts)
  {
    if (pauseActivity || soundPool == null || audioManager == null) return;

    float volumeMax = audioManager.getStreamMaxVolume(
      AudioManager.STREAM_MUSIC);
    float volume =
      audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / volumeMax;
    soundPool.play(loadedSoundId, volume, volume, 0, 0, counts);
  }

  /**
   * Status 0 means the sample loaded. soundId here is the SoundPool sample id. Playing it at rate
   * 1 is how the first request for a sound becomes audible.
   */
  @Override
  public void onLoadComplete(SoundPool soundPool, int soundId, int status) {
    if (status == 0) playSound(soundPool, mAudioManager, soundId, 1);
  }

  /**
   * Vibrates for 100 ms, only when a vibrator exists and vibration is enabled in the config. A
   * failure is logged without interrupting the game.
   */
  public void vibrate() {
    if (mVibrator != null && mGameConfig.isVibrate()) {
      try {
        mVibrator.vibrate(100);
      } catch(Throwable t) {
        Log.e(TAG, "playSound error ", t);
      }
    }
  }

  /**
   * A colorId of 0 means no custom color is passed to showMessage.
   */
  public void showToast(int textId, int colorId, int duration) {
    ActivityTools.showMessage(this, mRes.getString(textId),
            (colorId == 0) ? null : mRes.getColor(colorId), duration);
  }

  public void showToast(CharSequence s) {
    ActivityTools.showMessage(this, s);
  }

  public void showToast(CharSequence s, int duration) {
    ActivityTools.showMessage(this, s, duration);
  }

  /**
   * A negative or zero code shows the "online services off" toast. A positive code is passed to
   * Google Play services to show its resolution dialog.
   */
  private void showOnlineServicesOff() {
    int errorCode = mController.getCustomization().isSupportGooglePlayServices(getActivity());

    if (errorCode < 0) {
      String s = mRes.getString(R.string.online_services_dialog_off);
      showToast(s);
    } else
    if (errorCode == 0) {
      String s = mRes.getString(R.string.online_services_dialog_off);
      showToast(s);
    } else {
      GoogleApiAvailability.getInstance().showErrorDialogFragment(
              getActivity(), errorCode, 0);
    }
  }

  public boolean isDestroyed() {
    return destroyed;
  }

  /**
   * Records this controller on relocateData, writes the relocation's resulting packs into the
   * containers' pack lists, and posts the animation to the UI thread. Type 0 moves cards between
   * layouts. Any other type flips cards where they lie.
   */
  public void relocateCardViews(Collection<Integer> listOfCardsNTransition,
                                RelocateData relocateData)
  {
    relocateData.gsc = this;

    Runnable uiTask;
    CContainers cardContainers = getCardContainers();

    // 8192 marks a face-up card, 1048576 a rotated card
    if (relocateData.type == 0) {
      SparseArray<OverlapLayout> cardLayouts = cardContainers.getCardLayouts();
      for (RelocateItem relocateItem : relocateData.relocateItems) {
        FlyAction flyAction = relocateItem.flyAction;
        int fromKey = LayoutTools.getKey(flyAction.fromX, flyAction.fromName);
        int toKey = LayoutTools.getKey(flyAction.toX, flyAction.toName);

        OverlapLayout fromCardLayout = cardLayouts.get(fromKey);
        OverlapLayout toCardLayout = cardLayouts.get(toKey);

        // Items whose source or target layout is not registered are left out of the adjustment but
        // stay in relocateData.
        if (fromCardLayout == null || toCardLayout == null) continue;

        // A layout face of 0 leaves the moved pack's face flag as it is. Face 1 forces the flag
        // on, and any other non-zero value forces it off. Orientation uses the same rule for the
        // rotated flag.
        if (fromCardLayout.getCardFace() != 0) {
          boolean isFaceUp = fromCardLayout.getCardFace() == 1;
          int fromPack = Pack.setAttr(relocateItem.fromPack, 8192, isFaceUp);

          relocateItem.fromPack = fromPack;
        }
        if (fromCardLayout.getCardOrientation() != 0) {
          boolean isRotated = fromCardLayout.getCardOrientation() == 1;
          int fromPack = Pack.setAttr(relocateItem.fromPack, 1048576, isRotated);

          relocateItem.fromPack = fromPack;
        }

        // When the target column is not found, only the relocate item is adjusted and the model is
        // left unchanged.
        PackList targetCol =
          cardContainers.getPackList(flyAction.toX, flyAction.toName);
        if (toCardLayout.getCardFace() != 0) {
          boolean isFaceUp = toCardLayout.getCardFace() == 1;
          int toPack = Pack.setAttr(relocateItem.toPack, 8192, isFaceUp);

          relocateItem.toPack = toPack;
          if (targetCol != null) {
            targetCol.set(flyAction.toY, toPack);
          }
        }
        int orientation = toCardLayout.getCardOrientation();
        if (orientation != 0) {
          boolean isRotated = orientation == 1;
          int toPack = Pack.setAttr(relocateItem.toPack, 1048576, isRotated);

          relocateItem.toPack = toPack;
          if (targetCol != null) {
            targetCol.set(flyAction.toY, toPack);
          }
        }
      }
      uiTask = new TransitionCardsUiTask(relocateData);
    } else {
      for (RelocateItem relocateItem : relocateData.relocateItems) {
        FlyAction flyAction = relocateItem.flyAction;
        PackList targetCol;

        // In flip mode the pack is read from the model at the source position.
        targetCol = cardContainers.getPackList(flyAction.fromX, flyAction.fromName);
        relocateItem.fromPack = targetCol.get(flyAction.fromY);

        boolean isFaceUp = Pack.isFlag(relocateItem.fromPack, 8192);
        // fromFace records the current side for the animation: 1 for face up, 2 for face down.
        flyAction.fromFace = isFaceUp ? 1 : 2;

        // toFace 0 inverts the card, 1 turns it face up
        if (relocateItem.flyAction.toFace == 0) {
          isFaceUp = !isFaceUp;
        } else {
          isFaceUp = relocateItem.flyAction.toFace == 1;
        }

        // For example, a face-up pack with toFace 0 gets a toPack with the face-up flag cleared.
        relocateItem.toPack = Pack.setAttr(relocateItem.fromPack, 8192, isFaceUp);

        // The flipped pack is written back at fromY because a flip does not change the card's
        // position.
        targetCol.set(flyAction.fromY, relocateItem.toPack);
      }
      uiTask = new RotateCardsUiTask(relocateData);
    }

    // runOnUiThread runs the task immediately when the caller is already on the UI thread, and
    // posts it otherwise.
    getActivity().runOnUiThread(uiTask);
  }

  /**
   * Enables or disables whichever of the undo and redo items exist, then refreshes only those
   * items in a single action-bar update.
   */
  public void setEnableUndoRedo(boolean isEnabledUndo, boolean isEnabledRedo) {
    ListMenuItem actionBarItem = menuManager.getActionBarItem(MENU_UNDO_ID);
    if (actionBarItem != null) actionBarItem.setEnable(isEnabledUndo);
    ListMenuItem redoItem = menuManager.getActionBarItem(MENU_REDO_ID);
    if (redoItem != null) redoItem.setEnable(isEnabledRedo);

    if (actionBarItem != null && redoItem != null) {
      menuManager.updateActionBarOnUiThread(MENU_UNDO_ID, MENU_REDO_ID);
    } else
    if (actionBarItem != null) {
      menuManager.updateActionBarOnUiThread(MENU_UNDO_ID);
    } else
    if (redoItem != null) {
      menuManager.updateActionBarOnUiThread(MENU_REDO_ID);
    }
  }

  public int getLastSelectCard() {
    return mLastSelectPack;
  }

  /**
   * Deselects the previously selected card's view, then records the new pack, or -1 when
   * deselecting. The card's view also loses its activated highlight, so selection and activation
   * are never shown together on it.
   */
  public void setSelectCard(int pack, boolean select) {
    if (mLastSelectPack != -1) {
      View lastView = getCardContainers().findViewByPack(mLastSelectPack);
      if (lastView != null) lastView.setSelected(false);
    }
    mLastSelectPack = select ? pack : -1;
    View view = getCardContainers().findViewByPack(pack);
    if (view != null) {
      view.setSelected(select);
      view.setActivated(false);
    }
  }

  /**
   * The pack is recorded even when its view is not found or activated is false.
   * clearActivatedCards later resets all of them.
   */
  public void setActivatedCard(int pack, boolean activated) {
    CContainers cardContainers = getCardContainers();
    View view = cardContainers.findViewByPack(pack);
    mLastActivatedPacks.add(pack);
    if (view != null) {
      view.setActivated(activated);
    }
  }

  /**
   * Runs on the main thread. It deactivates each recorded view that still exists and then empties
   * the list.
   */
  protected void clearActivatedCards() {
    Runnable r = new Runnable() {
      @Override
      public void run() {
        CContainers cardContainers = getCardContainers();
        for (Integer pack : mLastActivatedPacks) {
          View view = cardContainers.findViewByPack(pack);
          if (view != null) view.setActivated(false);
        }
        mLastActivatedPacks.clear();
      }
    };
    mHandler.post(r);
  }

  /**
   * Returns false for the same pack. Otherwise it returns true exactly when the mechanics produce
   * no move actions from pack to nextTop, because createViewsActionsToMove adds views only when
   * actions exist.
   */
  public boolean isSwitchSelected(int pack, int nextTop) {
    if (pack == nextTop) return false;
    List<View> views = new ArrayList<View>();
    createViewsActionsToMove(pack, nextTop, views, new ArrayList<FlyAction>());
    return views.size() == 0;
  }

  /**
   * Uses the face-up flag 8192.
   */
  public boolean hasSelectablePack(int pack) {
    return Pack.isFlag(pack, 8192);
  }

  public boolean hasDragMod() {
    return mDragMode;
  }

  public List<Integer> getSubPacks(final int targetPack) {
    return mGameManager.getSubPacks(targetPack);
  }

  /**
   * Synchronized so UI-thread and game-thread moves do not interleave. Nothing happens when the
   * mechanics refuse UI moves, or while lock flag 6 is set (except on the server). A client
   * applies the move locally and then forwards the same actions to the server.
   */
  public synchronized void moveG5(List<FlyAction> actionsList,
    boolean terminateGame)
  {
    if (!mGameManager.hasOnUiMove()) return;
    if (isLockUi(6) && !isMPServer()) return;
    mGameManager.move(actionsList, terminateGame);
    if (isMPClient()) {
      // Type 1 lets the call be queued from any thread. Only type 0 calls are restricted to the
      // game thread in rmiOnGameThread.
      ArgsStreaming args = new ArgsStreaming(getOnlineManager(), null,
        1, MOVE_MID);
      args.writeStreamingList(actionsList);
      rmiOnGameThread(args);
    }
  }

  /**
   * Maps each target action from the mechanics to a view. A fromY of -1 refers to the column's
   * blank placeholder view, and any other value to the view of the pack at that position.
   */
  public List<View> getTargetViews(int pack) {
    List<View> targetViews = new ArrayList<View>();

    Collection<FlyAction> actionsList = mGameManager.getTargetActions(pack);

    CardResources cr = CardResources.getInstance();
    for (FlyAction action : actionsList) {
      OverlapLayout fromLayout = getCardContainers()
              .getCardLayouts(action.fromX, action.fromName);
      View view = (action.fromY == -1) ? fromLayout.getBlankView(action.fromX)
              : cr.getView(fromLayout, mGameManager.getPack(action.fromX,
              action.fromY, action.fromName));

      targetViews.add(view);
    }

    return targetViews;
  }

  /**
   * Fills actionsList through the mechanics and adds one view per action, using the blank view
   * when fromY is -1. views is left untouched when there are no actions.
   */
  public void createViewsActionsToMove(int pack, int nextTop,
    List<View> views,  List<FlyAction> actionsList)
  {
    mGameManager.createActionsToMove(pack, nextTop, actionsList);
    if (actionsList.size() == 0) return;

    CardResources cr = CardResources.getInstance();
    for (FlyAction action : actionsList) {
      OverlapLayout fromLayout = getCardContainers()
              .getCardLayouts(action.fromX, action.fromName);
      View view = (action.fromY == -1) ? fromLayout.getBlankView()
              : cr.getView(fromLayout, mGameManager.getPack(action.fromX,
              action.fromY, action.fromName));

      views.add(view);
    }
  }

  /**
   * Forwards the lock change to the mechanics, the card containers and each fragment controller,
   * in that order.
   */
  @Override
  public void onLockUi(int oldFlags, int newFlags, boolean field, boolean oldFlagValue) {
    mGameManager.setLockUiFlag(oldFlags, newFlags, field, oldFlagValue);

    getCardContainers().onLockUi(oldFlags, newFlags, field, oldFlagValue);
    for (int i=0; i<mFragmentControllers.size(); i++) {
      mFragmentControllers.valueAt(i)
        .onLockUi(oldFlags, newFlags, field, oldFlagValue);
    }
  }

  /**
   * Shorthand for flags 6 and 7, using the single boolean both as the field and as the old value.
   */
  @Override
  public void onLockUi(boolean oldFlagValue) {
    onLockUi(6, 7, oldFlagValue, oldFlagValue);
  }

  protected boolean isLockUi(int oldFlags) {
    return mGameManager.getLockUiFlag(oldFlags);
  }

  public abstract void fillCardCont(final GameFields gameFields, Runnable uiUpdate);

  public abstract CContainers getCardContainers();

  /**
   * Falls back to "Player" and logs an error when the profile or its "first_name" field is
   * missing.
   */
  public String getPlayerNameById(int controlNo) {
    ProfileManager.Profile profile = getProfile(controlNo);
    if (profile == null) {
      Log.e(TAG, "getPlayerNameById profile is null. player=" + controlNo);
      return "Player";
    }

    String nickName = profile.fields.get("first_name");

    if (nickName == null) {
      Log.e(TAG, "getPlayerNameById nickName is null. player=" + controlNo);
      nickName = "Player";
    }
    return nickName;
  }

  public ProfileManager.Profile getProfile(int controlNo) {
    return loadProfileFromStore(controlNo);
  }

  /**
   * saveProfileToStore stamps the "id" field with controlNo before saving, so a stored profile
   * always carries its own slot.
   */
  public void setProfile(int controlNo, ProfileManager.Profile profile) {
    saveProfileToStore(controlNo, profile);
  }

  /**
   * Profiles are stored per slot number and per game id.
   */
  protected ProfileManager.Profile loadProfileFromStore(int controlNo) {
    return mController.getProfileManager()
      .load(String.valueOf(controlNo), mGameCustom.getGameId());
  }

  private void saveProfileToStore(int controlNo, ProfileManager.Profile profile) {
    profile.fields.put("id", String.valueOf(controlNo));
    mController.getProfileManager().save(profile, mGameCustom.getGameId());
  }

  /**
   * The base class allows no profile edits, so showSettingProfile shows its "not available" toast
   * unless a subclass overrides this.
   */
  public boolean allowedEditProfile(int controlNo) {
    return false;
  }

  /**
   * The field changes immediately. The layouts are updated later on the UI thread, and only those
   * that support drag mode.
   */
  public void setActivationDragMode(boolean activation) {
    mDragMode = activation;

    getActivity().runOnUiThread(() -> {

      SparseArray<OverlapLayout> array = getCardContainers().getCardLayouts();
      for (int i=0; i < array.size(); i++) {
        OverlapLayout cardLayout = array.valueAt(i);
        if (cardLayout.isSupportDragMode()) {
          cardLayout.setActivationDragMode(activation);
        }
      }
    });
  }

  public void refreshCardIllumination(boolean changed) {}

  /**
   * Runs on the UI thread. The disabled-card set is applied to one column's layout, and nothing
   * happens when that layout is not found.
   */
  public void refreshCardIllumination(final int column, final int contName,
    final Collection<Integer> disableCardNDecks)
  {
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        OverlapLayout cardLayout = getCardContainers()
          .getCardLayouts(column, contName);
        if (cardLayout == null) return;
        LayoutTools.validateDisable(cardLayout, disableCardNDecks);
      }
    });
  }

  /**
   * For each column key in the map, that column's disabled set is applied to its layout inside one
   * UI-thread task.
   */
  public void refreshCardIllumination(int contName,
    Map<Integer, List<Integer>> disableCardNDeckColumns)
  {
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        for (Integer columnName : disableCardNDeckColumns.keySet()) {
          Collection<Integer> disableCardNDecks =
            disableCardNDeckColumns.get(columnName);
          OverlapLayout cardLayout = getCardContainers()
            .getCardLayouts(columnName, contName);
          if (cardLayout == null) return;
          LayoutTools.validateDisable(cardLayout, disableCardNDecks);
        }
      }
    });
  }

  /**
   * The base card density is scaled by the configured deck size and truncated. For example, 320 ×
   * 1.25 gives 400.
   */
  public int getCardDensityDpi() {
    float sizeDeck = mGameConfig.getStringAsFloat("config_key_size_deck");
    return (int)
      (mController.getApp().getBaseCardDensityDpi() * sizeDeck);
  }

  @NonNull
  public String getSw() {
    return mController.getApp().getSw();
  }

  public void setPlayerBar(int controlNo, GameFields gameFields) {}

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    GmsSignInHelper.onActivityResult(getActivity(), requestCode, resultCode, intent);
  }

  private void onGameMainView(ViewGroup mainView) {}

  /**
   * mMultiPlayer is tested first, so a null online manager is never dereferenced in single-player.
   * The server has user mode 1 and the client user mode 2, and both also require an online game in
   * progress.
   */
  public boolean isMPServer() {
    OnlineManager onlineManager = getOnlineManager();
    return mMultiPlayer && onlineManager.getMpUserMode() == 1
      && onlineManager.isOnlineGameInProgress();
  }

  public boolean isMPClient() {
    OnlineManager onlineManager = getOnlineManager();
    return mMultiPlayer && onlineManager.getMpUserMode() == 2
      && onlineManager.isOnlineGameInProgress();
  }

  /**
   * On the game thread the call runs at once. A type 0 call, which waits for a result, is rejected
   * from any other thread. Other calls are pushed onto the mechanics' action stack under its lock,
   * and the game thread is woken.
   */
  public void rmiOnGameThread(@NonNull final ArgsStreaming args) {
    if ("atlasGameThread".equals(Thread.currentThread().getName())) {
      args.rmi();
      return;
    }

    if (args.type == 0) throw new RuntimeException(
      "RmiOnGameThread RMI_AND_WAIT from not game thread");

    Runnable run = new Runnable() {
      @Override
      public void run() {
        args.rmi();
      }
    };
    IGamePlayMechanics gameManager = getGamePlayMechanics();
    synchronized (gameManager.getStackActions()) {
      gameManager.getStackActions().push(run);
      gameManager.notifyGameThread();
    }
  }

  /**
   * Same dispatch as rmiOnGameThread, but without the type check.
   */
  private void runOnGameThread(@NonNull Runnable run) {
    if ("atlasGameThread".equals(Thread.currentThread().getName())) {
      run.run();
      return;
    }

    IGamePlayMechanics gameManager = getGamePlayMechanics();
    synchronized (gameManager.getStackActions()) {
      gameManager.getStackActions().push(run);
      gameManager.notifyGameThread();
    }
  }

  /**
   * Server only. Each session gets a player slot from getRndPlayer, and the INIT_CLIENT call waits
   * for the client's reply, which carries its version code, game id and profile. A version
   * mismatch stops the whole service and asks for an update. A game-id mismatch drops only that
   * participant. Any other exception marks just that session failed.
   */
  @SuppressLint("UseSparseArrays")
  public boolean prepareRemoteClient() {
    if (!isMPServer()) return false;
    OnlineManager onlineManager = getOnlineManager();
    IMPGamePlayMechanics mpGameManager =
      (IMPGamePlayMechanics) mGameManager;

    int pairsCount = mpGameManager.getPlayersSize();

    HashMap<Integer, ProfileManager.Profile> remoteProfiles = new HashMap<>();
    onlineManager.setRemoteProfiles(remoteProfiles);

    String serverId = onlineManager.getMyId();

    int nextPlayerNo = 0;
    for (OnlineManager.Session session : onlineManager.getSessions().values()) {
      // nextPlayerNo advances once per session, so each session passes a different index to
      // getRndPlayer.
      int playerId = onlineManager.getRndPlayer(nextPlayerNo++, pairsCount);
      session.playerId = playerId;
      mpGameManager.setRemoteControl(playerId);

      try {
        DefaultResponses.InitClient iInitClient =
          new DefaultResponses.InitClient();
        ArgsStreaming args = new ArgsStreaming(onlineManager,
          session.participantId, 0, INIT_CLIENT_MID);
        args.writeUTF(serverId);
        args.writeByte(playerId);
        args.writeByte(pairsCount);
        // The argument order here (server id, player number byte, player count byte) matches the
        // reads in methodInvocation's INIT_CLIENT case.
        args.putResult(session.participantId, iInitClient);

        rmiOnGameThread(args);

        // With a configured minimum above 0, the update dialog appears when this build's code is
        // below it. With a minimum of 0, the client's code must equal this build's exactly. For
        // example, a client reporting a lower code than this build with no minimum configured
        // triggers the update path.
        int jsonCollectionValue = iInitClient.appVersion;
        int jsonCollectionId = (int) mConfiguration.getLong(
          "keyMinMpAppVersionCode",
          IStore.Companion.getJsonCollectionIsAllUsers());
        // 15145327 is the version code this build reports to other players
        if ((jsonCollectionId > 0 && 15145327 < jsonCollectionId) ||
          (jsonCollectionId == 0 && jsonCollectionValue != 15145327))
        {
          onlineManager.stopService(null);

          showNeedUpdateDialog();
          return false;
        }

        int gameId = iInitClient.gameId;
        if (gameId != mGameCustom.getGameId()) {
          onlineManager.stopService(session.participantId);
          Log.e(TAG, "Error gameId " + gameId);
          continue;
        }

        ProfileManager.Profile clientProfile = iInitClient.profile;
        session.profile = clientProfile;
        session.profile.participantId = session.participantId;

        remoteProfiles.put(playerId, clientProfile);
        Utilites.changeFirstName(clientProfile, onlineManager);
      } catch (Exception e) {
        onlineManager.sessionFailed(session.participantId);
      }
    }

    // Slots that no client claimed get the locally stored profile, so every slot from 0 to
    // pairsCount - 1 has an entry.
    for (int uid=0; uid<pairsCount; uid++) {
      if (!remoteProfiles.containsKey(uid)) {
        remoteProfiles.put(uid, loadProfileFromStore(uid));
      }
    }

    // Slot 0 is tagged with the server's own participant id.
    remoteProfiles.get(0).participantId = serverId;
    return true;
  }

  /**
   * Sends the full slot-to-profile map to each session as a type 1 call, without waiting for
   * replies.
   */
  public void prepareRemoteProfiles() {
    OnlineManager onlineGame = getOnlineManager();
    Map<Integer, ProfileManager.Profile> remoteProfiles =
            onlineGame.getRemoteProfiles();

    for (OnlineManager.Session session : onlineGame.getSessions().values()) {
      ArgsStreaming args = new ArgsStreaming(onlineGame, session.participantId,
        1, SET_PROFILES_MID);
      args.writeStreamingMap(remoteProfiles);
      rmiOnGameThread(args);
    }
  }

  /**
   * Runs on the game thread. A client sends its own profile (local slot 0) to the server. The
   * server stores its own profile in slot 0 and rebroadcasts the map. Offline, the players bar is
   * only refreshed. A server failure marks the sessions failed with a null participant.
   */
  public void onProfileChanged() {
    Runnable run = new Runnable() {
      @Override
      public void run() {
        if (isMPClient()) {
          ArgsStreaming args = new ArgsStreaming(getOnlineManager(), null,
            1, CHANGED_PROFILE_MID);
          args.writeStreaming(loadProfileFromStore(0));
          rmiOnGameThread(args);

          mGameManager.doRefreshPlayersBar();
        } else
        if (isMPServer()) {
          try {
            OnlineManager onlineManager = getOnlineManager();

            Map<Integer, ProfileManager.Profile> profiles =
              onlineManager.getRemoteProfiles();
            ProfileManager.Profile profile = getProfile(0);
            profiles.put(0, profile);
            prepareRemoteProfiles();

            mGameManager.doRefreshPlayersBar();
          } catch (Exception e) {
            Log.e(TAG, "Server onProfileChanged error", e);
            OnlineManager onlineGame = getOnlineManager();
            onlineGame.sessionFailed(null);
          }
        } else {
          mGameManager.doRefreshPlayersBar();
        }
      }
    };
    runOnGameThread(run);
  }

  /**
   * Prepares the mechanics and the online manager for client mode. The local slot-0 profile is
   * returned so it can be sent back in the INIT_CLIENT reply.
   */
  public ProfileManager.Profile prepareMPClient(String serverId,
    int nextPlayerNo, int pairsCount)
  {
    mGameManager.prepareMPClient(serverId, nextPlayerNo, pairsCount);

    OnlineManager online = getOnlineManager();
    online.prepareMPClient();

    ProfileManager.Profile profile = loadProfileFromStore(0);
    return profile;
  }

  /**
   * Executes a call received from a peer, reading the arguments in the order the sender wrote
   * them. The INIT_CLIENT reply writes the version code, the game id and the profile, which the
   * server's InitClient reads. Any failure is logged and rethrown as an IOException.
   */
  public void methodInvocation(final String participantId, int methodId,
    ArgsInputStream argsInputStream, ArgsOutputStream argsOutputStream)
    throws IOException
  {
    try {
      switch (methodId) {
      case INIT_CLIENT_MID:
        String serverId = argsInputStream.readUTF();
        int nextPlayerNo = argsInputStream.readByte();
        int pairsCount = argsInputStream.readByte();
        OnlineManager onlineGame = getOnlineManager();
        onlineGame.setServerId(serverId);
        // The client marks the online game as in progress before preparing. isMPClient depends on
        // this flag.
        onlineGame.setOnlineGameInProgress(true);

        ProfileManager.Profile profile = prepareMPClient(serverId, nextPlayerNo, pairsCount);

        argsOutputStream.writeInt(15145327);
        argsOutputStream.writeByte(mGameCustom.getGameId());
        argsOutputStream.writeStreaming(profile);
        break;
      case MOVE_MID:
        // Received moves are applied on the game thread through moveG5 with terminateGame false.
        final List actionsToMove = argsInputStream.readStreamingList();
        runOnGameThread(new Runnable() {
          @Override
          public void run() {
            moveG5(actionsToMove, false);
          }
        });
        break;
      case SHOW_GAMETOAST_MID:
        GameDialog gameDialog = (GameDialog) argsInputStream.readStreaming();
        showGameToast(gameDialog);
        break;
      case RELOCATE_CARD_VIEWS_MID:
        RelocateData relocateData = (RelocateData) argsInputStream.readStreaming();
        // hasPauseThread is forced to false on the receiving side before the relocation is
        // animated.
        relocateData.hasPauseThread = false;
        relocateCardViews(null, relocateData);
        break;
      case SET_PROFILES_MID:
        Map<Integer, ProfileManager.Profile> profiles = argsInputStream.readStreamingMap();
        OnlineManager onlineGame2 = getOnlineManager();
        onlineGame2.setRemoteProfiles(profiles);
        // Only profiles belonging to the server or to this device are passed to changeFirstName.
        for (ProfileManager.Profile p : profiles.values()) {
          String client = p.participantId;
          if (!Utilites.isEmptyOrNull(client)) {
            if (client.equals(onlineGame2.getServerId()) ||
                    client.equals(onlineGame2.getMyId())) {
              Utilites.changeFirstName(p, onlineGame2);
            }
          }
        }
        mGameManager.doRefreshPlayersBar();
        break;
      // The sender's participant id selects its session, and the profile is stored at that
      // session's player slot. The updated map is then rebroadcast from the game thread.
      case CHANGED_PROFILE_MID:
        ProfileManager.Profile p = (ProfileManager.Profile) argsInputStream.readStreaming();
        OnlineManager onlineGame3 = getOnlineManager();
        p.participantId = participantId;
        Utilites.changeFirstName(p, onlineGame3);
        OnlineManager.Session session = onlineGame3.getSessions().get(participantId);
        onlineGame3.getRemoteProfiles().put(session.playerId, p);
        Runnable run = new Runnable() {
          @Override
          public void run() {
            prepareRemoteProfiles();
            mGameManager.doRefreshPlayersBar();
          }
        };
        runOnGameThread(run);
        break;
      }
    } catch (Throwable t) {
      Log.e(TAG, "MethodInvocation error", t);
      throw new IOException();
    }
  }

  /**
   * Shows a toast when editing is not allowed. Otherwise it opens ProfilesPreferenceFrag with the
   * slot, the manual-control flag for that slot and the sign-in state. The mechanics are cast to
   * IMPGamePlayMechanics to read the manual-control flag.
   */
  protected void showSettingProfile(int controlNo) {
    if (!allowedEditProfile(controlNo)) {
      showToast(R.string.settings_dialog_edit_profile_not_available, 0, 0);
      return;
    }

    AppCompatActivity activity = getActivity();
    Intent intent = new Intent(this.getActivity(), ContentActivity.class);
    intent.putExtra("FragmentName",
      ProfilesPreferenceFrag.class.getName());
    Bundle args = new Bundle();
    args.putInt("player", controlNo);
    args.putBoolean("manualPlayer",
      ((IMPGamePlayMechanics)getGamePlayMechanics()).isManualControl(controlNo));
    args.putBoolean("isSignedIn",
      GmsSignInHelper.isSignedIn(activity));
    intent.putExtra("FragmentArgs", args);
    activity.startActivity(intent);

  }

  @Override
  public void onCurrentItemPage(int position) {
    mCurrentItemPage = position;
    for (int i=0; i<mFragmentControllers.size(); i++) {
      mFragmentControllers.valueAt(i).onCurrentItemPage(position);
    }
  }

  /**
   * values[i] must be a String[] holding one value per slot for keys[i]. For example, the key
   * "first_name" with the values {"A","B"} stores "A" in slot 0 and "B" in slot 1. A slot without
   * a stored profile gets a new empty one first.
   */
  protected void setDefaultProfiles(String[] keys, Object[] values) {
    for (int i=0; i<keys.length; i++) {
      String key = keys[i];
      String[] realValues = (String[]) values[i];
      for (int controlNo=0; controlNo<realValues.length; controlNo++) {
        ProfileManager.Profile profile = loadProfileFromStore(controlNo);
        if (profile == null) profile = new ProfileManager.Profile();
        profile.fields.put(key, realValues[controlNo]);
        saveProfileToStore(controlNo, profile);
      }
    }
  }

  /**
   * Returns true if any slot below getMaxPlayers has no stored profile or one with no fields.
   */
  protected boolean isNullOrEmptyProfiles() {
    for (int controlNo=0;
        controlNo<getGameCustom().getMaxPlayers(); controlNo++)
    {
      ProfileManager.Profile profile = loadProfileFromStore(controlNo);
      if (profile == null || profile.fields.size() == 0) return true;
    }
    return false;
  }

  private int getCurrentThemeId() {
    return mThemeId;
  }

  public void setCurrentThemeId(int themeId) {
    this.mThemeId = themeId;
  }

  public int getCurrentItemPage() {
    return mCurrentItemPage;
  }

  public void showGameToast(GameDialog gameDialog) {}

  public boolean isOpenMenu() {
    return menuManager.isOpenMenu();
  }

  private boolean isOpenActionBar() {
    return menuManager.isOpenActionBar();
  }

  public void onMenu(boolean openMenu) {
    if (mGameManager !=  null) mGameManager.onMenu(openMenu);
  }

  /**
   * The arena view is hidden entirely when no arena drawable is given, and shown with the drawable
   * otherwise.
   */
  public void setBackground(Drawable backgroundGame, Drawable backgroundArena) {
    ViewGroup parent = getGameMainView();
    if (parent != null) parent.setBackgroundDrawable(backgroundGame);

    parent = getGameArenaView();
    if (parent != null) {
      if (backgroundArena != null) {
        parent.setVisibility(View.VISIBLE);
        parent.setBackgroundDrawable(backgroundArena);
      } else {
        parent.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Applies the keep-screen-on preference. It is called from onResume so a changed setting takes
   * effect.
   */
  public void invalidateKeepScreenOn() {
    keepScreenOn(mGameConfig.getBoolean("config_key_keep_screen_on", null));
  }

  /**
   * Window flags change on the UI thread. Nothing happens when the activity has no window.
   */
  protected void keepScreenOn(final boolean keepScreenOn) {
    final Activity activity = getActivity();
    activity.runOnUiThread(() -> {
      Window window = activity.getWindow();
      if (window == null) return;
      if (keepScreenOn) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      } else {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
    });
  }

  /**
   * The beta-tester item is added only when the URL resource is non-empty.
   */
  public void addBetaTesterMenuItem(List<ListMenuItem> listAppMenu) {
    String url = mRes.getString(R.string.url_beta_tester);
    if (!Utilites.isEmptyOrNull(url)) {
      listAppMenu.add(new ListMenuItem(MENU_BETA_TESTERS_ID,
      R.string.menu_beta_tester, R.drawable.ic_menu_beta_tester_1));
    }
  }

  /**
   * On Lollipop and later, content is laid out behind the status bar, and the listener sets the
   * top padding of both the view and the drawer menu. In full screen that padding is 0. Otherwise
   * it is the status-bar inset. The other paddings are kept, and the insets are returned
   * unconsumed.
   */
  public void applyWindowInsets(View v) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && v != null) {
      v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

      getActivity().getWindow().setStatusBarColor(
        mRes.getColor(R.color.statusBarColor));

      v.setOnApplyWindowInsetsListener((view, insets) -> {
        View menu = getActivity().findViewById(R.id.drawer_menu);

        if (getGameConfig().isFullScreen()) {
          view.setPadding(view.getPaddingLeft(),
                  0, view.getPaddingRight(), view.getPaddingBottom());
          menu.setPadding(menu.getPaddingLeft(),
                  0, menu.getPaddingRight(), menu.getPaddingBottom());
        } else
        if (insets.hasInsets()) {
          int topInset = insets.getSystemWindowInsetTop();
          view.setPadding(view.getPaddingLeft(),
                  topInset, view.getPaddingRight(), view.getPaddingBottom());
          menu.setPadding(menu.getPaddingLeft(),
                  topInset, menu.getPaddingRight(), menu.getPaddingBottom());
        }

        return insets;
      });
    }
  }

  /**
   * A code of 0 means Play services are available. Even then, the activity is recreated and the
   * action refused when the sign-in helper has not been created. Any other code shows the
   * "services off" message.
   */
  private boolean supportOnlineServices() {
    if (mCustomization.isSupportGooglePlayServices(getActivity()) == 0) {
      if (!GmsSignInHelper.isCreate()) {
        recreateActivity();
        return false;
      }
      return true;
    }

    showOnlineServicesOff();
    return false;
  }

  /**
   * Cached remote values are reused for 3600 seconds, or not at all when developer mode is on
   * (onCreate sets it off). The completion listener is tied to the activity. Values are copied
   * into both configs even when the fetch fails, so the defaults or previously activated values
   * apply.
   */
  private void fetchRemoteSettings() {
    long cacheExpiration = 3600;
    if (mFirebaseRemoteConfig.getInfo().getConfigSettings()
            .isDeveloperModeEnabled())
    {
      cacheExpiration = 0;
    }
    mFirebaseRemoteConfig.fetch(cacheExpiration)
      .addOnCompleteListener(getActivity(), task -> {
        if (task.isSuccessful()) {
          mFirebaseRemoteConfig.activateFetched();
        }
        RemoteConfigTools.setConfigFromRemote(
                mFirebaseRemoteConfig, mGameConfig,
                mGameCustom.getGlobalConfigKeysToLong(),
                mGameCustom.getGlobalConfigKeysToBool());

        RemoteConfigTools.setConfigFromRemote(
                mFirebaseRemoteConfig, mConfiguration,
                mCustomization.getGlobalConfigKeysToLong(),
                mCustomization.getGlobalConfigKeysToBool());
    });
  }

  @Override
  public void onStart(Activity activity) {}

  @Override
  public void onStop(Activity activity) {}

  /**
   * Does nothing if the activity is already destroyed. A progress dialog is shown, and a
   * background thread then dismisses it. An online game restarts with start type 1 directly on
   * that thread. Offline, the game-over interstitial is shown on the UI thread and then starts
   * type 1.
   */
  private void doPositiveActionDialogGameOver() {
    AppCompatActivity activity = getActivity();
    if (Compat.isDestroyed(activity)) {
      return;
    }
    mProgressDialog = new ProgressDialog(activity);
    mProgressDialog.setMessage(mRes.getString(R.string.dialog_please_wait));
    mProgressDialog.setIndeterminate(true);
    mProgressDialog.show();
    Thread t = new Thread(() -> {
      if (mProgressDialog != null) {
        mProgressDialog.dismiss();
      }

      if (isMPClient() || isMPServer()) {
        getGamePlayMechanics().startGame(1);
      } else {
        getActivity().runOnUiThread(() -> {
          onShowAd("keyPlacementInterstitialGameOver",
            new StartGame(1));
        });
      }
    });
    t.start();
  }

  public void connectionError(OnlineManager.Session session) {}

}

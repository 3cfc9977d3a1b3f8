/*
 * Runs the Durak card game screen: it turns game-manager calls (trump, turn prompts, thinking
 * spinners, toasts, deck count, move direction, game over) into UI changes and, when this device
 * is the multiplayer server, sends the same calls to clients. Each public UI method updates shared
 * state, posts a Runnable to the UI thread, and then, if isMPServer() is true, writes its
 * arguments into an ArgsStreaming under a method id. On the receiving side, methodInvocation reads
 * the arguments in the same order and calls the same public method. InitViewsUiTask must fill
 * mPlayersBars before the other UI tasks look up player bars in it.
 */
package ru.belnotra.atlas.android.activities.durak;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.ActivityTools;
import ru.belnotra.atlas.android.activities.MpActivityController;
import ru.belnotra.atlas.android.activities.OnAgainClickListener;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.configuration.defaults.DefaultValues;
import ru.belnotra.atlas.android.configuration.defaults.DurakDefaultPreferences;
import ru.belnotra.atlas.android.controller.ActivityToolsKt;
import ru.belnotra.atlas.android.controller.Controller;
import ru.belnotra.atlas.android.controller.OnlineManager;
import ru.belnotra.atlas.android.controller.YoreMoveUiTask;
import ru.belnotra.atlas.android.customization.DurakCustom;
import ru.belnotra.atlas.android.firebase.firestore.IStore;
import ru.belnotra.atlas.android.game.GameDialog;
import ru.belnotra.atlas.android.game.GameFields;
import ru.belnotra.atlas.android.game.IMessageFactory;
import ru.belnotra.atlas.android.game.MPPlayDialog;
import ru.belnotra.atlas.android.game.PlayDialog;
import ru.belnotra.atlas.android.game.durak.DurakGameManager;
import ru.belnotra.atlas.android.game.durak.GameSpace;
import ru.belnotra.atlas.android.game.durak.PacksFactory;
import ru.belnotra.atlas.android.game.durak.Util;
import ru.belnotra.atlas.android.gms.GmsSignInHelper;
import ru.belnotra.atlas.android.migration.ConfigurationMigration;
import ru.belnotra.atlas.android.socialnetwork.ProfileManager;
import ru.belnotra.atlas.android.statistics.DurakStatisticsComparator;
import ru.belnotra.atlas.android.statistics.GameStatistics;
import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;
import ru.belnotra.atlas.android.util.ArgsStreaming;
import ru.belnotra.atlas.android.util.Utilites;
import ru.belnotra.atlas.android.widget.CContainers;
import ru.belnotra.atlas.android.widget.DurakPlayerBar;
import ru.belnotra.atlas.android.widget.GameViewPager;
import ru.belnotra.atlas.android.widget.ListMenuItem;
import ru.belnotra.atlas.android.widget.OverlapLayout;
import ru.belnotra.atlas.android.widget.PlayerBarView;

public class DurakController extends MpActivityController {
  /**
   * Codes passed as the step argument of showTypeYourMove. setActionBarItem gives the universal
   * action-bar button a right, up or down icon for the first three, and hides the button for
   * ACTION_BLANK_ID.
   */
  public static final int ACTION_RIGHT = 13;
  public static final int ACTION_UP = 14;
  public static final int ACTION_DOWN = 15;
  public static final int ACTION_BLANK_ID = 16;

  /**
   * Item id of the single action-bar button whose icon and effect change with the current game
   * step.
   */
  public static final int MENU_UNIVERSAL_ID = 2000;

  /**
   * Remote method ids written by the server and switched on in methodInvocation. Each writer and
   * reader pair must keep the same argument order.
   */
  private static final int SHOW_TYPEYOURMOVE_MID = 1000; // MethodInvocation
  private static final int SET_THINK_MID = 1003;
  private static final int SHOW_DIRECTIONMOVE_MID = 1004;
  private static final int SET_PLAYERBAR_MID = 1005;
  private static final int SET_DECLARINGTRUMP_MID = 1006;
  private static final int GAMEOVER_MID = 1007;
  private static final int SET_DECKCOUNT_MID = 1009;
  private static final int SCREENMENU_SELECTED_MID = 1010;

  private static final String TAG = "DurakController";


  private DurakGameManager mGameManager;
  private DurakCContainers mCContainers;

  /**
   * Player bars keyed by seat position on screen. The other tasks turn an absolute player index
   * into that key with Util.convertRelatively before looking a bar up.
   */
  private ArrayMap<Integer, DurakPlayerBar> mPlayersBars = new ArrayMap<>(4);
  private ShowDirectionMoveUiTask mShowDirectionMoveUiTask = new ShowDirectionMoveUiTask();

  private ShowYoreMoveTextUiTask mShowYoreMoveTextUiTask = new ShowYoreMoveTextUiTask();


  /**
   * Compared with the player in a "take" toast. When they match, the field is reset to -1 so the
   * toast task does not hide any earlier bar.
   */
  private int mThinkToastLastSmartId;
  private ThinkUiTask thinkUiTask = new ThinkUiTask();
  private InitViewsUiTask mInitViewsUiTask = new InitViewsUiTask();
  private GameViewPager mPager;
  private MessageFactory mMessageFactory;

  private final GameConfig_v3 mGameConfig;
  private final DurakCustom mGameCustom;
  /**
   * Lazy cache of statistics objects, filled by getStatistics and indexed by statistic id.
   */
  private SparseArray<GameStatistics> mStatisticsList;

  @Override
  public void onSignInSucceeded() {
    super.onSignInSucceeded();

    // Runs once, until the flag is set. Every statistic id is loaded first because getStatistics
    // fills mStatisticsList lazily, and the migration gets that list.
    if (! mGameConfig.getBoolean("keyStatisticMigrationV2", null)) {

      for (int player = 0; player < mGameCustom.getStatisticSize(); player++)
        getStatistics(player);
      ConfigurationMigration.Companion.migrationRate(getActivity(), mGameCustom.getGameId(), mGameConfig, mStatisticsList);
    }
  }

  /**
   * Private so that instances come from getInstance. The order matters: config and custom come
   * from the base constructor, then the containers, then the game manager built from the saved
   * game space.
   */
  private DurakController(@NonNull Controller controller, @NonNull AppCompatActivity activity) {
    super(controller,
        new GameConfig_v3(activity,
            "PreferencesDurak", new DurakDefaultPreferences()),
        new DurakCustom(activity),
        activity);

    setMultiPlayer(true);

    mGameConfig = getGameConfig();
    mGameCustom = (DurakCustom) getGameCustom();
    mStatisticsList = new SparseArray<>(mGameCustom.getStatisticSize());
    mCContainers = new DurakCContainers(this);

    GameSpace gameSpace = (GameSpace) mGameConfig.loadGameSpace();
    mGameManager = new DurakGameManager(this, gameSpace);
    setGameManager(mGameManager);

    // When no profiles exist, four default players are seeded. Names come from a string array,
    // each has a drawable name for its avatar, and the uids are "0" to "3".
    if (isNullOrEmptyProfiles()) {
      String[] stringArray = mRes.getStringArray(R.array.durak_name_smart);
      String[] playerImages = new String[] {
          "", "ic_contact_picture_26", "ic_contact_picture_25", "ic_contact_picture_24" };
      String[] playerUids = new String[4];
      for (int i = 0; i < 4; i++)
        playerUids[i] = String.valueOf(i);

      setDefaultProfiles(
          new String[] { "first_name", "picture_normal_id", "id" },
          new Object[] { stringArray, playerImages, playerUids });
    }
  }

  @NonNull
  public static DurakController getInstance(@NonNull Controller controller, @NonNull AppCompatActivity activity) {
    DurakController durakController = (DurakController)
        controller.getActivityController(3);
    if (durakController == null) {
      durakController = new DurakController(controller, activity);
      controller.putActivityController(
          durakController.getGameCustom().getGameId(), durakController);
    }
    return durakController;
  }

  /**
   * Pass true when the caller is off the UI thread, so the view setup is posted there. Pass false
   * when already on it, and the views are built before the method returns.
   */
  public void initViews(boolean threadSafe) {
    if (threadSafe) getActivity().runOnUiThread(mInitViewsUiTask);
    else mInitViewsUiTask.run();
  }

  @Override
  public void showGameToast(GameDialog gameDialog) {
    // A null dialog is treated as dialog id 2, which hides every player's toast.
    if (gameDialog == null) gameDialog = new PlayDialog(2);

    MPPlayDialog mpPlayDialog;
    ShowGameToastUiTask showGameToast = null;
    switch(gameDialog.getId()) {
      case 2: {
        showGameToast = new ShowGameToastUiTask();

      } break;
      // Id 1 shows the "take" text with period 0. The toast then stays up until another toast for
      // that bar or a hide-all replaces it.
      case 1: {
        mpPlayDialog = (MPPlayDialog)gameDialog;
        showGameToast = new ShowGameToastUiTask();
        showGameToast.player = mpPlayDialog.getPlayer();
        showGameToast.text = mRes.getString(R.string.durak_game_take);
        showGameToast.period = 0;
        if (mThinkToastLastSmartId == showGameToast.player) {
          mThinkToastLastSmartId = -1;
          showGameToast.lastSmartId = -1;
        }

      } break;
      // Id 4 shows the "translated" text and hides it after the configured period.
      case 4: {
        mpPlayDialog = (MPPlayDialog)gameDialog;
        showGameToast = new ShowGameToastUiTask();
        showGameToast.player = mpPlayDialog.getPlayer();
        showGameToast.text = mRes.getString(R.string.durak_game_translated);
        showGameToast.period = mGameCustom.getShowToastPeriod();

      } break;
    }

    // Any other dialog id changes nothing locally, but the server still sends it on to clients.
    if (showGameToast != null)
      getActivity().runOnUiThread(showGameToast);

    // The dialog itself is serialised under method id 8 and sent with rmi() directly, not through
    // rmiOnGameThread.
    if (isMPServer()) {
      ArgsStreaming gameDialogStreaming = new ArgsStreaming(getOnlineManager(), null,
          1, 8);
      gameDialogStreaming.writeStreaming(gameDialog);
      gameDialogStreaming.rmi();
    }
  }

  @Override
  public boolean appMenuSelected(int itemId, View view) {
    boolean result;
    switch (itemId) {
      case MENU_UNIVERSAL_ID: {
        // Lock 7 is set by showTypeYourMove through onLockUi. While it holds, the tap is consumed
        // without effect.
        if (isLockUi(7)) break;
        if (hasUniversalAction && mGameManager.hasOnUiAction()) {
          // The flag is cleared before dispatch, so a second tap does nothing until
          // setActionBarItem offers an action again.
          hasUniversalAction = false;
          // A client cannot drive the game, so it asks the server to run onUiAction through
          // SCREENMENU_SELECTED_MID.
          if (isMPClient()) {
            rmiOnGameThread(new ArgsStreaming(getOnlineManager(), null,
                1, SCREENMENU_SELECTED_MID));
          } else
            mGameManager.onUiAction();
        }
      } break;
      // Unhandled ids go to the base class. The universal id always returns true, even when locked
      // or when no action is pending.
      default: return super.appMenuSelected(itemId, view);
    }

    result = true;
    return result;
  }

  @Override
  public List<ListMenuItem> getAppMenuItems() {
    List<ListMenuItem> menu = new ArrayList<>(16);

    menu.add(new ListMenuItem(1, R.string.menu_new_game, R.drawable.ic_menu_newgame_1));
    menu.add(new ListMenuItem(2, R.string.menu_restart, R.drawable.ic_menu_restart_1));
    // When online play is unsupported, a blank item keeps the fourth slot filled, so the rest of
    // the grid stays where it was.
    if (mRes.getBoolean(R.bool.support_online_game_durak))
      menu.add(new ListMenuItem(7, R.string.menu_multiplayer, R.drawable.ic_menu_multiplayer_1));
    else
      menu.add(blankMenuItem);
    menu.add(new ListMenuItem(3, R.string.menu_settings, R.drawable.ic_menu_settings_1));

    menu.add(new ListMenuItem(14, R.string.menu_credits, R.drawable.ic_menu_credits_1));
    menu.add(new ListMenuItem(16, R.string.menu_leaderboard, R.drawable.ic_menu_leaderboard_1));
    menu.add(new ListMenuItem(15, R.string.menu_achievements, R.drawable.ic_menu_achievements_1));
    menu.add(new ListMenuItem(4, R.string.menu_stats, R.drawable.ic_menu_statistics_1));

    // Game-specific items are collected separately and passed through setMenuItemsMultipleOfFour
    // before they are appended.
    List<ListMenuItem> gameItems = new ArrayList<>();
    ActivityToolsKt.getMenuGameItems(getActivity(),
        gameItems,
        null,
        mGameCustom.getGameId());
    gameItems.add(new ListMenuItem(5, R.string.menu_help, R.drawable.ic_menu_faq_book_1));
    addBetaTesterMenuItem(gameItems);
    setMenuItemsMultipleOfFour(gameItems);
    menu.addAll(gameItems);

    return menu;
  }

  @Override
  public List<ListMenuItem> getActionBarItems() {
    // Icons come from the Theme styleable attributes by index, so these items follow the current
    // theme. The TypedArray is recycled once the ids are read.
    final TypedArray t = getActivity().obtainStyledAttributes(R.styleable.Theme);
    ArrayList<ListMenuItem> items = new ArrayList<>(4);

    items.add(new ListMenuItem(12, 0, t.getResourceId(8, 0)));
    items.add(new ListMenuItem(10, 0, t.getResourceId(14, 0)).setClickAnimated(true));
    items.add(new ListMenuItem(11, 0, t.getResourceId(9, 0)).setVisible(false).setEnable(false));
    // The universal button starts hidden and disabled. setActionBarItem shows it when a step needs
    // it.
    items.add(new ListMenuItem(MENU_UNIVERSAL_ID, 0, t.getResourceId(15, 0)).setVisible(false).setEnable(false));

    t.recycle();

    return items;
  }

  @Override
  public void showStatisticScreen(int player) {
    AppCompatActivity activity = getActivity();

    // Statistics need a signed-in Games account, so without one the sign-in flow starts and no
    // dialog is shown.
    if (!GmsSignInHelper.isSignedIn(activity)) {
      GmsSignInHelper.startSignInIntent(activity);
    } else {
      super.showStatisticScreen(player);

      // Any statistics dialog already open under tag "5" is dismissed, so that only one copy
      // shows.
      FragmentManager fm = activity.getSupportFragmentManager();
      Fragment fragment = fm.findFragmentByTag(String.valueOf(5));
      if (fragment instanceof DialogFragment)
        ((DialogFragment) fragment).dismiss();

      Bundle data = new Bundle();
      // The bundle holds getStatisticSize() statistics, ordered by DurakStatisticsComparator.
      data.putBundle("statisticsList",
          getStatisticsList(new DurakStatisticsComparator(), mGameCustom.getStatisticSize()));
      StatisticDialogFrag dialog = (StatisticDialogFrag) new StatisticDialogFrag.Builder()
          .setTitle(R.string.menu_stats)
          .setIcon(R.drawable.icon_19_piediagram)
          .setData(data)
          .setPositiveButton(android.R.string.ok)
          .create();

      ActivityTools.showDialogFragment(fm, dialog, String.valueOf(5));
    }
  }

  @Override
  @NonNull
  public GameStatistics getStatistics(int statisticId) {
    // For example, statistic id 2 loads preferences named "Statistics" + game name id + "2". The
    // object is then cached, so later calls return the same instance with its snapshot listener
    // attached.
    GameStatistics statistics = mStatisticsList.get(statisticId);
    if (statistics == null) {
      statistics = new GameStatistics(getActivity(), "Statistics" + mGameCustom.getGameNameAsId() + statisticId, new DefaultValues());
      statistics.setFieldsLong(new String[] { "totalGame",
          "winning", "rating" });
      statistics.addSnapshotListener(IStore.Companion.getJsonCollectionIsUid());
      mStatisticsList.put(statisticId, statistics);
    }

    return statistics;
  }

  /**
   * The card containers get the trump suit at once, on the calling thread. Only the icon change
   * waits for the UI thread.
   */
  public void setDeclaringTrump(int trump) {
    mCContainers.setSuitTrump(trump);

    SetDeclaringTrumpUiTask setDeclaringTrumpUiTask = new SetDeclaringTrumpUiTask(trump);
    getActivity().runOnUiThread(setDeclaringTrumpUiTask);

    if (isMPServer()) {
      ArgsStreaming argsStreaming = new ArgsStreaming(getOnlineManager(), null,
          1, SET_DECLARINGTRUMP_MID);
      argsStreaming.writeByte(trump);
      rmiOnGameThread(argsStreaming);
    }
  }

  /**
   * One shared task is reused, so if two calls arrive before it runs, only the last player gets
   * the spinner. A negative player hides every spinner.
   */
  public void showThink(int player) {
    thinkUiTask.player = player;
    getActivity().runOnUiThread(thinkUiTask);

    if (isMPServer()) {
      ArgsStreaming argsStreaming = new ArgsStreaming(getOnlineManager(), null,
          0, SET_THINK_MID);
      argsStreaming.writeByte(player);
      rmiOnGameThread(argsStreaming);
    }
  }

  public void showTypeYourMove(int player, int kii, int step, boolean pass,
                               int translated, boolean doMP) {
    String text = null;
    boolean hend = false;
    boolean noMove = false;
    boolean attackVis = false;
    boolean defenseVis = false;
    GameSpace gs = mGameManager.gs;

    // Kinds 5 and 7 prompt only when the moving player is under manual control. Kind 6 marks the
    // end of a round.
    switch (kii) {
      case 5:
      case 7:
        if (mGameManager.isManualControl(player))
          text = mRes.getString(R.string.t_game_your_move);
        break;
      case 6: {
        hend = true;
        text = mRes.getString(R.string.durak_game_dialog_round_finish);
      } break;
    }

    // For example, kii 5 with a manual player, pass false and translated 0 gives attackVis false
    // and defenseVis true. With pass true it gives attackVis true and defenseVis false.
    if (!hend) {
      if (text != null) {
        attackVis = pass || translated > 0;
        defenseVis = !pass;
      } else {
        // not the local player's move: hide the universal action
        step = ACTION_BLANK_ID;
        noMove = true;
      }
    }

    mShowYoreMoveTextUiTask.text = text;

    setActionBarItem(player, step);
    onLockUi(6, 7, hend || noMove, noMove);

    // Attribute 4096 on the two move-blank cards follows the two visibility flags, so the card
    // drawing and the blank views agree.
    gs.moveBlanks[0] = Pack.setAttr(gs.moveBlanks[0], 4096, attackVis);
    gs.moveBlanks[1] = Pack.setAttr(gs.moveBlanks[1], 4096, defenseVis);

    if (mGameConfig.getBoolean("configKeyIlluminationMoves", null))
      refreshCardIllumination(true);

    mShowYoreMoveTextUiTask.attackVis = attackVis;
    mShowYoreMoveTextUiTask.defenseVis = defenseVis;

    getActivity().runOnUiThread(mShowYoreMoveTextUiTask);

    // doMP is false when this method is replayed from methodInvocation, so a received call is not
    // sent out again.
    if (doMP && isMPServer()) {
      OnlineManager onlineManager = getOnlineManager();
      ArgsStreaming argsStreaming = new ArgsStreaming(onlineManager, null,
          0, SHOW_TYPEYOURMOVE_MID);

      argsStreaming.writeByte(player);
      argsStreaming.writeByte(kii);
      argsStreaming.writeByte(step);
      argsStreaming.writeBoolean(pass);
      argsStreaming.writeByte(translated);

      // Besides the prompt arguments, the server sends the packs, trump, defender and lead result,
      // so the client's GameSpace matches before it shows the prompt.
      argsStreaming.writeIntArray(gs.packs);
      argsStreaming.writeByte(gs.suitTrump);
      argsStreaming.writeByte(gs.playerDefense);
      argsStreaming.writeByteArray(gs.leadResultAction);

      rmiOnGameThread(argsStreaming);
    }
  }

  private void setActionBarItem(int player, int action) {
    // Reset first, so that only the three known actions below can enable a universal tap.
    hasUniversalAction = false;

    ListMenuItem mi = getActionBarItem(MENU_UNIVERSAL_ID);
    // A negative player, the blank step or step 0 hides and disables the button.
    if (((player < 0) || ((action == ACTION_BLANK_ID))) || (action == 0)) {
      mi.setVisible(false);
      mi.setEnable(false);
      updateActionBarOnUiThread(MENU_UNIVERSAL_ID);
    } else {
      mi.setVisible(true);
      mi.setEnable(true);
      final TypedArray t = getActivity().obtainStyledAttributes(R.styleable.Theme);
      switch (action) {
        case ACTION_RIGHT: {
          mi.iconId = t.getResourceId(10, 0);
          hasUniversalAction = true;
        } break;
        case ACTION_UP: {
          mi.iconId = t.getResourceId(15, 0);
          hasUniversalAction = true;
        } break;
        case ACTION_DOWN: {
          mi.iconId = t.getResourceId(3, 0);
          hasUniversalAction = true;
        } break;
        // Any other step also hides the button and keeps the right-arrow icon as a placeholder.
        default: {
          mi.setVisible(false);
          mi.setEnable(false);
          mi.iconId = t.getResourceId(10, 0);
        } break;
      }
      t.recycle();
      updateActionBarOnUiThread(MENU_UNIVERSAL_ID);
    }
  }

  @Override
  public void setPlayerBar(int player, GameFields gameSpace) {
    setPlayerBar(player);
  }

  public void setPlayerBar(int player) {
    SetPlayerBarUiTaskG5 setPlayerBarUiTask = new SetPlayerBarUiTaskG5(player);
    getActivity().runOnUiThread(setPlayerBarUiTask);

    if (isMPServer()) {
      ArgsStreaming argsStreaming = new ArgsStreaming(getOnlineManager(), null,
          0, SET_PLAYERBAR_MID);
      argsStreaming.writeByte(player);
      rmiOnGameThread(argsStreaming);
    }
  }

  @Override
  public void setEnableUndoRedo(boolean undoState, boolean redoState) {
    // Redo is never enabled for this game, whatever the caller asks for. Undo passes through.
    super.setEnableUndoRedo(undoState, false);
  }

  /**
   * A new direction task is not created per call: the shared one gets new fields, so only the
   * latest values are drawn.
   */
  public void showDirectionMove(int playerBeginDrawing, int playerDefense) {
    mShowDirectionMoveUiTask.playerBeginDrawing = playerBeginDrawing;
    mShowDirectionMoveUiTask.playerDefense = playerDefense;
    getActivity().runOnUiThread(mShowDirectionMoveUiTask);

    if (isMPServer()) {
      ArgsStreaming argsStreaming = new ArgsStreaming(getOnlineManager(), null,
          0, SHOW_DIRECTIONMOVE_MID);
      argsStreaming.writeByte(playerBeginDrawing);
      argsStreaming.writeByte(playerDefense);
      rmiOnGameThread(argsStreaming);
    }
  }

  public void gameOver(final int player) {
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The game-over label is shown on the UI thread. The dialog below is shown from the
        // calling thread through the fragment manager.
        getGameMainView().findViewById(R.id.gameArenaGameOverText).setVisibility(View.VISIBLE);
      }
    });

    // The game is saved and achievements pushed before the dialog appears.
    saveGame();
    pushAccomplishments();

    Bundle data = new Bundle();
    data.putBundle("statisticsList",
        getStatisticsList(new DurakStatisticsComparator(), mGameConfig.getPlayersSize()));
    data.putInt("player", player);
    GameOverDialogFrag.Builder builder = new GameOverDialogFrag.Builder();
    builder.setData(data);

    // A client gets only an OK button (dialog id 104). The server or a local game gets exit and
    // continue (dialog id 2), handled by the base onClick.
    if (isMPClient()) {
      builder.setCancelable(true).setPositiveButton(R.string.dialog_ok).setId(104);
    } else {
      builder.setCancelable(true).
          setNeutralButton(R.string.dialog_exit).
          setPositiveButton(R.string.dialog_continue).
          setId(2);
    }

    // The server tells clients before building its own dialog, so they show their game-over screen
    // as well.
    if (isMPServer()) {
      ArgsStreaming argsStreaming = new ArgsStreaming(getOnlineManager(), null,
          1, GAMEOVER_MID);
      argsStreaming.writeByte(player);
      rmiOnGameThread(argsStreaming);
    }

    GameOverDialogFrag gameOverDialog = builder.create();
    ActivityTools.showDialogFragment(getActivity().getSupportFragmentManager(), gameOverDialog, "dialogExit");
  }

  public void setDeckCount(final int count) {
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        View mainView = getGameMainView();
        View contDeck = mainView.findViewById(R.id.deckCountCont);
        TextView textDeck = (TextView)mainView.findViewById(R.id.deckCountText);

        // For example, count 5 shows "5". A count of 1 or 0 hides the deck counter.
        if (count > 1) {
          textDeck.setText(String.valueOf(count));
          contDeck.setVisibility(View.VISIBLE);

        } else
          contDeck.setVisibility(View.GONE);
      }
    });

    if (isMPServer()) {
      ArgsStreaming argsStreaming = new ArgsStreaming(getOnlineManager(), null,
          1, SET_DECKCOUNT_MID);
      argsStreaming.writeByte(count);
      rmiOnGameThread(argsStreaming);
    }
  }

  @Override
  public void methodInvocation(String adress, int methodId, ArgsInputStream input, ArgsOutputStream output) throws IOException {
    // The base class handles its own method ids first. The switch below then covers this game's
    // ids, and unknown ids fall through silently.
    super.methodInvocation(adress, methodId, input, output);

    switch (methodId) {
      // Method id 1 is the card-container refresh sent by fillCardCont. The reads follow its write
      // order: packs, move blanks, trump, player count, translated flag. mpNotify is false so
      // nothing is re-sent.
      case 1:
        // Each case catches every Throwable, logs it and rethrows an IOException, so a bad message
        // or a UI failure reaches the caller as an I/O failure.
        try {
          int[] packs = input.readIntArray();
          validateRemotePacks(packs);
          fillCardCont(packs, input.readIntArray(),
              input.readByte(), input.readByte(), input.readBoolean(), null, false);
          setEnableUndoRedo(false, false);
        } catch (Throwable ex) {
          Log.e(TAG, "MethodInvocation error", ex);
          throw new IOException();
        }
        break;
      case SHOW_TYPEYOURMOVE_MID: {
        try {
          // The received values are stored in GameSpace before showTypeYourMove runs, because that
          // method reads gs.moveBlanks and gs directly.
          GameSpace gs = mGameManager.gs;
          gs.playerMove = input.readByte();
          byte kii = input.readByte();
          byte step = input.readByte();
          boolean pass = input.readBoolean();
          gs.maxTranslatedCards = input.readByte();

          gs.packs = input.readIntArray();
          // The received packs are read and passed to validateRemotePacks before the rest of the
          // prompt state is read.
          validateRemotePacks(gs.packs);
          gs.suitTrump = input.readByte();
          gs.playerDefense = input.readByte();
          gs.leadResultAction = input.readByteArray();

          // Moves the local manager to the same phase the server announced.
          mGameManager.setMpFaze(kii);
          showTypeYourMove(gs.playerMove, kii, step, pass, gs.maxTranslatedCards, false);

        } catch (Throwable ex) {
          Log.e(TAG, "MethodInvocation error", ex);
          throw new IOException();
        }
      } break;
      case SET_THINK_MID:
        try {
          showThink(input.readByte());
        } catch (Throwable ex) {
          Log.e(TAG, "MethodInvocation error", ex);
          throw new IOException();
        }
        break;
      case SHOW_DIRECTIONMOVE_MID:
        try {
          showDirectionMove(input.readByte(), input.readByte());
        } catch (Throwable ex) {
          Log.e(TAG, "MethodInvocation error", ex);
          throw new IOException();
        }
        break;
      case SET_PLAYERBAR_MID:
        try {
          setPlayerBar(input.readByte());
        } catch (Throwable ex) {
          Log.e(TAG, "MethodInvocation error", ex);
          throw new IOException();
        }
        break;
      case SET_DECLARINGTRUMP_MID:
        try {
          setDeclaringTrump(input.readByte());
        } catch (Throwable ex) {
          Log.e(TAG, "MethodInvocation error", ex);
          throw new IOException();
        }
        break;
      case GAMEOVER_MID:
        try {
          gameOver(input.readByte());
        } catch (Throwable ex) {
          Log.e(TAG, "MethodInvocation error", ex);
          throw new IOException();
        }
        break;
      case SET_DECKCOUNT_MID:
        try {
          setDeckCount(input.readByte());
        } catch (Throwable ex) {
          Log.e(TAG, "MethodInvocation error", ex);
          throw new IOException();
        }
        break;
      // Runs on the server when a client taps the universal button. The check guards against the
      // action having passed already.
      case SCREENMENU_SELECTED_MID:
        try {
          if (mGameManager.hasOnUiAction()) {
            mGameManager.onUiAction();
          }
        } catch (Throwable ex) {
          Log.e(TAG, "MethodInvocation error", ex);
          throw new IOException();
        }
        break;
      default: break;
    }
  }

  @Override
  public void onCreate(@NonNull AppCompatActivity activity, Bundle savedInstanceState) {
    super.onCreate(activity, savedInstanceState);

    mPager = (GameViewPager)activity.findViewById(R.id.pager);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Re-read on resume, so a change to the highlighting setting takes effect when the user
    // returns from settings.
    boolean illuminationMoves = mGameConfig.getBoolean("configKeyIlluminationMoves", null);
    mCContainers.setIlluminationMoves(illuminationMoves);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // The layout of the players across the table is rebuilt for the new orientation.
    mCContainers.setNorthTablePlayersLayout(newConfig);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK: {
        // Back on page 0 goes to page 1 and is consumed. On page 1 with the menu closed it asks
        // exit(), and a false result consumes the key. All other cases go to the base class.
        if ((mPager.getCurrentItem() == 0)) {
          mPager.setCurrentItem(1);
          return true;

        } else if (! isOpenMenu() && ((mPager.getCurrentItem() == 1))) {
          if (! exit()) return true;
        }
      } break;
    }

    return super.onKeyUp(keyCode, event);
  }

  @Override
  public void setBackground(Drawable bg, Drawable tableCloth) {
    super.setBackground(bg, tableCloth);

    // Besides the base background handling, main view 0 also gets the background, when it exists.
    ViewGroup tableView = getMainView(0);
    if (tableView != null) tableView.setBackgroundDrawable(bg);
  }

  @Override
  public IMessageFactory getMessageFactory() {
    // Created on first use and reused afterwards.
    if (mMessageFactory == null)
      mMessageFactory = new MessageFactory(getActivity(), mGameConfig);
    return mMessageFactory;
  }

  @Override
  public void onClick(DialogInterface dialog, int which, int id, Bundle data) {
    switch (id) {
      // Dialog 4 is the reset confirmation. On OK every statistic id is reset, and the open
      // statistics dialog under tag "5" is closed so it does not show the old numbers.
      case 4: {
        if (which == DialogInterface.BUTTON_POSITIVE) {
          for (int player = 0; player < mGameCustom.getStatisticSize(); player++) {
            GameStatistics statistics = getStatistics(player);
            statistics.reset();
          }
          FragmentManager fm = getActivity().getSupportFragmentManager();
          Fragment fragment = fm.findFragmentByTag(String.valueOf(5));
          if (fragment instanceof DialogFragment)
            ((DialogFragment)fragment).dismiss();
        }
      } break;
      default: super.onClick(dialog, which, id, data); break;
    }
  }

  @Override
  public void onPermitGameManager() {
    // The menu and the player bars are built directly on the calling thread, before the base class
    // continues.
    menuManager.onCreate();
    initViews(false);

    super.onPermitGameManager();
  }

  @Override
  public void fillCardCont(GameFields fields, Runnable taskDrawingCompleted) {
    // The GameFields overload always notifies clients.
    fillCardCont(fields, taskDrawingCompleted, true);
  }

  public void fillCardCont(GameFields fields, Runnable taskDrawingCompleted,
                           boolean mpNotify) {
    GameSpace gameSpace = (GameSpace)fields;
    // Flag 4 of the game space is sent as the translated state.
    fillCardCont(gameSpace.packs, gameSpace.moveBlanks, gameSpace.suitTrump,
        mGameManager.getPlayersSize(), gameSpace.flags.get(4),
        taskDrawingCompleted, mpNotify);
  }

  public void fillCardCont(int[] packs, int[] moveBlanks, int suitTrump,
                           int playersSize, boolean isTranslated,
                           Runnable taskDrawingCompleted, boolean mpNotify) {
    // The container is set up on the calling thread, then posted itself as the UI Runnable that
    // draws the cards and then runs the completion task.
    mCContainers.setGameSpace(packs, moveBlanks, suitTrump,
        mGameManager.getManualPlayer(), playersSize, isTranslated);
    mCContainers.setDrawCompletedAction(taskDrawingCompleted);
    getActivity().runOnUiThread(mCContainers);

    // The fields are written in the order that methodInvocation case 1 reads them.
    if (mpNotify && isMPServer()) {
      OnlineManager onlineManager = getOnlineManager();
      ArgsStreaming argsStream = new ArgsStreaming(onlineManager, null,
          0, 1);

      argsStream.writeIntArray(packs);
      argsStream.writeIntArray(moveBlanks);
      argsStream.writeByte(suitTrump);
      argsStream.writeByte(playersSize);
      argsStream.writeBoolean(isTranslated);

      rmiOnGameThread(argsStream);
    }
  }

  @Override
  public CContainers getCardContainers() {
    return mCContainers;
  }

  /**
   * Works through the PackList that PacksFactory builds from the array. For each player column,
   * attribute 8192 is set on each card slot that is not -1 when the column is this device's manual
   * player, and cleared otherwise.
   */
  private void validateRemotePacks(int[] packs) {
    int playersSize = mGameManager.getPlayersSize();
    PackList packList = PacksFactory.getPlayerList(packs);

    for (int p = 0; p < playersSize; p++) {
      packList.setColumn(p);
      boolean isManual = (p == mGameManager.getManualPlayer());
      for (int i = 0; i < packList.size(); i++) {
        int pack = packList.get(i);
        if (pack != -1)
          packList.set(i, Pack.setAttr(pack, 8192, isManual));
      }
    }
  }

  /**
   * Hides every spinner first, so at most one progress view is visible after it runs.
   */
  private final class ThinkUiTask implements Runnable {
    int player;

    @Override
    public void run() {
      for (PlayerBarView playerBar : mPlayersBars.values())
        if (playerBar.progressView != null) playerBar.progressView.setVisibility(View.GONE);

      if (player < 0) return; // HIDE

      // The absolute player index becomes the bar key. If no bar or spinner exists for that key,
      // nothing is shown.
      int p = Util.convertRelatively(player, mGameManager.getManualPlayer(), mGameManager.getPlayersSize());
      PlayerBarView playerBar = mPlayersBars.get(p);
      if ((playerBar != null) && (playerBar.progressView != null))
        playerBar.progressView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Suits 0 to 3 map to clubs, diamonds, hearts and spades. Any other value hides the trump icon.
   */
  private final class SetDeclaringTrumpUiTask implements Runnable {
    int suitTrump;

    public SetDeclaringTrumpUiTask(int suitTrump) {
      this.suitTrump = suitTrump;
    }

    @Override
    public void run() {
      ImageView suitTrumpView = (ImageView)getGameMainView().findViewById(R.id.trampSuit);
      suitTrumpView.setVisibility(View.VISIBLE);
      switch (suitTrump) {
        case 0: suitTrumpView.setImageResource(R.drawable.clubs); break;
        case 1: suitTrumpView.setImageResource(R.drawable.diamonds); break;
        case 2: suitTrumpView.setImageResource(R.drawable.hearts); break;
        case 3: suitTrumpView.setImageResource(R.drawable.spades); break;
        default: suitTrumpView.setVisibility(View.GONE); break;
      }
    }
  }

  /**
   * Rebuilds mPlayersBars from scratch for the current player count. The table layout must contain
   * a "tablePlayer_N" tagged container for each index, and ids named "tostContPlayer_N" and
   * "tostTextPlayer_N".
   */
  private final class InitViewsUiTask implements Runnable {

    @Override
    public void run() {
      View mainView = getGameMainView();

      Context context = getActivity();
      Resources resources = context.getResources();
      String packageName = context.getPackageName();

      mPlayersBars.clear();

      int players = mGameManager.getPlayersSize();
      for (int player = 0; player < players; player++) {
        DurakPlayerBar playerBar = new DurakPlayerBar();

        // A missing container for an index makes the calls below throw, because barCont is used
        // without a null check.
        ViewGroup barCont = (ViewGroup) mainView.findViewWithTag("tablePlayer_" + player);
        playerBar.barContView = barCont;
        playerBar.nameView1 = (TextView) barCont.findViewById(R.id.namePlayer);
        playerBar.directionView = (ImageView) barCont.findViewById(R.id.directionPlayer);
        playerBar.avatarView = (ImageView) barCont.findViewById(R.id.photoPlayer);
        playerBar.progressView = barCont.findViewById(R.id.progressBarPlayer);

        int contPlayerId = resources.getIdentifier("tostContPlayer_" + player, "id", packageName);
        playerBar.toastTextView = (TextView) mainView.findViewById(resources.getIdentifier("tostTextPlayer_" + player, "id", packageName));
        playerBar.toastContView = (ViewGroup) mainView.findViewById(contPlayerId);

        mPlayersBars.put(player, playerBar);

        // The listener captures the loop index. It passes that index through
        // Util.convertRelatively twice and opens the profile settings for the result.
        final int finalPlayer = player;
        OnAgainClickListener onAgainClickListener = new OnAgainClickListener() {
          @Override
          public void onAgainClick(View v) {
            int playersSize = mGameManager.getPlayersSize();
            int manualPlayer = mGameManager.getManualPlayer();
            int p = Util.convertRelatively(Util.convertRelatively(finalPlayer, manualPlayer, playersSize), manualPlayer, playersSize);
            showSettingProfile(p);
          }
        };
        if (playerBar.avatarView != null)
          playerBar.avatarView.setOnClickListener(onAgainClickListener);
        barCont.setOnClickListener(onAgainClickListener);
      }

      // The TextSwitcher animates prompt changes by sliding the new text up and the old text down.
      // ShowYoreMoveTextUiTask gets a reference to it here.
      TextSwitcher yourMoveView = (TextSwitcher)mainView.findViewById(R.id.text_your_move);
      mShowYoreMoveTextUiTask.setYourMoveView(yourMoveView);
      yourMoveView.setFactory(new YoreMoveUiTask.TextViewFactory(context));
      Animation animIn = AnimationUtils.loadAnimation(context, R.anim.slide_up);
      Animation animOut = AnimationUtils.loadAnimation(context, R.anim.slide_down);
      yourMoveView.setInAnimation(animIn);
      yourMoveView.setOutAnimation(animOut);
    }
  }

  /**
   * A toast's countdown timer is kept in the tag of its container view. A later toast cancels the
   * pending timer first, so an old timer cannot hide a newer message.
   */
  private final class ShowGameToastUiTask implements Runnable {
    int player;
    int period;
    int lastSmartId;
    String text;

    ShowGameToastUiTask() {
      player = -1;
      period = 0;
      lastSmartId = -1;
    }

    @Override
    public void run() {
      // A player of -1, or one with no bar, hides every bar's toast after 200 ms instead of
      // showing one.
      if ((player == -1) || (! mPlayersBars.containsKey(player))) {
        for (DurakPlayerBar playerBar : mPlayersBars.values()) {
          CountDownTimer timer = (CountDownTimer) playerBar.toastContView.getTag();
          if (timer != null) timer.cancel();
          startCountDownTimer(playerBar, 200);
        }

      } else {
        int p = Util.convertRelatively(player, mGameManager.getManualPlayer(), mGameManager.getPlayersSize());
        DurakPlayerBar playerBar = mPlayersBars.get(p);

        CountDownTimer timer = (CountDownTimer) playerBar.toastContView.getTag();
        if (timer != null) timer.cancel();

        // When a different earlier player is named, that player's toast is hidden at once.
        if ((lastSmartId != -1) && (lastSmartId != player) && (mPlayersBars.containsKey(lastSmartId))) {
          DurakPlayerBar lastPlayerBar = mPlayersBars.get(lastSmartId);
          lastPlayerBar.toastContView.setVisibility(View.GONE);
          lastPlayerBar.toastContView.setTag(null);
        }

        // The manual player never sees a toast on their own bar. It is hidden and its timer
        // reference is dropped.
        if (player == mGameManager.getManualPlayer()) {
          playerBar.toastContView.setVisibility(View.GONE);
          playerBar.toastContView.setTag(null);

        } else {
          playerBar.toastContView.setVisibility(View.VISIBLE);
          playerBar.toastTextView.setVisibility(View.VISIBLE);
          playerBar.toastTextView.setText(text);
          // Period 0 leaves the toast up with no timer.
          if (period == 0) return;
          startCountDownTimer(playerBar, period);
        }
      }
    }

    private void startCountDownTimer(final DurakPlayerBar playerBar, final long time) {
      // The tick interval is half the duration and onTick does nothing. Only onFinish matters: it
      // hides the container and clears the timer tag.
      CountDownTimer timer = new CountDownTimer(time, time / 2) {
        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
          playerBar.toastContView.setVisibility(View.GONE);
          playerBar.toastContView.setTag(null);
        }
      }.start();
      playerBar.toastContView.setTag(timer);
    }
  }

  private final class SetPlayerBarUiTaskG5 implements Runnable {
    int setPlayer = -1;

    private SetPlayerBarUiTaskG5(int player) {
      setPlayer = player;
    }

    @Override
    public void run() {
      AppCompatActivity activity = getActivity();

      // A negative player refreshes every bar, for example after profiles change.
      if (setPlayer < 0) {
        int players = mGameManager.getPlayersSize();
        for (int player = 0; player < players; player++) setBar(activity, player);
      } else
        setBar(activity, setPlayer);
    }

    void setBar(Context context, int player) {
      int p = Util.convertRelatively(player, mGameManager.getManualPlayer(), mGameManager.getPlayersSize());
      DurakPlayerBar playerBar = mPlayersBars.get(p);
      ProfileManager.Profile profile = getProfile(player);

      playerBar.nameView1.setText(profile.fields.get("first_name"));

      ImageView photoPlayer = playerBar.avatarView;
      if (photoPlayer != null) {
        String pictureName = profile.fields.get("picture_normal_id");

        if (! Utilites.isEmptyOrNull(pictureName)) {
          // The avatar's tag caches the picture name. The same name skips a second resource
          // lookup, and a name with no drawable only logs a warning.
          if (! pictureName.equals(photoPlayer.getTag())) {
            photoPlayer.setTag(pictureName);
            photoPlayer.setVisibility(View.VISIBLE);
            int photoId = mRes.getIdentifier(pictureName, "drawable", context.getPackageName());
            if (photoId > 0) photoPlayer.setImageResource(photoId);
            else Log.w(TAG, "No such resource drawable was found. " + pictureName);
          }
        } else {
          // With no picture name the avatar is hidden, and the tag is updated so a later name
          // triggers a reload.
          photoPlayer.setVisibility(View.GONE);
          photoPlayer.setTag(pictureName);
        }
      }
    }
  }

  private final class ShowYoreMoveTextUiTask extends YoreMoveUiTask {
    boolean attackVis = false;
    boolean defenseVis = false;

    /**
     * After the base task shows the prompt text, the blank slots of card layouts (0,1) and (1,1)
     * follow attackVis and defenseVis. INVISIBLE keeps their space in the layout.
     */
    @Override
    public void run() {
      super.run();

      OverlapLayout cl = mCContainers.getCardLayouts(0, 1);
      if (cl != null)
        cl.getBlankView().setVisibility(attackVis ? View.VISIBLE : View.INVISIBLE);

      cl = mCContainers.getCardLayouts(1, 1);
      if (cl != null)
        cl.getBlankView().setVisibility(defenseVis ? View.VISIBLE : View.INVISIBLE);
    }
  }

  private final class ShowDirectionMoveUiTask implements Runnable {

    int playerBeginDrawing;
    int playerDefense;

    @Override
    public void run() {
      // If the player count no longer matches the bars, they are rebuilt synchronously first. This
      // thread is already the UI thread.
      if (getGamePlayMechanics().getPlayersSize() != mPlayersBars.size())
        initViews(false);

      final int players = mGameManager.getPlayersSize();
      for (int player = 0; player < players; player++) {
        int p = Util.convertRelatively(player, mGameManager.getManualPlayer(), players);
        DurakPlayerBar playerBar = mPlayersBars.get(p);
        // The player who starts gets a green arrow and the defender a red one. The arrows point in
        // opposite directions for manual and other players. If one player is both, the green arrow
        // wins, and everyone else's arrow is hidden.
        if (playerBeginDrawing == player) {
          playerBar.directionView.setVisibility(View.VISIBLE);
          playerBar.directionView.setImageResource(
              mGameManager.isManualControl(player) ? R.drawable.nav_up_green_small : R.drawable.nav_down_green_small);
        } else if (playerDefense == player) {
          playerBar.directionView.setVisibility(View.VISIBLE);
          playerBar.directionView.setImageResource(
              mGameManager.isManualControl(player) ? R.drawable.nav_down_red_small : R.drawable.nav_up_red_small);
        } else
          playerBar.directionView.setVisibility(View.GONE);
      }
    }
  }
}

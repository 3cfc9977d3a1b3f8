/*
 * Runs the play screen of a three-seat trick-taking card game with bidding, trump declarations,
 * discards and a running score sheet, and mirrors that screen across a multiplayer session. Game
 * logic in TPlayMechanics calls the public show and set methods here. Each of them fills a
 * Runnable UI task and posts it with runOnUiThread. When this device is the multiplayer server, it
 * also writes the same arguments into an ArgsStreaming under a method code. On a client,
 * methodInvocation reads those arguments back in the same order and replays the same method. The
 * view pager has three pages: 0 for chat, 1 for the game table and 2 for the score sheet.
 * InitViewsUiTask must have run before any task that touches the player bars, the dialog
 * containers or mTextInfo1.
 */
package ru.belnotra.atlas.android.activities.thousand;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.ActivityTools;
import ru.belnotra.atlas.android.activities.ContentActivity;
import ru.belnotra.atlas.android.activities.GameOverDialogFrag;
import ru.belnotra.atlas.android.activities.MpActivityController;
import ru.belnotra.atlas.android.activities.OnAgainClickListener;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.configuration.defaults.DefaultValues;
import ru.belnotra.atlas.android.configuration.defaults.ThousandDefaultPreferences;
import ru.belnotra.atlas.android.controller.ActivityToolsKt;
import ru.belnotra.atlas.android.controller.AlertDialogFragmentCompat;
import ru.belnotra.atlas.android.controller.Controller;
import ru.belnotra.atlas.android.controller.OnlineManager;
import ru.belnotra.atlas.android.controller.YoreMoveUiTask;
import ru.belnotra.atlas.android.customization.ThousandCustom;
import ru.belnotra.atlas.android.firebase.firestore.IStore;
import ru.belnotra.atlas.android.game.GameDialog;
import ru.belnotra.atlas.android.game.GameFields;
import ru.belnotra.atlas.android.game.IMessageFactory;
import ru.belnotra.atlas.android.game.LastTrick;
import ru.belnotra.atlas.android.game.MPPlayArgsDialog;
import ru.belnotra.atlas.android.game.MPPlayDialog;
import ru.belnotra.atlas.android.game.PlayDialog;
import ru.belnotra.atlas.android.game.Trick;
import ru.belnotra.atlas.android.game.thousand.ScoreSheet;
import ru.belnotra.atlas.android.game.thousand.TContractConfiguration;
import ru.belnotra.atlas.android.game.thousand.TGameDialog;
import ru.belnotra.atlas.android.game.thousand.TPlayMechanics;
import ru.belnotra.atlas.android.game.thousand.environment.Contract;
import ru.belnotra.atlas.android.game.thousand.environment.GameSpace;
import ru.belnotra.atlas.android.game.thousand.environment.PacksFactory;
import ru.belnotra.atlas.android.game.thousand.hints.GameHint;
import ru.belnotra.atlas.android.game.thousand.search.Tools;
import ru.belnotra.atlas.android.gms.GmsSignInHelper;
import ru.belnotra.atlas.android.migration.ConfigurationMigration;
import ru.belnotra.atlas.android.preference.RemotePreferences;
import ru.belnotra.atlas.android.socialnetwork.ProfileManager;
import ru.belnotra.atlas.android.statistics.GameStatistics;
import ru.belnotra.atlas.android.statistics.StatisticsComparator;
import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;
import ru.belnotra.atlas.android.util.ArgsStreaming;
import ru.belnotra.atlas.android.util.TextTools;
import ru.belnotra.atlas.android.util.Utilites;
import ru.belnotra.atlas.android.widget.CContainers;
import ru.belnotra.atlas.android.widget.GameViewPager;
import ru.belnotra.atlas.android.widget.LayoutTools;
import ru.belnotra.atlas.android.widget.ListMenuItem;
import ru.belnotra.atlas.android.widget.OverlapXYLayout;
import ru.belnotra.atlas.android.widget.ThousandPlayerBar;
import ru.belnotra.atlas.android.widget.animation.FlyAction;
import ru.belnotra.atlas.android.widget.animation.RelocateData;
import ru.belnotra.atlas.android.widget.animation.RelocateItem;

/**
 * The constructor is private, so instances come only from getInstance, which caches one controller
 * per Controller. Most UI tasks are inner classes that read this controller's fields when they run
 * on the UI thread, not when they are posted.
 */
public class ThousandController extends MpActivityController {

    private static final String TAG = "ThousandController";

    /**
     * Minimum age, in milliseconds, of a game dialog before its buttons accept a click. Each
     * dialog stores System.currentTimeMillis() as the tag of mGameDialogCont when it appears, and
     * the click listeners compare against that tag. A tap landing 150 ms after a dialog appears is
     * dropped; one at 250 ms is accepted.
     */
    private static final int TIME_BEFORE_CLICK = 200; // ms

    // MultiPlayer
    private static final int SHOW_TYPEYOURMOVE_MID = 1000;
    /**
     * Remote method codes are chained upward from SHOW_TYPEYOURMOVE_MID = 1000: this one is 1001,
     * then 1002, 1003, 1004, 1005 and 1006 for the score sheet. The server writes the code into
     * each ArgsStreaming, and methodInvocation switches on it.
     */
    private static final int SHOW_PLAYERTENDERVALUE_MID = SHOW_TYPEYOURMOVE_MID + 1;
    private static final int SHOW_GAMEDIALOG_MID = SHOW_PLAYERTENDERVALUE_MID + 1;
    private static final int SET_PLAYERBAR_MID = SHOW_GAMEDIALOG_MID + 1;
    private static final int SHOW_DECLARINGTRUMP_MID = SET_PLAYERBAR_MID + 1;
    private static final int GAMEOVER_MID = SHOW_DECLARINGTRUMP_MID + 1;
    private static final int FILL_SCORESHEET_MID = GAMEOVER_MID + 1;
    /**
     * This second run starts at a fixed 1009, and the next three follow as 1010, 1011 and 1012.
     * Codes 1 and 11 also appear as bare literals, for card containers and card relocation, so new
     * codes must avoid every one of these values.
     */
    private static final int CLICK_GAMEDIALOG_MID = 1009;
    private static final int SET_SCREENMENUBUTTON_MID = CLICK_GAMEDIALOG_MID + 1;
    private static final int ACTION_BAR_SELECTED_MID = SET_SCREENMENUBUTTON_MID + 1;
    private static final int SET_AGREEMENT_MID = ACTION_BAR_SELECTED_MID + 1;

    // Menu
    public static final int ACTION_DISTRIBUTION_ID = 1;
    /**
     * ACTION_DISTRIBUTION_ID and ACTION_BLANK_ID are the stateItem values taken by
     * setActionBarItem. A state of 0 is treated like ACTION_BLANK_ID and hides the button.
     */
    public static final int ACTION_BLANK_ID = 2;
    /**
     * Action bar ids start at 2000, so they stay clear of the app menu ids (1, 3, 4, 5, 7, 14 to
     * 17) that appMenuSelected passes on to the superclass.
     */
    private static final int MENU_DISTRIBUTION_ID = 2000;
    private static final int MENU_ACTION_LIST_ID = MENU_DISTRIBUTION_ID + 1;
    private static final int MENU_HINT_ID = MENU_ACTION_LIST_ID + 1;

    /**
     * Keyed by on-screen seat, not by player index. InitViewsUiTask stores seat i from the view
     * tagged "tablePlayer_i". Most readers map a player index to a seat first with
     * Tools.convertRelatively(player, manualPlayer).
     */
    private final SparseArray<ThousandPlayerBar> mPlayersBars = new SparseArray<>(3);
    /**
     * The tag of this container holds the blinking CountDownTimer from showTapDialog. A null tag
     * means no tap is pending, and onSingleTap relies on that.
     */
    private ViewGroup mTapDialogCont;
    /**
     * Hosts one inflated game dialog at a time. Every show path calls removeAllViews before adding
     * its layout, and sets a Long timestamp tag that is read against TIME_BEFORE_CLICK.
     */
    private ViewGroup mGameDialogCont;
    /**
     * Set by onShowPress only when it hides a visible dialog, so that onUp restores exactly the
     * dialog it hid and nothing else.
     */
    private boolean mGameDialogHidden;
    /**
     * Stays null until InitViewsUiTask runs. SetPlayerBarUiTask and ShowPlayerTenderValueUiTask
     * stop early while it is null.
     */
    private TextView mTextInfo1;

    private final GameConfig_v3 mGameConfig;
    private final ThousandCustom mGameCustom;
    private GameViewPager mPager;
    private MessageFactory mMessageFactory;

    /**
     * Filled lazily by getStatistics, one entry per statistics slot. onSignInSucceeded forces
     * every slot in before migrating.
     */
    private SparseArray<GameStatistics> mStatisticsList;
    private TContractConfiguration mTContractConfiguration;
    private ThousandCContainers mCardContainers;
    private TPlayMechanics mGameManager;

    /**
     * Each of these task objects is created once and reused. Every call overwrites its fields
     * before posting it, so two posts made before the first one runs both display the later
     * values.
     */
    private final ShowYoreMoveTextUiTask mShowYoreMoveTextUiTask = new ShowYoreMoveTextUiTask();
    private GameHintAsyncTask mGameHintAsyncTask;
    private final FillScoreSheetUiTask mFillScoresheetUiTask = new FillScoreSheetUiTask();
    /**
     * Maps a trump suit code to its icon. InitViewsUiTask fills keys -1, 0, 1, 2 and 3, where -1
     * is the ace image.
     */
    private final SparseIntArray mTrumpImages = new SparseIntArray(5);
    /**
     * These two maps take a score-sheet flag index to the icon for the first and second attribute
     * slot. setAttrImageView picks the first flag that is set, in ascending key order.
     */
    private final SparseIntArray mAttr1Images = new SparseIntArray();
    private final SparseIntArray mAttr2Images = new SparseIntArray();
    private final InitViewsUiTask mInitViewsUiTask = new InitViewsUiTask();

    private PlayerProgressUiTask playerProgressUiTask = new PlayerProgressUiTask();

    /**
     * super must run first, because getGameConfig and getGameCustom only return the config and
     * custom objects built in that super call.
     */
    private ThousandController(@NonNull Controller controller, @NonNull AppCompatActivity activity) {
        super(controller,
                new GameConfig_v3(activity, "PreferencesThousand", new ThousandDefaultPreferences()),
                new ThousandCustom(activity), activity);
        setMultiPlayer(true);
        mGameConfig = getGameConfig();
        mGameCustom = (ThousandCustom) getGameCustom();

        // Sized to the number of statistics slots, but the entries are created only on demand.
        mStatisticsList = new SparseArray<>(mGameCustom.getStatisticSize());
        mTContractConfiguration = new TContractConfiguration(activity);
        mCardContainers = new ThousandCContainers(this);
        // Restores the saved game space, so the mechanics resume the stored position rather than a
        // fresh deal.
        GameSpace gs = (GameSpace) mGameConfig.loadGameSpace();
        mGameManager = new TPlayMechanics(this, gs);
        setGameManager(mGameManager);
        // When no player profiles are stored, three defaults are seeded. keys and values are
        // parallel arrays: values[k] holds one entry per seat for keys[k]. Seat 0 gets an empty
        // picture id, and seats 1 and 2 get contact pictures 25 and 26. Ids are "0", "1" and "2".
        if (isNullOrEmptyProfiles()) {
            String[] firstNames = mRes.getStringArray(R.array.thousand_name_smart);
            String[] iconIds = {"", "ic_contact_picture_25", "ic_contact_picture_26"};
            String[] ids = {String.valueOf(0), String.valueOf(1), String.valueOf(2)};
            String[] keys = {"first_name", "picture_normal_id", "id"};
            Object[] values = {firstNames, iconIds, ids};
            setDefaultProfiles(keys, values);
        }
    }

    /**
     * On sign-in, while the "keyStatisticMigrationV2" flag is false, every statistics slot is
     * loaded first. The migration receives mStatisticsList, which otherwise holds only the slots
     * read so far.
     */
    @Override
    public void onSignInSucceeded() {
        super.onSignInSucceeded();
        if (!mGameConfig.getBoolean("keyStatisticMigrationV2", null)) {
            for (int i = 0; i < mGameCustom.getStatisticSize(); i++) {
                getStatistics(i);
            }
            ConfigurationMigration.Companion.migrationRate(getActivity(), mGameCustom.getGameId(), mGameConfig, mStatisticsList);
        }
    }

    /**
     * Looks up activity controller slot 1. If nothing is there, it builds a new controller and
     * registers it under the game id reported by ThousandCustom. Later calls return the cached
     * instance, even when a different activity is passed in.
     */
    public static ThousandController getInstance(@NonNull Controller controller, @NonNull AppCompatActivity activity) {
        ThousandController gc = (ThousandController) controller.getActivityController(1);
        if (gc == null) {
            gc = new ThousandController(controller, activity);
            controller.putActivityController(gc.getGameCustom().getGameId(), gc);
        }
        return gc;
    }

    @Override
    public CContainers getCardContainers() {
        return mCardContainers;
    }

    /**
     * Callers that pass a GameFields always mirror the deal to clients, because this overload
     * passes sendToServer = true.
     */
    @Override
    public void fillCardCont(GameFields gf, Runnable r) {
        fillCardCont(gf, r, true);
    }

    /**
     * Derives which player's cards are currently hidden from the per-player flags. Flag 4 of the
     * game space is passed as the auction switch for the card containers.
     */
    public void fillCardCont(GameFields gf, Runnable r, boolean sendToServer) {
        GameSpace gs = (GameSpace) gf;
        int playerFlags = Tools.getPlayerHiddenCards(gs.playerFlags);
        fillCardCont(gs.packs, gs.moveBlanks, gs.tricks, gs.rowMove, gs.flags.get(4), r, sendToServer, playerFlags);
    }

    /**
     * The containers get the new state and are then run as a Runnable on the UI thread, with r
     * called when drawing finishes. Only packs, moveBlanks, rowMove and the hidden-cards player go
     * to clients, under code 1. Tricks and the auction switch are not sent, and the client replays
     * with null and false. rowMove and playerFlags travel as single bytes.
     */
    public void fillCardCont(int[] packs, int[] moveBlanks, Trick[] tricks, int rowMove, boolean auction, Runnable r, boolean sendToServer, int playerFlags) {
        mCardContainers.setGameSpace(packs, moveBlanks, tricks, rowMove, mGameManager.getManualPlayer(), auction);
        mCardContainers.setDrawCompletedAction(r);
        getActivity().runOnUiThread(mCardContainers);
        // sendToServer is false when this call is itself the replay of a received code 1, so a
        // client never echoes the deal back.
        if (sendToServer && isMPServer()) {
            OnlineManager oln = getOnlineManager();
            ArgsStreaming as = new ArgsStreaming(oln, null, 0, 1);
            as.writeIntArray(packs);
            as.writeIntArray(moveBlanks);
            as.writeByte(rowMove);
            as.writeByte(playerFlags);
            rmiOnGameThread(as);
        }
    }

    @Override
    public void onCreate(@NonNull AppCompatActivity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        mPager = (GameViewPager) activity.findViewById(R.id.pager);
        setPagingGameScreen(getGameConfig().isPagingGameScreen());
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelGameHint();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mPager.getCurrentItem() == 2 || mPager.getCurrentItem() == 0) {
                    mPager.setCurrentItem(1);
                    return true;
                }

                if (!isOpenMenu() && mPager.getCurrentItem() == 1) {
                    if (!exit()) return true;
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                if (mPager.getCurrentItem() == 2) {
                    mPager.setCurrentItem(1);
                    return true;
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void setBackground(Drawable drawableView, Drawable drawableContent) {
        super.setBackground(drawableView, drawableContent);
        ViewGroup vg = getMainView(2);
        if (vg != null)
            vg.setBackgroundDrawable(drawableView);
        vg = getMainView(0);
        if (vg != null)
            vg.setBackgroundDrawable(drawableView);
    }

    @Override
    public IMessageFactory getMessageFactory() {
        if (mMessageFactory == null)
            mMessageFactory = new MessageFactory(getActivity(), mTContractConfiguration, this);
        return mMessageFactory;
    }

    public TContractConfiguration getAgreement() {
        return mTContractConfiguration;
    }

    public ViewPager getPager() {
        return mPager;
    }

    @Override
    public boolean appMenuSelected(int id, View view) {
        switch (id) {
            case MENU_HINT_ID:
                if (!isLockUi(7))
                    showGameHint(0);
                return true;
            case MENU_ACTION_LIST_ID:
                final PopupMenu popupM = new PopupMenu(getActivity(), view);
                popupM.getMenuInflater().inflate(R.menu.thousand_actoin_list, popupM.getMenu());
                // The last-trick entry is enabled only when there is a non-empty last trick. A
                // negative playerWinTrick retitles the entry as the hidden card, which is the same
                // test showLastTrick uses for its title.
                final LastTrick lt = mGameManager.getLastTrick();
                MenuItem item = popupM.getMenu().findItem(R.id.last_trick);
                item.setEnabled(lt != null && !lt.isEmpty());
                item.setTitle(lt != null && lt.playerWinTrick < 0 ? R.string.menu_hidden_card : R.string.menu_last_trick);
                popupM.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.last_trick:
                                showLastTrick();
                                break;
                            case R.id.scoresheet:
                                getPager().setCurrentItem(2);
                                break;
                            case R.id.contract:
                                final Activity activity = getActivity();
                                Intent notificationIntent = new Intent(activity, ContentActivity.class);
                                notificationIntent.putExtra("FragmentName", TContractFrag.class.getCanonicalName());
                                activity.startActivity(notificationIntent);
                                break;
                            case R.id.chat:
                                getPager().setCurrentItem(0);
                                break;
                        }
                        return true;
                    }
                });
                popupM.show();
                return true;
            // hasUniversalAction is true only after setActionBarItem has shown the button. It is
            // cleared before acting, so a second tap cannot repeat the action. A client drops its
            // own pending action and asks the server, whose methodInvocation runs onUiAction for
            // code ACTION_BAR_SELECTED_MID. The server and offline play run the action directly.
            case MENU_DISTRIBUTION_ID:
                if (isLockUi(7))
                    return true;
                if (hasUniversalAction && mGameManager.hasOnUiAction()) {
                    hasUniversalAction = false;
                    if (isMPClient()) {
                        mGameManager.resetOnUiAction();
                        rmiOnGameThread(new ArgsStreaming(getOnlineManager(), null, 1, ACTION_BAR_SELECTED_MID));
                    } else {
                        mGameManager.onUiAction();
                    }
                }
                return true;
        }
        return super.appMenuSelected(id, view);
    }

    @Override
    protected String menuIdToString(int menuId) {
        switch (menuId) {
            case MENU_DISTRIBUTION_ID:
                return "MENU_DISTRIBUTION";
            case MENU_ACTION_LIST_ID:
                break;
            case MENU_HINT_ID:
                return "MENU_HINT";
            default:
                return super.menuIdToString(menuId);
        }
        return null;
    }

    @Override
    protected String gameInfoToString() {
        return "Contract_" + getMessageFactory().contractToStringShort();
    }

    /**
     * Always clears hasUniversalAction first, so only an ACTION_DISTRIBUTION_ID state that
     * actually shows the button re-arms it. The server first forwards player and state under
     * SET_SCREENMENUBUTTON_MID. Each client then turns the state into ACTION_BLANK_ID unless it
     * controls that player. forceHide is honoured only on the server, after forwarding. Any state
     * other than 0, 1 or 2 leaves the item as it was, but still refreshes the action bar.
     */
    public void setActionBarItem(int player, int stateItem, boolean forceHide) {
        hasUniversalAction = false;
        final ListMenuItem item = getActionBarItem(MENU_DISTRIBUTION_ID);
        if (item == null)
            return;

        if (isMPServer()) {
            ArgsStreaming as = new ArgsStreaming(getOnlineManager(), null, 0, SET_SCREENMENUBUTTON_MID);
            as.writeByte(player);
            as.writeShort(stateItem);
            rmiOnGameThread(as);

            if (forceHide) {
                item.setVisible(false);
                item.setEnable(false);
                updateActionBarOnUiThread(MENU_DISTRIBUTION_ID);
                return;
            }
        }

        if (player < 0 || stateItem == ACTION_BLANK_ID || stateItem == 0) {
            item.setVisible(false);
            item.setEnable(false);
            updateActionBarOnUiThread(MENU_DISTRIBUTION_ID);
            return;
        }

        // item.isVisible() is checked after setVisible(true), so the universal action is armed
        // only if the item reports itself visible.
        if (stateItem == ACTION_DISTRIBUTION_ID) {
            item.setVisible(true);
            item.setEnable(true);

            if (item.isVisible())
                hasUniversalAction = true;
        }
        updateActionBarOnUiThread(MENU_DISTRIBUTION_ID);
    }

    @Override
    public void onNewGameClicked(boolean finished) {
        getPager().setCurrentItem(1);
        super.onNewGameClicked(finished);
    }

    @Override
    public void setPagingGameScreen(boolean enable) {
        ((GameViewPager) getPager()).setPaging(enable);
    }

    public void initViews(boolean forceUi) {
        // With forceUi false the task runs on the calling thread, so that caller must already be
        // on the UI thread. onPermitGameManager relies on this.
        if (forceUi)
            getActivity().runOnUiThread(mInitViewsUiTask);
        else
            mInitViewsUiTask.run();
    }

    @Override
    public List<ListMenuItem> getAppMenuItems() {
        List<ListMenuItem> menuItems = new ArrayList<>(16);

        menuItems.add(new ListMenuItem(1, R.string.menu_new_game, R.drawable.ic_menu_newgame_1));
        menuItems.add(blankMenuItem);
        if (mRes.getBoolean(R.bool.support_online_game_thousand))
            menuItems.add(new ListMenuItem(7, R.string.menu_multiplayer, R.drawable.ic_menu_multiplayer_1));
        else
            menuItems.add(blankMenuItem);
        menuItems.add(new ListMenuItem(3, R.string.menu_settings, R.drawable.ic_menu_settings_1));
        menuItems.add(new ListMenuItem(14, R.string.menu_credits, R.drawable.ic_menu_credits_1));
        menuItems.add(new ListMenuItem(16, R.string.menu_leaderboard, R.drawable.ic_menu_leaderboard_1));
        menuItems.add(new ListMenuItem(15, R.string.menu_achievements, R.drawable.ic_menu_achievements_1));
        menuItems.add(new ListMenuItem(4, R.string.menu_stats, R.drawable.ic_menu_statistics_1));

        List<ListMenuItem> menuItems2 = new ArrayList<>();
        ActivityToolsKt.getMenuGameItems(getActivity(), menuItems2, null, mGameCustom.getGameId());
        menuItems2.add(new ListMenuItem(5, R.string.menu_help, R.drawable.ic_menu_faq_book_1));
        addBetaTesterMenuItem(menuItems2);
        // The community entry appears only when the community URL string resource is not empty.
        if (!"".equals(mRes.getString(R.string.url_community_thousand)))
            menuItems2.add(new ListMenuItem(17, R.string.menu_community, R.drawable.ic_menu_community_1));
        setMenuItemsMultipleOfFour(menuItems2);
        menuItems.addAll(menuItems2);

        return menuItems;
    }

    @Override
    public List<ListMenuItem> getActionBarItems() {
        TypedArray theme = getActivity().obtainStyledAttributes(R.styleable.Theme);
        List<ListMenuItem> items = new ArrayList<>(5);
        items.add(new ListMenuItem(12, 0, theme.getResourceId(8, 0)));
        items.add(new ListMenuItem(MENU_DISTRIBUTION_ID, 0, theme.getResourceId(2, 0)).setVisible(false).setEnable(false));
        items.add(new ListMenuItem(10, 0, theme.getResourceId(14, 0)).setClickAnimated(true));
        items.add(new ListMenuItem(MENU_HINT_ID, 0, theme.getResourceId(5, 0)));
        items.add(new ListMenuItem(MENU_ACTION_LIST_ID, 0, theme.getResourceId(12, 0)));
        theme.recycle();

        return items;
    }

    @Override
    public void showStatisticScreen(int numStats) {
        final AppCompatActivity activity = getActivity();
        if (!GmsSignInHelper.isSignedIn(activity)) {
            GmsSignInHelper.startSignInIntent(activity);
            return;
        }
        super.showStatisticScreen(numStats);
        if (mGameConfig.getBoolean("keyStatisticsMode", null)) {
            Intent notificationIntent = new Intent(activity, ContentActivity.class);
            notificationIntent.putExtra("FragmentName", TStatisticsFragment.class.getCanonicalName());
            notificationIntent.putExtra("FragmentTitleId", R.string.menu_stats);
            notificationIntent.putExtra("FragmentIconId", R.drawable.icon_19_piediagram);
            activity.startActivity(notificationIntent);
        } else {
            FragmentManager fm = activity.getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag(String.valueOf(5));
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismiss();
            }

            Bundle data = new Bundle();
            Bundle statistics = getStatisticsList(new StatisticsComparator(), mGameCustom.getStatisticSize());
            data.putBundle("statisticsList", statistics);
            StatisticDialogFrag.Builder builder = new StatisticDialogFrag.Builder();
            builder.setTitle(R.string.menu_stats)
                    .setIcon(R.drawable.icon_19_piediagram)
                    .setData(data)
                    .setPositiveButton(android.R.string.ok);
            ActivityTools.showDialogFragment(fm, builder.create(), String.valueOf(5));
        }
    }

    @NonNull
    @Override
    public GameStatistics getStatistics(int num) {
        GameStatistics gs = mStatisticsList.get(num);
        if (gs == null) {
            gs = new GameStatistics(getActivity(), "Statistics" + mGameCustom.getGameNameAsId() + num, new DefaultValues());
            gs.setFieldsLong(new String[]{"totalScore", "currentScore", "rating"});
            gs.addSnapshotListener(IStore.Companion.getJsonCollectionIsUid());
            mStatisticsList.put(num, gs);
        }
        return gs;
    }

    @Override
    public void onShowCommunityRequested() {
        Utilites.loadBrowser(getActivity(), "https://community.example/thousand");
    }

    /**
     * The reused task receives the sheet and round counters before it is posted. On the server the
     * same three values go to clients under FILL_SCORESHEET_MID. The client handler also copies
     * the counters into its own game space before replaying this method.
     */
    public void fillScoresheet(ScoreSheet scoreSheet, int numRound, int numGoldRound) {
        mFillScoresheetUiTask.scoreSheet = scoreSheet;
        mFillScoresheetUiTask.mNumRound = numRound;
        mFillScoresheetUiTask.mNumGoldRound = numGoldRound;
        getActivity().runOnUiThread(mFillScoresheetUiTask);
        if (isMPServer()) {
            ArgsStreaming as = new ArgsStreaming(getOnlineManager(), null, 1, FILL_SCORESHEET_MID);
            as.writeStreaming(scoreSheet);
            as.writeShort(numRound);
            as.writeShort(numGoldRound);
            rmiOnGameThread(as);
        }
    }

    /**
     * Modes 1 and 15 show the down-cards text, mode 2 the widow-bidding text and mode 3 the
     * your-move text. Modes 2 and 15 also count as auction. Any other mode shows no text. The text
     * is kept only when the local device controls the moving player.
     */
    public void showTypeYourMove(int player, int mode, boolean[] visibleBlanks) {
        String windowText = null;
        boolean isAuction = false;
        boolean manualControl = mGameManager.isManualControl(player);
        switch (mode) {
            case 1:
                windowText = mRes.getString(R.string.t_game_down_cards);
                break;
            case 2:
                windowText = mRes.getString(R.string.t_game_tnender_widow);
                isAuction = true;
                break;
            case 3:
                windowText = mRes.getString(R.string.t_game_your_move);
                break;
            case 15:
                windowText = mRes.getString(R.string.t_game_down_cards);
                isAuction = true;
                break;
        }

        ThousandGameFragmentController fragmentGameController = ThousandGameFragmentController.getInstance(this);
        fragmentGameController.setModeCardContainerCenter(mode, manualControl, mRes.getConfiguration().orientation);

        mShowYoreMoveTextUiTask.text = manualControl ? windowText : null;
        boolean hasViewText = !(mShowYoreMoveTextUiTask.text == null);
        // The board is locked when no text is shown, meaning the move belongs to someone else, or
        // during an auction. For example, mode 2 for the local player shows text but is still
        // locked.
        boolean onLockUi = !hasViewText || isAuction; // Auction
        onLockUi(6, 7, onLockUi, !hasViewText);

        // Given visibleBlanks, each move blank is shown only when the board is unlocked and its
        // entry is true, and the result is stored in bit 4096 of that blank. With null, the stored
        // bit is read back. The task's array holds three entries, so moveBlanks must not be
        // longer. Example: {true, false, true} with the board unlocked gives blanks 0 and 2 shown,
        // and while locked all three are hidden.
        final GameSpace gs = mGameManager.gs;
        for (int i = 0; i < gs.moveBlanks.length; i++) {
            boolean visible;
            if (visibleBlanks != null) {
                visible = !onLockUi && visibleBlanks[i];
                gs.moveBlanks[i] = Pack.setAttr(gs.moveBlanks[i], 4096, visible);
            } else {
                visible = Pack.isFlag(gs.moveBlanks[i], 4096);
            }

            mShowYoreMoveTextUiTask.visibleBlanks[i] = visible;
        }
        // Highlighted cards and any pending hint are cleared before the new turn, so neither
        // carries over from the previous move.
        clearActivatedCards();
        cancelGameHint();

        // When no move text is shown and hints are enabled, a hint is posted through the handler
        // with the configured hint timeout as its delay.
        if (!hasViewText && mGameConfig.isHints()) {// Высвечивает подсказку, если это нужно
            mHandler.post(new Runnable() {
                public void run() {
                    showGameHint(mGameCustom.getTimeoutHints());
                }
            });
        }

        if (mGameConfig.isIlluminationMoves())
            refreshCardIllumination(true);// Высвечивает ходы

        getActivity().runOnUiThread(mShowYoreMoveTextUiTask);

        OnlineManager oln = getOnlineManager();
        // The thinking indicator appears for every difficulty except 1, and at any difficulty
        // during an online game.
        if (mGameConfig.getDifficulty() != 1 || oln.isOnlineGameInProgress())
            showPlayerProgress(player);

        if (isMPServer()) {
            // The client needs the full view of the turn, so the server sends the mover, mode,
            // packs, trump, trump declarer, first player, rowMove, blank visibility and
            // hidden-cards player. Suit and player values travel as single bytes.
            ArgsStreaming as = new ArgsStreaming(oln, null, 0, SHOW_TYPEYOURMOVE_MID);
            as.writeByte(player);
            as.writeByte(mode);

            as.writeIntArray(gs.packs);
            as.writeByte(gs.suitTrump);
            as.writeByte(gs.playerSetTramp);
            as.writeByte(gs.playerBeginDrawing);
            as.writeByte(gs.rowMove);
            as.writeBooleanArray(visibleBlanks);

            int playerFlags = Tools.getPlayerHiddenCards(gs.playerFlags);
            as.writeByte(playerFlags);

            rmiOnGameThread(as);
        }
    }

    @Override
    public void setPlayerBar(int player, GameFields gf) {
        GameSpace gs = (GameSpace) gf;
        setPlayerBar(player, gs.playerScore, gs.playerValueTender, gs.playerSetTramp, gs.playerSetAceTrump,
                gs.suitTrump, gs.flags.get(16), gs.flags.get(22));
    }

    public void setPlayerBar(int setPlayer, short[] playerScore, short[] playerValueTender, int playerIdSetTramp,
                             int playerIdSetAceTrump, int suitTrump, boolean gold, boolean hiddenGame) {
        // A fresh task per call, unlike the reused tasks, so quick successive bar updates each
        // keep their own values. The server forwards every argument under SET_PLAYERBAR_MID.
        SetPlayerBarUiTask uiTask = new SetPlayerBarUiTask(setPlayer, playerScore, playerValueTender, playerIdSetTramp, playerIdSetAceTrump,
                suitTrump, gold, hiddenGame);
        getActivity().runOnUiThread(uiTask);

        if (isMPServer()) {
            ArgsStreaming as = new ArgsStreaming(getOnlineManager(), null, 0, SET_PLAYERBAR_MID);
            as.writeByte(setPlayer);

            as.writeShortArray(playerScore);
            as.writeShortArray(playerValueTender);
            as.writeByte(playerIdSetTramp);
            as.writeByte(playerIdSetAceTrump);
            as.writeByte(suitTrump);
            as.writeBoolean(gold);
            as.writeBoolean(hiddenGame);

            rmiOnGameThread(as);
        }
    }

    /**
     * fromUndo suppresses sound, vibration and the suit toast. It is not sent to clients, and the
     * client handler always passes false.
     */
    public void showDeclaringTrump(int playerIdSetTramp, int playerIdSetAceTrump, int suitTrump, short[] playerScore, boolean isFromUndo) {
        ShowDeclaringTrumpUiTask uiTask = new ShowDeclaringTrumpUiTask();
        uiTask.playerIdSetTramp = playerIdSetTramp;
        uiTask.playerIdSetAceTrump = playerIdSetAceTrump;
        uiTask.suitTrump = suitTrump;
        uiTask.playerScore = playerScore;
        uiTask.fromUndo = isFromUndo;
        getActivity().runOnUiThread(uiTask);

        if (isMPServer()) {
            ArgsStreaming as = new ArgsStreaming(getOnlineManager(), null, 0, SHOW_DECLARINGTRUMP_MID);
            as.writeByte(playerIdSetTramp);
            as.writeByte(playerIdSetAceTrump);
            as.writeByte(suitTrump);
            as.writeShortArray(playerScore);

            rmiOnGameThread(as);
        }
    }

    public void prepareRemoteAgreement() {
        // Sends the contract's remote preferences to clients. Their SET_AGREEMENT_MID handler
        // applies them with setMpRemote(true, rp).
        RemotePreferences rp = mTContractConfiguration.getMpRemotePreferences();

        ArgsStreaming as = new ArgsStreaming(getOnlineManager(), null, 0, SET_AGREEMENT_MID);
        as.writeStreaming(rp);
        rmiOnGameThread(as);
    }

    @Override
    public void showGameDialog(GameDialog gd) {
        mGameDialogHidden = false;
        if (gd == null) {
            Log.e(TAG, "showGameDialog dialog is null");
            return;
        }

        Runnable r = null;
        switch (gd.getId()) {
            case 1:
                TGameDialog.DialogTenderWidow tenderDialog = (TGameDialog.DialogTenderWidow) gd;
                ShowDialogTenderWidowUiTask uiTask3 = new ShowDialogTenderWidowUiTask();
                uiTask3.player = tenderDialog.player;
                // The bidding dialog opens one step above the current bid. With a current bid of
                // 100 and a step of 5, the lowest value offered is 105.
                int v = tenderDialog.currentTenderValue + tenderDialog.step;
                uiTask3.currentTenderValue = v;
                uiTask3.maxTenderValue = tenderDialog.maxTenderValue;
                uiTask3.step = tenderDialog.step;
                r = uiTask3;
                break;
            case 2:
                // The mover's name is shown in bold, with a single distribution button.
                int player = ((MPPlayDialog) gd).getPlayer();
                ShowGameDialogUiTask uiTask = new ShowGameDialogUiTask(player);
                uiTask.bodyText = getPlayerNameById(player);
                uiTask.bodyText = TextTools.formatToBold((String) uiTask.bodyText);
                uiTask.positiveButtonTextId = R.string.distribution;
                r = uiTask;
                break;
            case 3:
                // Unlike dialog 1, the current value is passed through unchanged as the minimum,
                // and isAssign decides whether the extra distribution button is shown.
                TGameDialog.DialogAfterDownCards afterDownCards = (TGameDialog.DialogAfterDownCards) gd;
                ShowDialogAfterDownCardsUiTask uiTask2 = new ShowDialogAfterDownCardsUiTask();
                uiTask2.player = afterDownCards.player;
                uiTask2.currentTenderValue = afterDownCards.currentTenderValue;
                uiTask2.maxTenderValue = afterDownCards.maxTenderValue;
                uiTask2.step = afterDownCards.step;
                uiTask2.isAssign = afterDownCards.isAssign;
                r = uiTask2;
                break;
            case 4:
                // Also updates the mover's bar with the new stake, gold and hidden flags, and puts
                // the stake on the positive button.
                TGameDialog.DialogDownCardsFinish downCardsFinish = (TGameDialog.DialogDownCardsFinish) gd;
                uiTask = new ShowGameDialogUiTask(downCardsFinish.player);
                uiTask.bodyText = getPlayerNameById(downCardsFinish.player);
                uiTask.bodyText = TextTools.formatToBold((String) uiTask.bodyText);
                uiTask.positiveButtonText = mRes.getString(R.string.play_value, downCardsFinish.newStake);
                showPlayerTenderValue(downCardsFinish.player, downCardsFinish.newStake, downCardsFinish.isGoldRound, downCardsFinish.isHiddenGame);
                r = uiTask;
                break;
            case 5:
                // With arg1 true, a locally controlled player gets the "your community" text with
                // an OK button, and anyone else gets the "my community" text with no button. With
                // arg1 false, everyone sees "my community" with OK. Bold covers the name and the
                // colon.
                MPPlayArgsDialog pad = (MPPlayArgsDialog) gd;
                player = pad.getPlayer();
                uiTask = new ShowGameDialogUiTask(player);
                CharSequence prefix = getPlayerNameById(player);
                String delimiter = prefix + ": ";
                StringBuilder message = new StringBuilder(delimiter);
                boolean mine = pad.getArg1AsBool();
                if (mine) {
                    if (mGameManager.isManualControl(player)) {
                        message.append(mRes.getString(R.string.t_game_dialog_your_community));
                        uiTask.positiveButtonTextId = R.string.dialog_ok; // answer
                    } else
                        message.append(mRes.getString(R.string.t_game_dialog_my_community));
                } else {
                    message.append(mRes.getString(R.string.t_game_dialog_my_community));
                    uiTask.positiveButtonTextId = R.string.dialog_ok; // answer
                }
                uiTask.bodyText = TextTools.formatToBold(message.toString(), delimiter);
                r = uiTask;
                break;
            case 6:
                // Keys reshuffle1 and reshuffle2 insert the dialog value into their text,
                // reshuffle4 and reshuffle6 share one text, and any other key leaves the message
                // empty.
                TGameDialog.DialogReshuffle reshuffleDialog = (TGameDialog.DialogReshuffle) gd;
                String message2 = "";
                switch (reshuffleDialog.key) {
                    case "reshuffle1":
                        message2 = mRes.getString(R.string.t_game_retake1, reshuffleDialog.value);
                        break;
                    case "reshuffle2":
                        message2 = mRes.getString(R.string.t_game_retake2, reshuffleDialog.value);
                        break;
                    case "reshuffle3":
                        message2 = mRes.getString(R.string.t_game_retake3);
                        break;
                    case "reshuffle4":
                    case "reshuffle6":
                        message2 = mRes.getString(R.string.t_game_retake4);
                        break;
                }

                uiTask = new ShowGameDialogUiTask(reshuffleDialog.player);
                prefix = getPlayerNameById(reshuffleDialog.player);
                delimiter = prefix + ": ";
                message = new StringBuilder(delimiter);
                message.append(message2).append(" ");
                // A manual reshuffle offers reshuffle or cancel only to the device controlling
                // that player. It also clears lock flag 7 and revalidates the lock, so that player
                // can tap. An automatic one always shows a single reshuffle button.
                if (reshuffleDialog.manual) {
                    if (mGameManager.isManualControl(reshuffleDialog.player)) {
                        uiTask.positiveButtonTextId = R.string.reshuffle;
                        uiTask.negativeButtonTextId = android.R.string.cancel;

                        mGameManager.setLockUiFlag(-1, 7, false, false);
                        mGameManager.validateLockUi();
                    }
                } else
                    uiTask.positiveButtonTextId = R.string.reshuffle;

                uiTask.bodyText = TextTools.formatToBold(message.toString(), delimiter);

                r = uiTask;
                break;
            case 7:
                MPPlayArgsDialog ad5 = (MPPlayArgsDialog) gd;
                int player2 = ad5.getPlayer();
                ShowGameDialogUiTask ud = new ShowGameDialogUiTask(player2);
                // endRound makes an offline click also show the end-of-round interstitial; see
                // GameDialogButtonClickListener.
                ud.endRound = true;
                ud.positiveButtonTextId = R.string.dialog_ok;
                String name = getPlayerNameById(player2);
                String addition;
                if (ad5.getArg1AsBool()) {
                    addition = mRes.getString(R.string.t_game_dialog_round_finish_scored);
                } else {
                    addition = mRes.getString(R.string.t_game_dialog_round_finish_receives);
                }

                String message5 = mRes.getString(R.string.t_game_dialog_round_finish, name, addition);
                SpannableString ss = new SpannableString(message5);
                // Bold and 1.3x size run from the player's name to the end of the addition text.
                // If the formatted string does not contain the name, they start at the addition
                // instead. The colour span covers the addition only, using the scored colour when
                // arg1 is true and the receives colour otherwise.
                int start = message5.indexOf(name);
                if (start == -1)
                    start = message5.indexOf(addition);
                int end = message5.indexOf(addition) + addition.length();
                ss.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ss.setSpan(new RelativeSizeSpan(1.3f), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                final int color = mRes.getColor(ad5.getArg1AsBool() ? R.color.game_dialog_scored : R.color.game_dialog_receives);
                ss.setSpan(new ForegroundColorSpan(color), message5.indexOf(addition), end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ud.bodyText = ss;
                r = ud;
                break;
            case 8:
                // Id 8 only closes the current dialog. The server sends it to clients when a
                // dialog is answered.
                r = new DismissGameDialog();
                break;
            case 9:
                pad = (MPPlayArgsDialog) gd;
                player = pad.getPlayer();
                uiTask = new ShowGameDialogUiTask(player);
                prefix = getPlayerNameById(player);
                // Offers all-mine or cancel to the player's own device, or to anyone when arg1 is
                // true. Otherwise the dialog only states the player's claim.
                if (mGameManager.isManualControl(pad.getPlayer()) || pad.getArg1AsBool()) {
                    uiTask.positiveButtonTextId = R.string.all_my;
                    uiTask.negativeButtonTextId = android.R.string.cancel;
                    uiTask.bodyText = TextTools.formatToBold((String) prefix);
                } else {
                    delimiter = prefix + ": ";
                    message = new StringBuilder(delimiter);
                    message.append(mRes.getString(R.string.t_game_dialog_allmy));
                    prefix = message.toString();
                    uiTask.bodyText = TextTools.formatToBold((String) prefix, delimiter);
                }

                r = uiTask;
                break;
            case 10:
                // The distribution or cancel buttons appear only for the player's own device.
                // Other devices get a statement with the name in bold.
                TGameDialog.DialogDistributionConfirm distributionConfirm = (TGameDialog.DialogDistributionConfirm) gd;
                player = distributionConfirm.getPlayer();
                ShowGameDialogUiTask ud2 = new ShowGameDialogUiTask(player);
                String name2 = getPlayerNameById(player);
                if (mGameManager.isManualControl(player)) {
                    ud2.positiveButtonTextId = R.string.distribution;
                    ud2.negativeButtonTextId = android.R.string.cancel;
                    ud2.bodyText = TextTools.formatToBold(name2);
                } else {
                    delimiter = name2 + ": ";
                    prefix = delimiter + mRes.getString(R.string.t_game_dialog_distribution);
                    ud2.bodyText = TextTools.formatToBold((String) prefix, delimiter);
                }
                r = ud2;
                break;
            case 11:
                // Play or cancel buttons appear only for the controlling device, and every device
                // gets the hidden-game text after the name.
                player = ((MPPlayDialog) gd).getPlayer();
                uiTask = new ShowGameDialogUiTask(player);
                if (mGameManager.isManualControl(player)) {
                    uiTask.positiveButtonTextId = R.string.dialog_play;
                    uiTask.negativeButtonTextId = android.R.string.cancel;
                }
                prefix = getPlayerNameById(player);
                delimiter = prefix + ": ";
                message = new StringBuilder(delimiter);
                message.append(mRes.getString(R.string.t_game_dialog_hidden_game));
                prefix = message.toString();
                uiTask.bodyText = TextTools.formatToBold((String) prefix, delimiter);
                r = uiTask;
                break;
            default:
        }
        // An unknown id shows nothing locally, but the server still forwards it.
        if (r != null)
            getActivity().runOnUiThread(r);

        // The server stamps each forwarded dialog with the current time as its session. Clients
        // store that session and send it back with their button press, and the server ignores
        // answers whose session no longer matches.
        if (isMPServer()) {
            sessionGameDialog = System.currentTimeMillis();
            ArgsStreaming adk = new ArgsStreaming(getOnlineManager(), null, 0, SHOW_GAMEDIALOG_MID);
            adk.writeStreaming(gd);
            adk.writeLong(sessionGameDialog);
            rmiOnGameThread(adk);
        }
    }

    /**
     * Blinks the tap container by toggling its visibility every 500 ms, using a timer whose length
     * is effectively unbounded. Any previous timer is cancelled first. The new one is kept in the
     * container's tag, where onSingleTap finds it, stops it and answers positive.
     */
    public void showTapDialog() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                CountDownTimer timer = (CountDownTimer) mTapDialogCont.getTag();
                if (timer != null) timer.cancel();
                timer = new CountDownTimer(Long.MAX_VALUE, 500L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (mTapDialogCont.getVisibility() == View.VISIBLE)
                            mTapDialogCont.setVisibility(View.GONE);
                        else
                            mTapDialogCont.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFinish() {

                    }
                }.start();
                mTapDialogCont.setTag(timer);
            }
        };

        getActivity().runOnUiThread(r);
    }

    public void showPlayerTenderValue(int player, int tenderValue, boolean isGold, boolean isHidden) {
        // The tender value travels as a short, so it has to fit in 16 bits.
        ShowPlayerTenderValueUiTask pgr = new ShowPlayerTenderValueUiTask();
        pgr.player = player;
        pgr.value = tenderValue;
        pgr.gold = isGold;
        pgr.hiddenGame = isHidden;
        getActivity().runOnUiThread(pgr);

        if (isMPServer()) {
            ArgsStreaming adk = new ArgsStreaming(getOnlineManager(), null, 0, SHOW_PLAYERTENDERVALUE_MID);
            adk.writeByte(player);
            adk.writeShort(tenderValue);
            adk.writeBoolean(isGold);
            adk.writeBoolean(isHidden);
            rmiOnGameThread(adk);
        }
    }

    @Override
    public void showGameToast(GameDialog gd) {
        if (gd.getId() == 12) {
            MPPlayArgsDialog fd = (MPPlayArgsDialog) gd;
            CharSequence name = getPlayerNameById(fd.getPlayer());
            int passCount = fd.getArg1AsInt();
            String message;
            if (passCount == 0) {
                int count = fd.getArg2AsInt();
                message = mRes.getString(R.string.t_game_toast_auto_pass_fines1, name, count);
            } else
                message = mRes.getString(R.string.t_game_toast_auto_pass, name, passCount);
            showToast(message, Toast.LENGTH_SHORT);
        }

        if (gd.isShowingLocalOnly())
            return;
        if (isMPServer()) {
            ArgsStreaming adk = new ArgsStreaming(getOnlineManager(), null, 1, 8);
            adk.writeStreaming(gd);
            adk.rmi();
        }
    }

    /**
     * Shows the game-over marker, saves the game and pushes achievements before building the
     * dialog. A client gets a single OK button with id 104. The host or offline player gets exit
     * and continue buttons with id 2. The server turns the statistics bundle into JSON for the
     * stream, and the client handler turns it back into a Bundle.
     */
    public void gameOver(@NonNull Bundle bundle, int player) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = getGameMainView().findViewById(R.id.gameArenaGameOverText);
                view.setVisibility(View.VISIBLE);
            }
        });

        saveGame();
        pushAccomplishments();
        Bundle data = new Bundle();
        data.putBundle("statisticsList", bundle);
        data.putInt("player", player);
        GameOverDialogFrag.Builder builder = new GameOverDialogFrag.Builder();
        builder.setData(data);
        if (isMPClient()) {
            builder.setCancelable(true).setPositiveButton(R.string.dialog_ok).setId(104);
        } else {
            builder.setCancelable(true).
                    setNeutralButton(R.string.dialog_exit)
                    .setPositiveButton(R.string.dialog_continue)
                    .setId(2);

        }
        if (isMPServer()) {
            ArgsStreaming adk = new ArgsStreaming(getOnlineManager(), null, 1, GAMEOVER_MID);
            adk.writeByte(player);
            final String p = GameStatistics.Companion.bundleToJson(bundle);
            adk.writeUTF(p);
            rmiOnGameThread(adk);
        }
        GameOverDialogFrag alertDialog = builder.create();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        ActivityTools.showDialogFragment(fm, alertDialog, "dialogExit");
    }

    @Override
    public void methodInvocation(String methodName, int methodCode, ArgsInputStream ais, ArgsOutputStream aos) throws IOException {
        try {
            switch (methodCode) {
                case 1:
                    int[] packs = ais.readIntArray();
                    int[] moveBlank = ais.readIntArray();
                    byte rowMove = ais.readByte();
                    byte playerHiddenCards = ais.readByte();

                    // Card attributes are recomputed locally for the client's own seat before
                    // drawing, and sendToServer is false so the replay is not forwarded again.
                    validateRemotePacks(packs, playerHiddenCards);
                    fillCardCont(packs, moveBlank, null, rowMove, false, null, false, playerHiddenCards);
                    break;
                case SHOW_TYPEYOURMOVE_MID:
                    // Writes the received turn state into the local game space before replaying.
                    // The hidden-cards player gets flag 18 only when its index is within
                    // playerFlags. The client's play phase is set from the mode first.
                    GameSpace gw = mGameManager.gs;
                    gw.playerMove = ais.readByte();
                    byte mode = ais.readByte();

                    gw.packs = ais.readIntArray();
                    gw.suitTrump = ais.readByte();
                    gw.playerSetTramp = ais.readByte();
                    gw.playerBeginDrawing = ais.readByte();
                    gw.rowMove = ais.readByte();

                    boolean[] visibleBlanks = ais.readBooleanArray();
                    byte playerHiddenCards2 = ais.readByte();
                    if (playerHiddenCards2 >= 0 && playerHiddenCards2 < gw.playerFlags.length)
                        gw.playerFlags[playerHiddenCards2].set(18);
                    validateRemotePacks(gw.packs, playerHiddenCards2);

                    mGameManager.setMpFaze(mode);
                    showTypeYourMove(gw.playerMove, mode, visibleBlanks);
                    break;
                case SET_PLAYERBAR_MID:
                    int setPlayer = ais.readByte();

                    short[] playerScore = ais.readShortArray();
                    short[] playerValueTender = ais.readShortArray();
                    int playerIdSetTramp = ais.readByte();
                    int playerIdSetAceTrump = ais.readByte();
                    int suitTrump = ais.readByte();
                    boolean isGold = ais.readBoolean();
                    boolean hiddenGame = ais.readBoolean();
                    setPlayerBar(setPlayer, playerScore, playerValueTender, playerIdSetTramp, playerIdSetAceTrump, suitTrump, isGold, hiddenGame);
                    break;
                case SHOW_DECLARINGTRUMP_MID:
                    playerIdSetTramp = ais.readByte();
                    playerIdSetAceTrump = ais.readByte();
                    suitTrump = ais.readByte();
                    playerScore = ais.readShortArray();
                    showDeclaringTrump(playerIdSetTramp, playerIdSetAceTrump, suitTrump, playerScore, false);
                    break;
                case SHOW_PLAYERTENDERVALUE_MID:
                    int player = ais.readByte();
                    short truncTenderValue = ais.readShort();
                    isGold = ais.readBoolean();
                    hiddenGame = ais.readBoolean();
                    showPlayerTenderValue(player, truncTenderValue, isGold, hiddenGame);
                    break;
                case SET_SCREENMENUBUTTON_MID:
                    player = ais.readByte();
                    int stateItem = ais.readShort();
                    // A client keeps the button only for the player it controls, and every other
                    // player's button becomes ACTION_BLANK_ID.
                    setActionBarItem(player, mGameManager.isManualControl(player) ? stateItem : ACTION_BLANK_ID, false);
                    break;
                case SHOW_GAMEDIALOG_MID:
                    GameDialog gmd = (GameDialog) ais.readStreaming();
                    // The session is stored before the dialog is shown, so a click on it sends
                    // this session back to the server.
                    sessionGameDialog = ais.readLong();
                    showGameDialog(gmd);
                    break;
                case GAMEOVER_MID:
                    int player1 = ais.readByte();
                    final String p = ais.readUTF();
                    Bundle data = GameStatistics.Companion.jsonToBundle(p);
                    gameOver(data, player1);
                    break;
                case CLICK_GAMEDIALOG_MID:
                    // Fields are read in the order GameDialogButtonClickListener and
                    // ButtonClickListener write them. A bid carried with the click is recorded for
                    // any in-range player even when the session is stale. Only a matching session
                    // dismisses the dialog and acts on the answer.
                    int answer = ais.readByte();
                    long sessionDialog = ais.readLong();
                    if (ais.readBoolean()) { // set participation of a playerIndex
                        player1 = ais.readByte();
                        int assistance = ais.readShort();
                        if (player1 >= 0 && player1 < mGameManager.getPlayersSize())
                            mGameManager.setHumanResponse(player1, assistance);
                    }

                    if (sessionDialog != sessionGameDialog)
                        break;

                    getActivity().runOnUiThread(new DismissGameDialog());
                    mGameManager.onDialogAction(answer);
                    break;
                case FILL_SCORESHEET_MID:
                    // The received round counters also overwrite the local game space before the
                    // sheet is drawn.
                    ScoreSheet scoreSheet = (ScoreSheet) ais.readStreaming();
                    short numRound = ais.readShort();
                    short numGoldRound = ais.readShort();
                    mGameManager.gs.numRound = numRound;
                    mGameManager.gs.numGoldRound = numGoldRound;
                    fillScoresheet(scoreSheet, numRound, numGoldRound);
                    break;
                case SET_AGREEMENT_MID:
                    RemotePreferences rp = (RemotePreferences) ais.readStreaming();
                    mTContractConfiguration.setMpRemote(true, rp);
                    break;
                case ACTION_BAR_SELECTED_MID:
                    if (mGameManager.hasOnUiAction())
                        mGameManager.onUiAction();
                    break;
                case 11:
                    // Relocations replayed on the client never pause the thread. Moves onto the
                    // local player's seat get attribute 8192 before they are animated.
                    RelocateData rdd = (RelocateData) ais.readStreaming();
                    rdd.hasPauseThread = false;
                    validateRemoteRelocateData(rdd);
                    relocateCardViews(null, rdd);
                    break;
                default:
                    super.methodInvocation(methodName, methodCode, ais, aos);
            }
        } catch (Throwable t) {
            Log.e(TAG, "MethodInvocation error", t);
            throw new IOException();
        }
    }

    private void removeGameDialog() {
        // Touches views, so it must run on the UI thread; the click listeners and
        // DismissGameDialog call it from there.
        mGameDialogCont.setVisibility(View.GONE);
        mGameDialogCont.removeAllViews();
        mGameDialogCont.invalidate();
    }

    void setVisibilityPlayerBar(int player, boolean visible) {
        // Takes a seat key, not a player index. INVISIBLE keeps the bar's layout space so the
        // other seats do not shift.
        ThousandPlayerBar bar = mPlayersBars.get(player);
        bar.barContView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(DialogInterface dialog, int which, int id, Bundle extra) {
        if (id == 4) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                for (int i = 0; i < mGameCustom.getStatisticSize(); i++)
                    getStatistics(i).reset();

                Fragment fragment = getActivity().getSupportFragmentManager()
                        .findFragmentByTag(String.valueOf(5));
                if (fragment instanceof DialogFragment) {
                    ((DialogFragment) fragment).dismiss();
                }
            }
        } else {
            super.onClick(dialog, which, id, extra);
        }
    }

    @Override
    public void onSingleTap() {
        CountDownTimer timer = (CountDownTimer) mTapDialogCont.getTag();
        if (timer != null) {
            timer.cancel();
            mTapDialogCont.setTag(null);
            mTapDialogCont.setVisibility(View.GONE);
            mGameManager.onDialogAction(DialogInterface.BUTTON_POSITIVE);
        }
    }

    @Override
    public void onDoubleTap() {

    }

    @Override
    public void onShowPress() {
        if (mGameDialogCont.getVisibility() == View.VISIBLE) {
            mGameDialogHidden = true;
            mGameDialogCont.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onUp() {
        if (mGameDialogHidden) {
            mGameDialogHidden = false;
            mGameDialogCont.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPermitGameManager() {
        menuManager.onCreate();
        initViews(false);
        super.onPermitGameManager();
    }

    @Override
    public boolean isSwitchSelected(int menuId, int switchId) {
        return mGameManager.isSwitchSelected(menuId, switchId);
    }

    /**
     * A negative player clears every indicator. The task is reused, so only the latest player
     * posted before it runs is shown.
     */
    private void showPlayerProgress(int player) {
        playerProgressUiTask.player = player;
        getActivity().runOnUiThread(playerProgressUiTask);
    }

    /**
     * For each player column, attribute 8192 is set on every card only when that column is the
     * local player and that player's cards are not the hidden ones, and cleared otherwise. Slots
     * holding -1 are empty and skipped. Example: local player 1 with hidden player 1 clears the
     * attribute in all three columns.
     */
    private void validateRemotePacks(int[] packs, int playerHiddenCard) {
        int numberPlayer = mGameManager.getPlayersSize();
        int manualPlayer = mGameManager.getManualPlayer();
        PackList packList = PacksFactory.getPlayerList(packs);
        for (int i = 0; i < numberPlayer; i++) {
            packList.setColumn(i);
            boolean attribute = i == manualPlayer && playerHiddenCard != i;
            for (int j = 0; j < packList.size(); j++) {
                int pack = packList.get(j);
                if (pack == -1)
                    continue;
                packList.set(j, Pack.setAttr(pack, 8192, attribute));
            }
        }
    }

    /**
     * Relocations of type 1 are left as they are, and so are moves whose source and target names
     * match. Only items landing on name 0 at an x equal to the local player get attribute 8192
     * set.
     */
    private void validateRemoteRelocateData(RelocateData relocateData) {
        if (relocateData.type == 1)
            return;
        int manualPlayer = mGameManager.getManualPlayer();
        for (RelocateItem ri : relocateData.relocateItems) {
            final FlyAction flyAction = ri.flyAction;
            if (flyAction.fromName == flyAction.toName)
                continue;
            if (flyAction.toName == 0 && flyAction.toX == manualPlayer) {
                ri.toPack = Pack.setAttr(ri.toPack, 8192, true);
            }
        }
    }

    /**
     * Gold takes precedence over the hidden game. With neither, the label is removed from layout
     * with GONE.
     */
    private static void setTextInfo1(Context context, @NonNull TextView view, boolean gold, boolean dark) {
        if (gold) {
            view.setVisibility(View.VISIBLE);
            view.setText(R.string.t_contract_golden);
            view.setTextAppearance(context, R.style.TextStyle_Shadow_Gold);
            view.setShadowLayer(1f, 1f, 1f, 0xFF000000);
        } else if (dark) {
            view.setVisibility(View.VISIBLE);
            view.setText(R.string.t_contract_dark);
            view.setTextAppearance(context, R.style.TextStyle_Shadow_BlueGray200);
            view.setShadowLayer(1f, 1f, 1f, 0xFF000000);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private static void setTextWord(TextView wordTextView, int truncTenderValue) {
        // Zero or a negative value hides the value, but keeps its space with INVISIBLE.
        if (truncTenderValue > 0) {
            wordTextView.setText(String.valueOf(truncTenderValue));
            wordTextView.setVisibility(View.VISIBLE);
        } else {
            wordTextView.setVisibility(View.INVISIBLE);
        }
    }

    private void showLastTrick() {
        // Nothing is shown without a last trick. A negative winner titles the dialog as the hidden
        // card, and otherwise the title reads first player, then " > ", then winner.
        LastTrick lt = mGameManager.getLastTrick();
        if (lt == null) return;
        Bundle b = new Bundle();
        b.putParcelable("lastTrick", lt);
        b.putInt("manualPlayer", mGameManager.getManualPlayer());
        String title;
        if (lt.playerWinTrick < 0)
            title = mRes.getString(R.string.menu_hidden_card);
        else {
            title = getPlayerNameById(lt.playerBeginDrawing) + " > " + getPlayerNameById(lt.playerWinTrick);
        }
        LastTrickDialogFrag.Builder builder = new LastTrickDialogFrag.Builder();
        builder.setTitle(title).setData(b).setPositiveButton(android.R.string.ok);
        AlertDialogFragmentCompat alertDialogFragmentCompat = builder.create();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        ActivityTools.showDialogFragment(fm, alertDialogFragmentCompat, "LastTrickDialogFrag");
    }

    private void showGameHint(long delay) {
        // An AsyncTask runs only once, so every hint gets a new task after the previous one is
        // cancelled.
        cancelGameHint();
        mGameHintAsyncTask = new GameHintAsyncTask(this);
        mGameHintAsyncTask.executeOnExecutor(delay);
    }

    private void cancelGameHint() {
        if (mGameHintAsyncTask != null)
            mGameHintAsyncTask.cancel();
    }

    /**
     * Static, and holds the controller only through mAc. Flow: an optional delay timer, then
     * onPreExecute shows a long "..." toast. doInBackground asks the mechanics for a hint, and
     * onPostExecute highlights the suggested cards and reuses the toast for the hint text.
     */
    private static final class GameHintAsyncTask extends AsyncTask<Void, Void, GameHint.Result> {

        ThousandController mAc;

        Toast mGameHintToast;
        CountDownTimer mTimer;

        GameHintAsyncTask(ThousandController ac) {
            mAc = ac;
        }

        /**
         * Stops the task, its delay timer and its toast together. This works whether the task is
         * running or still waiting on the timer.
         */
        public void cancel() {
            super.cancel(true);
            if (mTimer != null)
                mTimer.cancel();
            if (mGameHintToast != null)
                mGameHintToast.cancel();
        }

        @Override
        protected void onPreExecute() {
            mGameHintToast = Toast.makeText(mAc.getActivity(), "...", Toast.LENGTH_LONG);
            mGameHintToast.show();
        }

        @Override
        protected GameHint.Result doInBackground(Void... params) {
            // Runs off the UI thread. A null hint from the mechanics yields a null result, which
            // onPostExecute treats as no hint.
            GameHint gh = mAc.mGameManager.doGameHint();
            return gh == null ? null : gh.execute(mAc.getActivity(), mAc.mGameManager);
        }

        @Override
        protected void onCancelled() {
            if (mGameHintToast != null)
                mGameHintToast.cancel();
        }

        @Override
        protected void onPostExecute(GameHint.Result hintResult) {
            // A cancelled task, a null result or an empty text only closes the "..." toast.
            if (isCancelled() || hintResult == null || hintResult.text.length() == 0) {
                if (mGameHintToast != null) mGameHintToast.cancel();
                return;
            }

            if (hintResult.packs != null && hintResult.packs.length > 0) {
                for (int pack : hintResult.packs) {
                    mAc.setActivatedCard(pack, true);
                }
            }

            // The existing "..." toast is reused, switched to short duration and given the hint
            // text, so only one hint toast is on screen.
            if (mGameHintToast == null)
                mGameHintToast = Toast.makeText(mAc.getActivity(), hintResult.text, Toast.LENGTH_SHORT);
            else {
                mGameHintToast.setDuration(Toast.LENGTH_SHORT);
                mGameHintToast.setText(hintResult.text);
            }
            mGameHintToast.show();
        }

        /**
         * A zero delay starts the task at once. Otherwise a single-interval timer starts it in
         * onFinish, after timerDelay milliseconds on the main thread.
         */
        void executeOnExecutor(long timerDelay) {
            if (timerDelay == 0L) {
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return;
            }
            mTimer = new CountDownTimer(timerDelay, timerDelay) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            };
            mTimer.start();
        }
    }

    /**
     * Handles buttons of the plain game dialogs. The container must be showing and older than
     * TIME_BEFORE_CLICK. A client sends the answer with its session and no bid, then stops,
     * because the server acts. The server tells clients to close their dialog with id 8 and
     * session 0, then acts itself. Only offline play keeps endRound and shows the interstitial.
     */
    private class GameDialogButtonClickListener implements View.OnClickListener {
        int buttonKey;
        boolean endRound;

        GameDialogButtonClickListener(int key, boolean endRound) {
            buttonKey = key;
            this.endRound = endRound;
        }

        @Override
        public void onClick(View v) {
            if (!mGameDialogCont.isShown())
                return;
            Object obj = mGameDialogCont.getTag();
            if (obj instanceof Long && System.currentTimeMillis() - (Long) obj < TIME_BEFORE_CLICK)
                return;
            removeGameDialog();

            if (isMPClient()) {
                ArgsStreaming as = new ArgsStreaming(getOnlineManager(), null, 1, CLICK_GAMEDIALOG_MID);
                as.writeByte(buttonKey);
                as.writeLong(sessionGameDialog);
                as.writeBoolean(false); // no set participation of a playerIndex
                rmiOnGameThread(as);
                // endRound is cleared on the listener itself, so later clicks through this
                // listener never trigger the interstitial either.
                endRound = false;
                return;
            } else if (isMPServer()) {
                ArgsStreaming as = new ArgsStreaming(getOnlineManager(), null, 1, SHOW_GAMEDIALOG_MID);
                as.writeStreaming(new PlayDialog(8));
                as.writeLong(0);
                rmiOnGameThread(as);
                endRound = false;
            }

            mGameManager.onDialogAction(buttonKey);
            if (endRound) {
                final String SHOW_AD = "keyPlacementInterstitialEndRound";
                onShowAd(SHOW_AD, null);
            }
        }
    }

    private final class DismissGameDialog implements Runnable {

        @Override
        public void run() {
            removeGameDialog();
        }
    }

    /**
     * The bid dialog lets the value move between currentTenderValue and maxTenderValue in steps of
     * step. A player this device does not control only has the container cleared. The plus, minus
     * and seek-bar listeners keep the buttons' enabled state and the text in step with each other.
     */
    private class ShowDialogTenderWidowUiTask implements Runnable {
        ImageButton minus, plus;
        EditText editText;
        SeekBar seekBar;
        int currentTenderValue;
        int maxTenderValue;
        int step;
        int player;

        MinusAndSeekBarListener minusAndSeekBarListener;

        @Override
        public void run() {
            if (!mGameManager.isManualControl(player)) {
                removeGameDialog();
                return;
            }
            initViews();
        }

        /**
         * Hook called from initViews before the dialog becomes visible, and overridden by the
         * after-discard dialog. Limited contracts omit the maximum from the text. The seek bar is
         * hidden here, and plus starts enabled only if the minimum is below the maximum.
         */
        protected void postInitViews(TextView bodyText, Button negativeButton, Button midButton) {
            final Contract agreement = mGameManager.getContract();
            boolean isLimitGame = agreement.hasLimit5() || agreement.hasTrumps2();
            if (isLimitGame)
                bodyText.setText(R.string.t_game_dialog_thender_text);
            else
                bodyText.setText(mRes.getString(R.string.t_game_dialog_thender_text_value, maxTenderValue));
            negativeButton.setText(R.string.dialog_pass);
            midButton.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);

            plus.setEnabled(currentTenderValue < maxTenderValue);
        }

        /**
         * Parses the text field, falls back to the minimum when parsing fails, and clamps the
         * result into range. With a minimum of 105 and a maximum of 200: "250" gives 200, "90"
         * gives 105 and "abc" gives 105.
         */
        private int readTenderValue() {
            int value;
            try {
                value = Integer.parseInt(editText.getText().toString().trim());
            } catch (NumberFormatException e) {
                value = currentTenderValue;
            }
            return Math.max(currentTenderValue, Math.min(value, maxTenderValue));
        }

        protected void initViews() {
            // Clears any thinking indicator, because the dialog replaces the wait. The layout
            // variant comes from the "configKeyNewLayoutDialogButton" flag.
            showPlayerProgress(-1);
            Context context = getActivity();
            boolean isNewLayout = mGameConfig.getBoolean("configKeyNewLayoutDialogButton", null);
            View widowGameDialog;
            LayoutInflater inflater = LayoutInflater.from(context);
            if (isNewLayout)
                widowGameDialog = inflater.inflate(R.layout.game_dialog_tender_select, null);
            else
                widowGameDialog = inflater.inflate(R.layout.game_dialog_tender_select_old, null);
            mGameDialogCont.removeAllViews();
            mGameDialogCont.addView(widowGameDialog);

            minus = (ImageButton) widowGameDialog.findViewById(R.id.minusButton);
            plus = (ImageButton) widowGameDialog.findViewById(R.id.plusButton);
            editText = (EditText) widowGameDialog.findViewById(R.id.tenderText);

            TextView bodyText = (TextView) widowGameDialog.findViewById(R.id.bodyText);
            Button positiveButton = (Button) widowGameDialog.findViewById(R.id.positiveButton);
            Button negativeButton = (Button) widowGameDialog.findViewById(R.id.negativeButton);
            Button midButton = (Button) widowGameDialog.findViewById(R.id.midlButton);
            seekBar = (SeekBar) widowGameDialog.findViewById(R.id.tenderSeekBar);

            editText.setText(String.valueOf(currentTenderValue));

            // Minus starts disabled because the field starts at the minimum.
            minus.setEnabled(false);
            minusAndSeekBarListener = new MinusAndSeekBarListener();
            minus.setOnClickListener(minusAndSeekBarListener);
            minus.setOnLongClickListener(minusAndSeekBarListener);

            PlusClickListener plusClick = new PlusClickListener();
            plus.setOnClickListener(plusClick);
            plus.setOnLongClickListener(plusClick);

            positiveButton.setOnClickListener(new ButtonClickListener(DialogInterface.BUTTON_POSITIVE));
            negativeButton.setOnClickListener(new ButtonClickListener(DialogInterface.BUTTON_NEGATIVE));

            postInitViews(bodyText, negativeButton, midButton);

            // Shown and timestamped only after postInitViews, so the click delay counts from the
            // moment the dialog is visible.
            mGameDialogCont.setVisibility(View.VISIBLE);
            mGameDialogCont.setTag(System.currentTimeMillis());
        }

        /**
         * A click adds one step to the clamped field value and re-enables minus. Reaching the
         * maximum disables plus and pins the value. Example with a step of 5 and a maximum of 200:
         * 190 becomes 195, then 200 with plus disabled. The seek bar follows at (value - minimum)
         * / step, so 110 with a minimum of 105 gives position 1. A long press jumps straight to
         * the maximum.
         */
        class PlusClickListener implements View.OnClickListener, View.OnLongClickListener {
            @Override
            public void onClick(View v) {
                if (!v.isEnabled())
                    return;
                int value = readTenderValue() + step;
                minus.setEnabled(true);
                if (value >= maxTenderValue) {
                    v.setEnabled(false);
                    value = maxTenderValue;
                }
                editText.setText(String.valueOf(value));
                if (step > 0 && seekBar.getVisibility() == View.VISIBLE)
                    seekBar.setProgress((value - currentTenderValue) / step);
            }

            @Override
            public boolean onLongClick(View v) {
                editText.setText(String.valueOf(maxTenderValue));
                plus.setEnabled(false);
                minus.setEnabled(true);
                if (step > 0 && seekBar.getVisibility() == View.VISIBLE)
                    seekBar.setProgress(seekBar.getMax());
                return true;
            }
        }

        /**
         * Mirrors the plus button downward: reaching the minimum disables minus and pins the
         * value, and a long press returns to the minimum. Seek bar changes are applied only when
         * fromUser, since the buttons' own setProgress calls would otherwise feed back into the
         * text. Position p maps to p * step + minimum, clamped and with both buttons updated.
         */
        class MinusAndSeekBarListener implements View.OnClickListener, View.OnLongClickListener,
                SeekBar.OnSeekBarChangeListener {

            @Override
            public void onClick(View v) {
                if (!v.isEnabled())
                    return;
                int value = readTenderValue() - step;
                plus.setEnabled(true);
                if (value <= currentTenderValue) {
                    v.setEnabled(false);
                    value = currentTenderValue;
                }
                editText.setText(String.valueOf(value));
                if (step > 0 && seekBar.getVisibility() == View.VISIBLE)
                    seekBar.setProgress((value - currentTenderValue) / step);
            }

            @Override
            public boolean onLongClick(View v) {
                editText.setText(String.valueOf(currentTenderValue));
                minus.setEnabled(false);
                plus.setEnabled(true);
                if (step > 0 && seekBar.getVisibility() == View.VISIBLE)
                    seekBar.setProgress(0);
                return true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    int value = progress * step + currentTenderValue;
                    if (value >= maxTenderValue) {
                        plus.setEnabled(false);
                        minus.setEnabled(true);
                        value = maxTenderValue;
                    } else if (value <= currentTenderValue) {
                        plus.setEnabled(true);
                        minus.setEnabled(false);
                        value = currentTenderValue;
                    } else {
                        plus.setEnabled(true);
                        minus.setEnabled(true);
                    }

                    editText.setText(String.valueOf(value));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        }

        /**
         * Handles the bid dialog's buttons. Positive sends the clamped bid, and any other button
         * sends 0. A client sends button, session, a true participation flag, the player and the
         * bid as a short, then stops. Locally the bid is stored in humanResponse before
         * onDialogAction, so the mechanics read it while handling the answer. The server also
         * tells clients to close their dialog.
         */
        class ButtonClickListener extends GameDialogButtonClickListener {

            ButtonClickListener(int id) {
                super(id, false);
            }

            @Override
            public void onClick(View v) {
                if (!mGameDialogCont.isShown())
                    return;
                Object obj = mGameDialogCont.getTag();
                if (obj instanceof Long && System.currentTimeMillis() - (Long) obj < TIME_BEFORE_CLICK)
                    return;
                removeGameDialog();

                int response = 0;
                if (buttonKey == DialogInterface.BUTTON_POSITIVE) {
                    response = readTenderValue();
                }

                if (isMPClient()) { // Уходит на сервер
                    ArgsStreaming as = new ArgsStreaming(getOnlineManager(), null, 1, CLICK_GAMEDIALOG_MID);
                    as.writeByte(buttonKey);
                    as.writeLong(sessionGameDialog);
                    as.writeBoolean(true); // set participation of a playerIndex
                    as.writeByte(player);
                    as.writeShort(response);
                    rmiOnGameThread(as);
                    return;
                }

                mGameManager.gs.humanResponse[player] = (short) response;
                if (isMPServer()) {
                    ArgsStreaming as = new ArgsStreaming(getOnlineManager(), null, 1, SHOW_GAMEDIALOG_MID);
                    as.writeStreaming(new PlayDialog(8));
                    as.writeLong(0);
                    rmiOnGameThread(as);
                }

                mGameManager.onDialogAction(buttonKey);
            }
        }
    }

    /**
     * The dialog after the discard allows raising only when the minimum is below the maximum and
     * step is positive. The step check also keeps the seek bar's setMax from dividing by zero.
     * Example: minimum 120, maximum 200, step 10 gives a seek bar of 8 positions. isAssign adds a
     * neutral distribution button.
     */
    private final class ShowDialogAfterDownCardsUiTask extends ShowDialogTenderWidowUiTask implements Runnable {
        boolean isAssign;

        @Override
        protected void postInitViews(TextView bodyText, Button negativeButton, Button midButton) {
            boolean allowAlien = currentTenderValue < maxTenderValue && step > 0;
            editText.setEnabled(allowAlien);

            CharSequence text;
            if (allowAlien)
                text = mRes.getString(R.string.t_game_dialog_thender_text_value, maxTenderValue);
            else
                text = mRes.getString(R.string.t_game_dialog_afte_gold_thender_text);
            bodyText.setText(text);
            negativeButton.setText(android.R.string.cancel);

            if (isAssign) {
                midButton.setVisibility(View.VISIBLE);
                midButton.setText(R.string.distribution);
                midButton.setOnClickListener(new ButtonClickListener(DialogInterface.BUTTON_NEUTRAL));
            } else
                midButton.setVisibility(View.GONE);

            plus.setEnabled(allowAlien);
            if (plus.isEnabled()) {
                seekBar.setVisibility(View.VISIBLE);
                seekBar.setEnabled(true);
                seekBar.setProgress(0);
                seekBar.setMax((maxTenderValue - currentTenderValue) / step);
                seekBar.setOnSeekBarChangeListener(minusAndSeekBarListener);
            } else {
                seekBar.setVisibility(View.GONE);
            }

        }
    }

    /**
     * A generic dialog with a title, body text, up to two buttons and the player's avatar. The
     * avatar id is read from the profile when the task is built, not when it runs. A button
     * appears only with a text set, and its listener is removed when hidden. The positive resource
     * id wins over positiveButtonText.
     */
    private final class ShowGameDialogUiTask implements Runnable {
        CharSequence bodyText;
        CharSequence title;
        CharSequence positiveButtonText;
        int positiveButtonTextId;
        int negativeButtonTextId;
        boolean endRound;
        String pictureNormalId;

        ShowGameDialogUiTask(int player) {
            ProfileManager.Profile profile = getProfile(player);
            if (profile != null) {
                pictureNormalId = profile.fields.get("picture_normal_id");
            }
        }

        @Override
        public void run() {
            showPlayerProgress(-1);

            Context context = getActivity();
            boolean isNewLayout = mGameConfig.getBoolean("configKeyNewLayoutDialogButton", null);
            View widowGameDialog;
            LayoutInflater inflater = LayoutInflater.from(context);
            if (isNewLayout)
                widowGameDialog = inflater.inflate(R.layout.game_dialog_title_text_2button, null);
            else
                widowGameDialog = inflater.inflate(R.layout.game_dialog_title_text_2button_old, null);
            mGameDialogCont.removeAllViews();
            mGameDialogCont.addView(widowGameDialog);

            TextView titleView = (TextView) widowGameDialog.findViewById(R.id.title);
            View divTitleView = widowGameDialog.findViewById(R.id.divTitle);

            TextView bodyTextView = (TextView) widowGameDialog.findViewById(R.id.bodyText);
            Button positiveButton = (Button) widowGameDialog.findViewById(R.id.positiveButton);
            Button negativeButton = (Button) widowGameDialog.findViewById(R.id.negativeButton);

            // Clears any pressed state left on the buttons by a tap that landed just before the
            // dialog appeared.
            positiveButton.setPressed(false);
            negativeButton.setPressed(false);

            if (title != null) {
                titleView.setVisibility(View.VISIBLE);
                divTitleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            } else {
                titleView.setVisibility(View.GONE);
                divTitleView.setVisibility(View.GONE);
            }

            if (negativeButtonTextId != 0) {
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setOnClickListener(new GameDialogButtonClickListener(DialogInterface.BUTTON_NEGATIVE, endRound));
                negativeButton.setText(negativeButtonTextId);
            } else {
                negativeButton.setOnClickListener(null);
                negativeButton.setVisibility(View.GONE);
            }
            if (positiveButtonTextId != 0 || positiveButtonText != null) {
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setOnClickListener(new GameDialogButtonClickListener(DialogInterface.BUTTON_POSITIVE, endRound));
                if (positiveButtonTextId != 0)
                    positiveButton.setText(positiveButtonTextId);
                else
                    positiveButton.setText(positiveButtonText);
            } else {
                positiveButton.setOnClickListener(null);
                positiveButton.setVisibility(View.GONE);
            }

            bodyTextView.setText(bodyText);
            // The avatar is resolved by drawable name at run time. An id of 0 means no such
            // drawable exists. Bounds are set to the avatar size because setCompoundDrawables
            // draws nothing for a drawable without bounds.
            if (!Utilites.isEmptyOrNull(pictureNormalId)) {
                int resId = mRes.getIdentifier(pictureNormalId, "drawable", context.getPackageName());
                if (resId != 0) {
                    Drawable drawable = mRes.getDrawable(resId);
                    if (drawable != null) {
                        int size = mRes.getDimensionPixelSize(R.dimen.game_arena_avatar05x_size);
                        drawable.setBounds(0, 0, size, size);
                        bodyTextView.setCompoundDrawables(drawable, null, null, null);
                    }
                }
            }

            mGameDialogCont.setVisibility(View.VISIBLE);
            mGameDialogCont.setTag(System.currentTimeMillis());
        }
    }

    /**
     * After the base task updates the move text, each seat's move blank on card layout key (i, 1)
     * is shown or hidden from the array that showTypeYourMove filled. Seats without a layout are
     * skipped.
     */
    private final class ShowYoreMoveTextUiTask extends YoreMoveUiTask {
        boolean[] visibleBlanks = new boolean[3];

        @Override
        public void run() {
            super.run();
            for (int i = 0; i < visibleBlanks.length; i++) {
                OverlapXYLayout xyLayout = (OverlapXYLayout) getCardContainers().getCardLayouts().get(LayoutTools.getKey(i, 1));
                if (xyLayout == null)
                    continue;
                View blank = xyLayout.getBlankView(i);
                blank.setVisibility(visibleBlanks[i] ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    private final class SetPlayerBarUiTask implements Runnable {
        short[] playerScore;
        short[] playerValueTender;
        int playerIdSetTramp;
        int playerIdSetAceTrump;
        int suitTrump;
        int setPlayer = -1;
        boolean gold;
        boolean hiddenGame;

        private SetPlayerBarUiTask(int setPlayer, short[] playerScore, short[] playerValueTender,
                                   int playerIdSetTramp, int playerIdSetAceTrump, int suitTrump, boolean gold,
                                   boolean hiddenGame) {
            this.setPlayer = setPlayer;
            this.playerScore = playerScore;
            this.playerValueTender = playerValueTender;
            this.playerIdSetTramp = playerIdSetTramp;
            this.playerIdSetAceTrump = playerIdSetAceTrump;
            this.suitTrump = suitTrump;
            this.gold = gold;
            this.hiddenGame = hiddenGame;
        }

        @Override
        public void run() {
            if (mTextInfo1 == null)
                return;
            Context activity = getActivity();
            setTextInfo1(activity, mTextInfo1, gold, hiddenGame);
            if (setPlayer < 0) {
                int numberPlayers = getGamePlayMechanics().getPlayersSize();
                for (int i = 0; i < numberPlayers; i++)
                    setBar(activity, i);
            } else {
                setBar(activity, setPlayer);
            }
        }

        /**
         * Maps the player to a seat first. The avatar is reloaded only when its picture id differs
         * from the one cached in the view's tag, and an empty id hides it. A trump icon from
         * mTrumpImages marks the trump or ace-trump declarer.
         */
        void setBar(Context context, int playerIndex) {
            int cell = Tools.convertRelatively(playerIndex, mGameManager.getManualPlayer());
            ThousandPlayerBar pb = mPlayersBars.get(cell);
            String score = String.valueOf(playerScore[playerIndex]);
            ProfileManager.Profile profile = getProfile(playerIndex);

            pb.scoreView.setText(score);
            String playerName = getPlayerNameById(playerIndex);
            pb.nameView1.setText(playerName);
            pb.nameView2.setText(playerName);
            if (pb.avatarView != null) {
                String pictureNormalId = profile.fields.get("picture_normal_id");
                if (!Utilites.isEmptyOrNull(pictureNormalId)) {
                    if (!pictureNormalId.equals(pb.avatarView.getTag())) {
                        pb.avatarView.setTag(pictureNormalId);
                        pb.avatarView.setVisibility(View.VISIBLE);
                        int resId = mRes.getIdentifier(pictureNormalId, "drawable", context.getPackageName());
                        if (resId > 0) {
                            pb.avatarView.setImageResource(resId);
                        } else {
                            Log.w(TAG, "No such resource drawable was found. " + pictureNormalId);
                        }
                    }
                } else {
                    pb.avatarView.setVisibility(View.GONE);
                    pb.avatarView.setTag(pictureNormalId);
                }
            }
            if (playerIdSetTramp == playerIndex || playerIdSetAceTrump == playerIndex) {
                pb.trumpView.setVisibility(View.VISIBLE);
                pb.trumpView.setImageResource(mTrumpImages.get(suitTrump));
            } else {
                pb.trumpView.setVisibility(View.GONE);
            }

            short truncTenderValue = playerValueTender[playerIndex];
            setTextWord(pb.wordView, truncTenderValue);
        }
    }

    private final class FillScoreSheetUiTask implements Runnable, ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Also serves as the main view's global layout listener, registered in InitViewsUiTask, so
         * the score sheet scrolls to its end after each layout pass.
         */
        ScoreSheet scoreSheet;
        int mNumRound;
        int mNumGoldRound;
        ScrollView downScroll;

        @Override
        public void run() {
            View agreementView = getMainView(2);
            TableLayout downTable;
            AppCompatActivity activity = getActivity();
            LayoutInflater inflater = LayoutInflater.from(activity);
            downTable = (TableLayout) agreementView.findViewById(R.id.downTable);
            downScroll = (ScrollView) agreementView.findViewById(R.id.downScroll);
            View mainView = getGameMainView();

            // Per player, totals are written to the sheet header at that player's seat: row 1 sums
            // categories 3 and 5, row 2 sums 7 and 8, and row 3 shows category 2. The player bar
            // shows the previous round's score and attributes. Round 0 clears the table and shows
            // "---".
            OnClickScoreSheetRow onClickScoreSheetRow = new OnClickScoreSheetRow(scoreSheet, downTable);
            int size = mGameConfig.getPlayersSize();
            for (int i = 0; i < size; i++) {
                int manualPlayer = mGameManager.getManualPlayer();
                int sortedPlayer = Tools.convertRelatively(i, manualPlayer);

                TextView textView = (TextView) agreementView.findViewWithTag("cell_c" + sortedPlayer + "r1");
                textView.setText(String.valueOf(scoreSheet.calculateColumnSum(mNumGoldRound, i, 3) +
                        scoreSheet.calculateColumnSum(mNumGoldRound, i, 5)));

                textView = (TextView) agreementView.findViewWithTag("cell_c" + sortedPlayer + "r2");
                textView.setText(String.valueOf(scoreSheet.calculateColumnSum(mNumGoldRound, i, 7) +
                        scoreSheet.calculateColumnSum(mNumGoldRound, i, 8)));

                textView = (TextView) agreementView.findViewWithTag("cell_c" + sortedPlayer + "r3");
                textView.setText(String.valueOf(scoreSheet.calculateColumnSum(mNumGoldRound, i, 2)));

                int numberRound = mNumRound;
                ViewGroup rootPlayerBar = (ViewGroup) mainView.findViewWithTag("tablePlayer_" + sortedPlayer);
                TextView wordTextView = (TextView) rootPlayerBar.findViewById(R.id.wordPlayer);
                ImageView playerAttr1ImageView = (ImageView) rootPlayerBar.findViewById(R.id.playerAttr1);
                ImageView playerAttr2ImageView = (ImageView) rootPlayerBar.findViewById(R.id.playerAttr2);
                int previousRound = numberRound - 1;

                if (numberRound == 0) {
                    downTable.removeAllViews();
                    wordTextView.setText("---");
                    playerAttr1ImageView.setImageDrawable(null);
                    playerAttr2ImageView.setImageDrawable(null);
                } else {
                    setScoreTextView(activity, previousRound, i,
                            wordTextView, false);
                    setAttrImageView(previousRound, i, playerAttr1ImageView,
                            playerAttr2ImageView);
                }

                // Table rows are reused: one is inflated only when the table has fewer than j + 1
                // children. Rows past numberRound are removed only when the round count is 0.
                for (int j = 0; j < numberRound; j++) {
                    View desk;
                    if (downTable.getChildCount() < j + 1) {
                        desk = inflater.inflate(R.layout.thousand_score_row, null);
                        desk.setOnClickListener(onClickScoreSheetRow);
                        downTable.addView(desk);
                    } else {
                        desk = downTable.getChildAt(j);
                    }

                    TextView scoreTextView = (TextView) desk.findViewWithTag("score_c" + sortedPlayer);
                    setScoreTextView(activity, j, i, scoreTextView, true);

                    ImageView attr1ImageView = (ImageView) desk.findViewWithTag("attr_c" + sortedPlayer);
                    ImageView attr2ImageView = (ImageView) desk.findViewWithTag("attr2_c" + sortedPlayer);
                    setAttrImageView(j, i, attr1ImageView,
                            attr2ImageView);

                    View deviderView = desk.findViewWithTag("div_c" + sortedPlayer);
                    deviderView.setBackgroundResource(getDividerRow2Drawable(j, i));
                }
            }
        }

        /**
         * Scrolls the score sheet to the end of the layout
         */
        @Override
        public void onGlobalLayout() {
            if (downScroll == null) {
                View agreementView = getMainView(2);
                if (agreementView == null) {
                    return;
                }
                downScroll = (ScrollView) agreementView.findViewById(R.id.downScroll);
                // for enable immediate update ScrollView.fullScroll() scrollbars
                downScroll.setScrollbarFadingEnabled(true);
            }
            // Scroll to End
            downScroll.fullScroll(View.FOCUS_DOWN);
        }

        /**
         * Here i is the round and j the player, the reverse of the caller's loop names. A non-zero
         * tender is prefixed as "(n) " in small bold, blue when negative and secondary-colour
         * otherwise. Inside the table, a score equal to the previous round with flag 3 or 4 set
         * prints "-". Example: tender -120, score 340 unchanged with flag 3 gives "(120) -".
         */
        private void setScoreTextView(Context context, int i, int j, TextView scoreTextView,
                                      boolean isTender) {
            int previousScore = scoreSheet.getScore(i - 1, j);
            int score = scoreSheet.getScore(i, j);

            boolean sameAsPrevious = false;
            if (previousScore == score
                    && (scoreSheet.getFlag(i, j, 3) || scoreSheet
                    .getFlag(i, j, 4))) {
                sameAsPrevious = true;
            }

            SpannableStringBuilder ssb = new SpannableStringBuilder();

            int tender = scoreSheet.getTender(i, j);

            if (isTender && tender != 0) {
                int tenderColorId = tender < 0 ? android.R.color.holo_blue_dark : android.R.color.secondary_text_dark;
                int color = context.getResources().getColor(tenderColorId);
                ssb.append("(").append(String.valueOf(Math.abs(tender))).append(") ");
                int length = ssb.length();
                ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new RelativeSizeSpan(0.7f), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan(color), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            score = scoreSheet.getScore(i, j);
            ssb.append(isTender && sameAsPrevious && (i > 0) ? "-" : String.valueOf(score));
            scoreTextView.setText(ssb);
        }

        /**
         * Both slots are cleared, then each takes the icon of its first set flag. SparseIntArray
         * keeps keys in ascending order, so with flags 4 and 7 both set, slot 1 shows bolt_cross.
         */
        private void setAttrImageView(int i, int j, ImageView attr1ImageView,
                                      ImageView attr2ImageView) {
            attr1ImageView.setImageDrawable(null);
            attr2ImageView.setImageDrawable(null);
            for (int n = 0; n < mAttr1Images.size(); n++) {
                int key = mAttr1Images.keyAt(n);
                if (scoreSheet.getFlag(i, j, key)) {
                    attr1ImageView.setImageResource(mAttr1Images.get(key));
                    break;
                }
            }

            for (int n = 0; n < mAttr2Images.size(); n++) {
                int key2 = mAttr2Images.keyAt(n);
                if (scoreSheet.getFlag(i, j, key2)) {
                    attr2ImageView.setImageResource(mAttr2Images.get(key2));
                    break;
                }
            }
        }

        /**
         * Gold (flag 10) overrides hidden (flag 11), and neither set leaves the plain divider.
         */
        int getDividerRow2Drawable(int i, int j) {
            int res = R.drawable.divider_row_scoresheet_2;
            if (scoreSheet.getFlag(i, j, 11))
                res = R.drawable.divider_row_scoresheet_2_hidden;
            if (scoreSheet.getFlag(i, j, 10))
                res = R.drawable.divider_row_scoresheet_2_gold;
            return res;
        }
    }

    /**
     * Refreshes every score and marks the trump or ace-trump declarer's bar with the suit icon.
     * Unless replaying an undo, sound and vibration play, and a suit toast pops over bars of
     * players this device does not control.
     */
    private final class ShowDeclaringTrumpUiTask implements Runnable {
        int playerIdSetTramp;
        int playerIdSetAceTrump;
        int suitTrump;
        short[] playerScore;
        boolean fromUndo;

        @Override
        public void run() {
            for (int i = 0; i < mGameManager.getPlayersSize(); i++) {
                int manualPlayer = mGameManager.getManualPlayer();
                int sorted = Tools.convertRelatively(i, manualPlayer);
                ThousandPlayerBar t = mPlayersBars.get(sorted);

                String score = String.valueOf(playerScore[i]);
                t.scoreView.setText(score);

                if (playerIdSetTramp == i || playerIdSetAceTrump == i) {
                    int imageres = mTrumpImages.get(suitTrump);
                    if (!fromUndo) {
                        playSound(R.raw.mar, 1f);
                        vibrate();
                        if (!mGameManager.isManualControl(i)) {
                            doGameToast(t, imageres);
                        }
                    }
                    t.trumpView.setVisibility(View.VISIBLE);
                    t.trumpView.setImageResource(imageres);
                } else {
                    t.trumpView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Any earlier toast timer on the same bar is cancelled first, so a new toast is not hidden
         * early. The toast disappears after getShowPassPeriod milliseconds, and clearing the tag
         * marks the bar free.
         */
        void doGameToast(final ThousandPlayerBar pb, int imageRes) {
            CountDownTimer ct = (CountDownTimer) pb.toastContView.getTag();
            if (ct != null) ct.cancel();

            pb.toastContView.setVisibility(View.VISIBLE);
            pb.toastTextView.setVisibility(View.GONE);
            pb.toastImageView.setVisibility(View.VISIBLE);
            pb.toastImageView.setImageResource(imageRes);
            final int showPassPeriod = mGameCustom.getShowPassPeriod();
            ct = new CountDownTimer(showPassPeriod, showPassPeriod / 2) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    pb.toastContView.setVisibility(View.INVISIBLE);
                    pb.toastContView.setTag(null);
                }
            }.start();
            pb.toastContView.setTag(ct);
        }
    }


    private final class ShowPlayerTenderValueUiTask implements Runnable {
        int player;
        int value;
        boolean gold;
        boolean hiddenGame;

        @Override
        public void run() {
            int manualPlayer = mGameManager.getManualPlayer();
            int sorted = Tools.convertRelatively(player, manualPlayer);
            ThousandPlayerBar pb = mPlayersBars.get(sorted);
            if (!mGameManager.isManualControl(player)) {
                doGameToast(pb, value > 0 ? String.valueOf(value) : mRes.getString(R.string.nine_game_pass));
            }
            if (mTextInfo1 == null)
                return;
            setTextInfo1(getActivity(), mTextInfo1, gold, hiddenGame);
            setTextWord(pb.wordView, value);
        }

        /**
         * Same timing as the trump toast, but it shows text instead of the suit image.
         */
        void doGameToast(final ThousandPlayerBar pb, String text) {
            CountDownTimer ct = (CountDownTimer) pb.toastContView.getTag();
            if (ct != null) ct.cancel();

            pb.toastContView.setVisibility(View.VISIBLE);
            pb.toastTextView.setVisibility(View.VISIBLE);
            pb.toastImageView.setVisibility(View.GONE);
            pb.toastTextView.setText(text);
            final int showPassPeriod = mGameCustom.getShowPassPeriod();
            ct = new CountDownTimer(showPassPeriod, showPassPeriod / 2) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    pb.toastContView.setVisibility(View.INVISIBLE);
                    pb.toastContView.setTag(null);
                }
            }.start();
            pb.toastContView.setTag(ct);
        }
    }

    /**
     * Builds one ThousandPlayerBar per seat: views tagged "tablePlayer_i", toast containers found
     * by the id name "tostPlayerCont_i", and a second name field in the score sheet cell
     * "cell_c{i}r0". It also wires the dialog containers, the move-text switcher and the scroll
     * listener, and fills the icon maps. Every other UI task depends on this having run.
     */
    private final class InitViewsUiTask implements Runnable {
        @Override
        public void run() {
            View mainView = getGameMainView();
            Context context = getActivity();
            Resources resources = context.getResources();
            String packageName = context.getPackageName();
            int sizePlayers = mGameConfig.getPlayersSize();
            for (int i = 0; i < sizePlayers; i++) {
                ThousandPlayerBar t = new ThousandPlayerBar();

                t.barContView = (ViewGroup) mainView.findViewWithTag("tablePlayer_" + i);

                t.toastContView = (ViewGroup) mainView.findViewById(resources.getIdentifier("tostPlayerCont_" + i, "id", packageName));
                t.toastTextView = (TextView) t.toastContView.findViewById(R.id.tostTextPlayer);
                t.toastImageView = (ImageView) t.toastContView.findViewById(R.id.tostImagePlayer);

                t.nameView1 = (TextView) t.barContView.findViewById(R.id.namePlayer);
                t.nameView2 = (TextView) getMainView(2).findViewWithTag("cell_c" + i + "r0");
                t.scoreView = (TextView) t.barContView.findViewById(R.id.scorePlayer);
                t.wordView = (TextView) t.barContView.findViewById(R.id.wPlayer);
                t.trumpView = (ImageView) t.barContView.findViewById(R.id.trumpPlayer);
                t.avatarView = (ImageView) t.barContView.findViewById(R.id.photoPlayer);
                t.progressView = t.barContView.findViewById(R.id.progressBarPlayer);
                mPlayersBars.put(i, t);

                final int finalPlayer = i;
                OnAgainClickListener avatarClickListener = new OnAgainClickListener() {
                    @Override
                    public void onAgainClick(View view) {
                        // The click converts the seat through Tools.convertRelatively twice
                        // against the manual player and opens profile settings for the result.
                        int manualPlayer = mGameManager.getManualPlayer();
                        int current = Tools.convertRelatively(finalPlayer, manualPlayer);
                        current = Tools.convertRelatively(current, mGameManager.getManualPlayer());
                        showSettingProfile(current);
                    }
                };
                if (t.avatarView != null) {
                    t.avatarView.setOnClickListener(avatarClickListener);
                }
                t.barContView.setOnClickListener(avatarClickListener);
            }

            mTapDialogCont = (ViewGroup) mainView.findViewById(R.id.tapDialogCont);
            mGameDialogCont = (ViewGroup) mainView.findViewById(R.id.gameDialogCont);
            // No drawing cache on the dialog container, so each newly inflated dialog is drawn
            // from its current views.
            mGameDialogCont.setDrawingCacheEnabled(false);

            mainView.setClickable(false);
            mainView.setFocusable(true);
            mainView.setFocusableInTouchMode(true);

            mTextInfo1 = (TextView) mainView.findViewById(R.id.text_info1);
            TextSwitcher textSwitcher = (TextSwitcher) mainView.findViewById(R.id.text_your_move);
            mShowYoreMoveTextUiTask.setYourMoveView(textSwitcher);
            textSwitcher.setFactory(new YoreMoveUiTask.TextViewFactory(context));
            Animation in = AnimationUtils.loadAnimation(context, R.anim.slide_up);
            Animation out = AnimationUtils.loadAnimation(context, R.anim.slide_down);
            textSwitcher.setInAnimation(in);
            textSwitcher.setOutAnimation(out);

            // The observer can be dead once its view tree is gone, so the listener is added only
            // while it is alive.
            ViewTreeObserver observer = mainView.getViewTreeObserver();
            if (observer != null && observer.isAlive())
                observer.addOnGlobalLayoutListener(mFillScoresheetUiTask);

            mTrumpImages.put(-1, R.drawable.ace);
            mTrumpImages.put(3, R.drawable.spades);
            mTrumpImages.put(0, R.drawable.clubs);
            mTrumpImages.put(1, R.drawable.diamonds);
            mTrumpImages.put(2, R.drawable.hearts);

            mAttr2Images.put(0, R.drawable.barrel);
            mAttr2Images.put(1, R.drawable.barrel_cross);
            mAttr1Images.put(7, R.drawable.rosp);
            mAttr1Images.put(8, R.drawable.rosp_cross);

            mAttr1Images.put(3, R.drawable.bolt);
            mAttr1Images.put(4, R.drawable.bolt_cross);
            mAttr2Images.put(5, R.drawable.bolt);
            mAttr2Images.put(6, R.drawable.bolt_cross);

            mAttr1Images.put(9, R.drawable.is555);
        }
    }

    private final class PlayerProgressUiTask implements Runnable {
        int player;

        @Override
        public void run() {
            // A negative player stops every pending timer and hides every indicator.
            if (player < 0) {
                for (int i = 0; i < mPlayersBars.size(); i++) {
                    ThousandPlayerBar b = mPlayersBars.valueAt(i);
                    View progress = b.progressView;
                    if (progress != null) {
                        CountDownTimer cd = (CountDownTimer) progress.getTag();
                        if (cd != null)
                            cd.cancel();
                        progress.setTag(null);
                        progress.setVisibility(View.GONE);
                    }
                }
            } else {
                // The indicator shows only on the mover's seat, and only when this device does not
                // control that player. It appears after a 300 ms timer kept in the view's tag. Any
                // earlier timer is cancelled first, so a move that ends within 300 ms never shows
                // it.
                int manualPlayer = mGameManager.getManualPlayer();
                int sortedPlayer = Tools.convertRelatively(player, manualPlayer);
                for (int i = 0; i < mPlayersBars.size(); i++) {
                    ThousandPlayerBar b = mPlayersBars.valueAt(i);
                    final View progressView = b.progressView;
                    if (progressView != null) {
                        boolean selected = sortedPlayer == mPlayersBars.keyAt(i) &&
                                !mGameManager.isManualControl(player);
                        CountDownTimer ct = (CountDownTimer) progressView.getTag();
                        if (ct != null) {
                            ct.cancel();
                            progressView.setTag(null);
                        }
                        if (selected) {
                            final View progress = progressView;
                            CountDownTimer countDownTimer = new CountDownTimer(300, 300) {
                                @Override
                                public void onTick(long millisUntilFinished) {

                                }

                                @Override
                                public void onFinish() {
                                    progress.setVisibility(View.VISIBLE);
                                }
                            };
                            progress.setTag(countDownTimer);
                            countDownTimer.start();
                        } else {
                            progressView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Attached to every score-sheet row. A click finds the row's round from its position in the
     * table and returns when the view is not a child of it.
     */
    private class OnClickScoreSheetRow implements View.OnClickListener {
        ScoreSheet mScoreSheet;
        ViewGroup mDownTable;

        OnClickScoreSheetRow(ScoreSheet scoreSheet, ViewGroup downTable) {
            mScoreSheet = scoreSheet;
            mDownTable = downTable;
        }

        @Override
        public void onClick(View v) {
            int round = mDownTable.indexOfChild(v);
            if (round < 0)
                return;
        }
    }
}

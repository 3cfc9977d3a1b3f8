/*
 * Runs the Pyramid solitaire screen, wiring the layout, menus, proximity sensor, score and time
 * display and statistics to a PyramidGameManager built from the saved game space. The game manager
 * calls back into this controller from its own thread, and UI work is posted to the UI thread
 * through reusable Runnable tasks or lambdas. The controller is created once through getInstance
 * and kept in the parent Controller, so its fields outlive individual onCreate calls. Dialog
 * results come back through onClick, keyed by dialog id, and statistics objects are created lazily
 * per position and cached in mStatisticsList.
 */
package ru.belnotra.atlas.android.activities.pyramid;

import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.ActivityTools;
import ru.belnotra.atlas.android.configuration.AppPreferences;
import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.configuration.defaults.DefaultValues;
import ru.belnotra.atlas.android.configuration.defaults.PyramidDefaultPreferences;
import ru.belnotra.atlas.android.controller.ActivityToolsKt;
import ru.belnotra.atlas.android.controller.AlertDialogFragmentCompat;
import ru.belnotra.atlas.android.controller.Controller;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.controller.ProximityController;
import ru.belnotra.atlas.android.customization.PyramidCustom;
import ru.belnotra.atlas.android.firebase.firestore.IStore;
import ru.belnotra.atlas.android.game.GameFields;
import ru.belnotra.atlas.android.game.pyramid.GameSpace;
import ru.belnotra.atlas.android.game.pyramid.PyramidGameManager;
import ru.belnotra.atlas.android.gms.GmsSignInHelper;
import ru.belnotra.atlas.android.migration.ConfigurationMigration;
import ru.belnotra.atlas.android.statistics.GameStatistics;
import ru.belnotra.atlas.android.widget.CContainers;
import ru.belnotra.atlas.android.widget.ListMenuItem;
import ru.belnotra.atlas.android.widget.LockedOnClickListener;
import ru.belnotra.atlas.android.widget.OverlapLayout;

public class PyramidController extends GameController {
    /**
     * Dialog id used both as the builder id and as the fragment tag of the "has moves" dialog, so
     * onClick can route its answer.
     */
    static final int DIALOG_HAS_MOVES = 302;

    private final GameConfig_v3 mGameConfig;
    private final PyramidCustom mGameCustom;
    private final AppPreferences mConfiguration;

    /**
     * Lazily filled cache of statistics objects keyed by statistics position, see getStatistics.
     */
    private SparseArray<GameStatistics> mStatisticsList;

    private ProximityController mProximityController;

    private PyramidCContainers mCContainers;
    private PyramidGameManager mGameManager;

    private boolean mScoringVegas = false;
    private CharSequence mTimeTitle;
    private CharSequence mScoreTitle;

    private TextView mTimeView;
    private TextView mScoreView;

    /**
     * Single reusable task instances: their fields are overwritten before each post, so a later
     * call before the task runs makes it show the newer values.
     */
    private final InitTimeScoreUiTask initTimeScoreUiTask = new InitTimeScoreUiTask();
    private final UpdateScreenInfoUiTask mUpdateScreenInfoUiTask = new UpdateScreenInfoUiTask();

    /**
     * Buffers reused on every time and score refresh instead of allocating new strings per tick.
     */
    private StringBuilder mTimeRecycle = new StringBuilder();
    private SpannableStringBuilder mTimeBuffer = new SpannableStringBuilder();
    private SpannableStringBuilder mScoreBuffer = new SpannableStringBuilder();

    private PyramidController(@NonNull Controller controller, @NonNull AppCompatActivity activity) {
        // Game preferences are stored under the "PreferencesPyramid" name with Pyramid defaults,
        // and the base class keeps the config and custom objects that the next lines read back.
        super(controller, new GameConfig_v3(activity, "PreferencesPyramid", new PyramidDefaultPreferences()), new PyramidCustom(activity), activity);
        mConfiguration = controller.getConfiguration();
        mGameConfig = getGameConfig();
        mGameCustom = (PyramidCustom) getGameCustom();

        // Initial capacity matches the number of statistics slots the customization reports.
        mStatisticsList = new SparseArray<>(mGameCustom.getStatisticSize());

        mCContainers = new PyramidCContainers(this);

        // The game resumes from the game space stored in the config, and the manager must be
        // registered with the base class before any game events are handled.
        GameSpace gameSpace = (GameSpace) mGameConfig.loadGameSpace();
        mGameManager = new PyramidGameManager(this, gameSpace);
        setGameManager(mGameManager);

        // The proximity controller may be null, so every use is null-checked; when present, a
        // sensor click draws from the deck and is only active if enabled in the game config.
        mProximityController = ProximityController.getInstance(activity);
        if (mProximityController != null) {
            mProximityController.setClickListener(new SensorDrawDeckClickListener());
            mProximityController.setEnable(mGameConfig.isSensor());
        }
    }

    @Override
    public void onSignInSucceeded() {
    	super.onSignInSucceeded();
        // Statistics migration runs after each successful sign-in as long as the
        // "keyStatisticMigrationV2" flag reads false.
        if(!mGameConfig.getBoolean("keyStatisticMigrationV2", null))
            ConfigurationMigration.migrationStatistic(getActivity(), mGameCustom.getGameId(), mGameConfig, mStatisticsList);
    }

    /**
     * Returns the controller cached under key 6 in the parent Controller, or builds a new one and
     * registers it under the game id, so later calls with a new activity reuse the same state.
     */
    public static PyramidController getInstance(@NonNull Controller controller, @NonNull AppCompatActivity activity) {
        PyramidController gameController = (PyramidController) controller.getActivityController(6);
        if(gameController == null) {
            gameController = new PyramidController(controller, activity);
            controller.putActivityController(gameController.getGameCustom().getGameId(), gameController);
        }
        return gameController;
    }

    @Override
    public void onCreate(@NonNull AppCompatActivity activity, Bundle icicle) {
        super.onCreate(activity, icicle);
        
        // Left-handed mode picks a mirrored layout; setContentView must come before every
        // findViewById below.
        if (mGameConfig.isLeftHanded())
            activity.setContentView(R.layout.pyramid_game_screen_rtl_v2);
        else
            activity.setContentView(R.layout.pyramid_game_screen_v2);

        ViewGroup viewGameScreen = activity.findViewById(R.id.view_game_screen);

        applyWindowInsets(viewGameScreen);

        setMainView(getGameFragmentId(), viewGameScreen);
        
        viewGameScreen.setOnTouchListener(this);

        ViewGroup gameArena = activity.findViewById(R.id.gameArena);
        setGameArenaView(gameArena);

        // Trailing space separates the label from the value appended later in setScreenInfo.
        mTimeTitle = mRes.getText(R.string.solit_game_time) + " ";

        mTimeView = activity.findViewById(R.id.time_text);
        mScoreView = activity.findViewById(R.id.score_text);

        // An ad controller left from a previous activity instance is cleared before a new one is
        // created for this view tree.
        if(adController != null) adController.clear();

        adController = ActivityTools.createAdController(activity, mConfiguration, viewGameScreen, mRes.getString(R.string.adunitid_pyramid_game), mRes.getString(R.string.adunitid_interstitial));

        menuManager.onCreate();

        // Called last, after views, ads and menus are set up, so the game manager can start
        // drawing into a complete screen.
        onPermitGameManager();
    }

    /**
     * The last selected card is deselected first, so a pending selection never carries over into
     * the newly drawn cards.
     */
    public void doDrawDeck() {
        setSelectCard(getLastSelectCard(), false);
        mGameManager.drawDeck();
    }

    @Override
    public boolean hasSelectablePack(int index) {
        return mGameManager.hasSelectablePack(index);
    }

    @Override
    public boolean appMenuSelected(int id, View view) {
        // The base class gets the first chance; only ids it does not consume are handled here.
        if(super.appMenuSelected(id, view)) return true;
        boolean result;
        switch(id){
            case 9:
                // While UI lock 7 is active the draw is skipped, yet the item still counts as
                // handled and returns true.
                if (!isLockUi(7)) {
                    doDrawDeck();
                }
                result = true;
                break;
            case 19:
                PyramidNewGameDialogFrag.show(getActivity(), mConfiguration.getThemeAlertDialogColored());
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }

    /**
     * Safe to call from any thread: the game thread is recognised by its name "atlasGameThread",
     * and any other thread is treated as the UI thread and updates the views directly.
     */
    public void setScreenInfoOnUiThread(int time, int score) {
        // Calls from the game thread are posted to the UI thread
        if ("atlasGameThread".equals(Thread.currentThread().getName())) {
            mUpdateScreenInfoUiTask.time = time;
            mUpdateScreenInfoUiTask.score = score;
            getActivity().runOnUiThread(mUpdateScreenInfoUiTask);
        } else {
            setScreenInfo(time, score);
        }
    }

    /**
     * Only visible views are rebuilt. For example time 125 is formatted by
     * DateUtils.formatElapsedTime as "02:05" after the time label; score 42 shows as "$42" when
     * mScoringVegas is set, otherwise "42".
     */
    private void setScreenInfo(int time, int score) {
        if (mTimeView.isShown()) {
            mTimeBuffer.clear();
            mTimeBuffer.append(mTimeTitle);
            ActivityTools.formatScreenInfoValue(mTimeBuffer, DateUtils.formatElapsedTime(mTimeRecycle, time));
            mTimeView.setText(mTimeBuffer);
        }
        if (mScoreView.isShown()) {
            mScoreBuffer.clear();
            mScoreBuffer.append(mScoreTitle);
            ActivityTools.formatScreenInfoValue(mScoreBuffer, mScoringVegas ? "$" + score : String.valueOf(score));
            mScoreView.setText(mScoreBuffer);
        }
    }

    /**
     * Scoring method 1 sets the score label; any other method clears it. Visibility is applied on
     * the UI thread, while the label fields are set on the calling thread.
     */
    public void initTimeScore(boolean timeFlag, boolean scoreFlag, int scoringMethod) {
        switch (scoringMethod) {
            case 1:
                mScoreTitle = mRes.getText(R.string.solit_game_score) + " ";
                mScoringVegas = false;
                break;
            default:
                mScoreTitle = null;
                mScoringVegas = false;
        }
        initTimeScoreUiTask.visTime = timeFlag;
        initTimeScoreUiTask.visScore = scoreFlag;
        getActivity().runOnUiThread(initTimeScoreUiTask);
    }

    private final class InitTimeScoreUiTask implements Runnable {
        private boolean visTime;
        private boolean visScore;
        @Override
        public void run() {
            mTimeView.setVisibility(visTime ? View.VISIBLE : View.GONE);
            mScoreView.setVisibility(visScore ? View.VISIBLE : View.GONE);
        }
    }
    
    private final class UpdateScreenInfoUiTask implements Runnable {
        int time;
        int score;
        @Override
        public void run() {
            setScreenInfo(time, score);
        }
    }

    /**
     * Switches the blank placeholder image of card layout (0, 7) to level 1 when enabled and level
     * 0 otherwise, on the UI thread; nothing happens if that layout does not exist.
     */
    public void setEnableDealCross(final boolean enable) {

        final Runnable updateBlankLevel = new Runnable() {

            @Override
            public void run() {
                OverlapLayout crossStack = mCContainers.getCardLayouts(0, 7);
                if (crossStack != null) {
                    crossStack.getBlankView().setImageLevel(enable ? 1 : 0);
                }
            }

        };

        getActivity().runOnUiThread(updateBlankLevel);
    }

    @Override
    public List<ListMenuItem> getAppMenuItems() {
        // Eight fixed items come first; the second list (game items, help, beta tester item) is
        // passed through setMenuItemsMultipleOfFour on its own before being appended.
        List<ListMenuItem> itemsList = new ArrayList<>(16);
        itemsList.add(new ListMenuItem(1, R.string.menu_new_game, R.drawable.ic_menu_newgame_1));
        itemsList.add(new ListMenuItem(2, R.string.menu_restart, R.drawable.ic_menu_restart_1));
        itemsList.add(new ListMenuItem(8, R.string.menu_winning_deal, R.drawable.ic_menu_winning_deal_1));
        itemsList.add(new ListMenuItem(3, R.string.menu_settings, R.drawable.ic_menu_settings_1));
        itemsList.add(new ListMenuItem(14, R.string.menu_credits, R.drawable.ic_menu_credits_1));
        itemsList.add(new ListMenuItem(16, R.string.menu_leaderboard, R.drawable.ic_menu_leaderboard_1));
        itemsList.add(new ListMenuItem(15, R.string.menu_achievements, R.drawable.ic_menu_achievements_1));
        itemsList.add(new ListMenuItem(4, R.string.menu_stats, R.drawable.ic_menu_statistics_1));
        List<ListMenuItem> list = new ArrayList<>();
        ActivityToolsKt.getMenuGameItems(getActivity(), list, null, mGameCustom.getGameId());
        list.add(new ListMenuItem(5, R.string.menu_help, R.drawable.ic_menu_faq_book_1));
        addBetaTesterMenuItem(list);
        setMenuItemsMultipleOfFour(list);
        itemsList.addAll(list);
        return itemsList;
    }

    @Override
    public void onResume() {
        // The sensor is started before, and stopped before, the base resume and pause run.
        if (mProximityController != null)
            mProximityController.start();
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mProximityController != null)
            mProximityController.stop();
        super.onPause();
    }

    @Override
    public List<ListMenuItem> getActionBarItems() {
        // Icons are resolved from the current theme's attributes by index; the TypedArray is
        // recycled once all ids have been read.
        TypedArray a = getActivity().obtainStyledAttributes(R.styleable.Theme);
        List<ListMenuItem> itemsList = new ArrayList<>(5);
        itemsList.add(new ListMenuItem(12, 0, a.getResourceId(8, 0)).setClickAnimated(true));
        itemsList.add(new ListMenuItem(10, 0, a.getResourceId(14, 0)).setClickAnimated(true));
        itemsList.add(new ListMenuItem(11, 0, a.getResourceId(9, 0)).setClickAnimated(true));
        itemsList.add(new ListMenuItem(19, 0, a.getResourceId(27, 0)).setClickAnimated(true));
        // Item 9 uses a different theme icon in left-handed mode.
        if(mGameConfig.isLeftHanded())
            itemsList.add(new ListMenuItem(9, 0, a.getResourceId(6, 0)));
        else
            itemsList.add(new ListMenuItem(9, 0, a.getResourceId(10, 0)));
        a.recycle();
        return itemsList;
    }

    @Override
    public void showStatisticScreen(int position) {
        AppCompatActivity activity = getActivity();
        // Statistics require a signed-in account; otherwise the sign-in flow is launched and
        // nothing is shown.
        if(!GmsSignInHelper.isSignedIn(activity)) {
            GmsSignInHelper.startSignInIntent(activity);
            return;
        }

        super.showStatisticScreen(position);

        FragmentManager fm = activity.getSupportFragmentManager();
        // Any dialog already shown under tag "5" is dismissed first, because the statistics dialog
        // is shown under that same tag.
        Fragment fragOptionsMenu = fm.findFragmentByTag(String.valueOf(5));
        if(fragOptionsMenu instanceof DialogFragment)
            ((DialogFragment) fragOptionsMenu).dismiss();

        Bundle data = new Bundle();
        // The dialog receives all statistics slots, the currently active statistics id and the
        // position to open at.
        data.putBundle("statisticsList", getStatisticsList(null, mGameCustom.getStatisticSize()));
        data.putInt("statisticsId", mGameManager.getStatisticId());
        data.putInt("index", position);

        AlertDialogFragmentCompat frag = new StatisticDialogFrag.Builder()
                .setTitle(R.string.menu_stats)
                .setIcon(R.drawable.icon_19_piediagram)
                .setData(data)
                .setPositiveButton(android.R.string.ok)
                .create();

        ActivityTools.showDialogFragment(fm, frag, String.valueOf(5));
    }

    @Override
    public @NonNull GameStatistics getStatistics(int pos) {
        // On first request for a position, a statistics object is created under the name
        // "Statistics" plus the game name id plus the position, e.g. position 2 ends in "...2".
        // Its fields are declared before the snapshot listener and migration run, then it is
        // cached.
        GameStatistics gs = mStatisticsList.get(pos);
        if(gs == null) {
            gs = new GameStatistics(getActivity(), "Statistics" + mGameCustom.getGameNameAsId() + pos, new DefaultValues());
            gs.setFieldsLong(new String[]{"totalGame", "winning", "profit", "loss",
                    "currentScore", "currentTime", "bonus", "totalScore"});
            gs.setFieldsLongArray(new String[]{"recordValue"});
            gs.setFieldsBool(new String[]{"lastResult"});
            gs.addSnapshotListener(IStore.Companion.getJsonCollectionIsUid());

            ConfigurationMigration.migrationFromIPreferencesToIStore(getActivity(), gs);
            mStatisticsList.put(pos, gs);
        }
        return gs;
    }

    @Override
    public String getLeaderBoardId() {
        // The leaderboard follows whichever statistics id the game manager currently uses.
        int id = mGameManager.getStatisticId();
        return mGameCustom.getLeaderBoardId(id);
    }

    /**
     * Shows the game-over text on the UI thread, then saves the game and pushes accomplishments
     * before opening the game-over dialog with the final statistics and last value.
     */
    public void gameOver(final GameStatistics gs, final int lastValue) {
        getActivity().runOnUiThread(() -> getGameMainView().findViewById(R.id.gameArenaGameOverText).setVisibility(View.VISIBLE));
        saveGame();
        pushAccomplishments();
        GameOverDialogFrag.show(getActivity(), mConfiguration.getThemeAlertDialogColored(), gs, lastValue);
    }

    public void requestHasMoves() {
        // Not cancelable, so the player must answer yes or no; the answer comes back to onClick
        // under DIALOG_HAS_MOVES.
        AlertDialogFragmentCompat frag = new AlertDialogFragmentCompat.Builder()
                .setId(PyramidController.DIALOG_HAS_MOVES)
                .setMessage(R.string.pyramid_game_dialog_has_moves)
                .setPositiveButton(R.string.dialog_yes)
                .setNegativeButton(R.string.dialog_no)
                .setCancelable(false)
                .create();
        ActivityTools.showDialogFragment(getActivity().getSupportFragmentManager(), frag, String.valueOf(DIALOG_HAS_MOVES));
    }

    @Override
    public void onClick(DialogInterface dialog, int which, int id, Bundle data) {
        switch(id){
            case PyramidController.DIALOG_HAS_MOVES:
                // Only "yes" starts a new game; "no" leaves the current game as it is.
                if(which == DialogInterface.BUTTON_POSITIVE)
                    onNewGameClicked(false);
                break;
            case 4:
                // A confirmed reset clears the statistics at the position carried in the dialog
                // data, then closes the statistics dialog shown under tag "5".
                if(which == DialogInterface.BUTTON_POSITIVE) {
                    int pos = data.getInt("position");
                    getStatistics(pos).reset();
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    Fragment fragOptionsMenu = fm.findFragmentByTag(String.valueOf(5));
                    if(fragOptionsMenu instanceof DialogFragment)
                        ((DialogFragment) fragOptionsMenu).dismiss();
                }
                break;
            default:
                // Any other dialog id is handled by the base controller.
                super.onClick(dialog, which, id, data);
        }
    }

    @Override
    public void showWrongMove() {

    }

    @Override
    public void fillCardCont(GameFields gameFields, Runnable fillCompleted) {
        // mCContainers is itself the Runnable: it gets the game space and the completion callback
        // first, then runs on the UI thread to lay out the cards.
        mCContainers.setGameSpace((GameSpace) gameFields);
        mCContainers.setDrawCompletedAction(fillCompleted);
        getActivity().runOnUiThread(mCContainers);
    }

    @Override
    public CContainers getCardContainers() {
        return mCContainers;
    }

    private final class SensorDrawDeckClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            doDrawDeck();
        }
    }

    static final class DeckBackClickListener extends LockedOnClickListener {

        PyramidController pyramidController;

        public DeckBackClickListener(PyramidController pyramidController) {
            super(pyramidController);
            this.pyramidController = pyramidController;
        }

        @Override
        public void onClickImp(View view) {
            // Clicks on the deck back are ignored while the menu is open.
            if (pyramidController.isOpenMenu())
                return;
            pyramidController.doDrawDeck();
        }

    }
}

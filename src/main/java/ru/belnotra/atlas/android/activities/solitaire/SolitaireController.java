/*
 * Drives the solitaire screen by connecting the game manager, the card containers, the time and
 * score bar, menus, statistics and dialogs. The constructor loads the saved GameSpace into a
 * SolitaireGameManager and creates one SolCContainers. onCreate then inflates the layout and views
 * that the other methods touch, so it must run before any UI update. The game thread reports
 * progress through setScreenInfoOnUiThread, initTimeScore, setEnableDealCross, fillCardCont and
 * gameOver, and each of these posts its view work to the UI thread. Per-mode GameStatistics are
 * created lazily and cached by id.
 */
package ru.belnotra.atlas.android.activities.solitaire;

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
import ru.belnotra.atlas.android.configuration.defaults.SolitaireDefaultPreferences;
import ru.belnotra.atlas.android.controller.ActivityToolsKt;
import ru.belnotra.atlas.android.controller.AlertDialogFragmentCompat;
import ru.belnotra.atlas.android.controller.Controller;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.controller.ProximityController;
import ru.belnotra.atlas.android.customization.SolitaireCustom;
import ru.belnotra.atlas.android.firebase.firestore.IStore;
import ru.belnotra.atlas.android.game.GameFields;
import ru.belnotra.atlas.android.game.solitaire.GameSpace;
import ru.belnotra.atlas.android.game.solitaire.SolitaireGameManager;
import ru.belnotra.atlas.android.gms.GmsSignInHelper;
import ru.belnotra.atlas.android.migration.ConfigurationMigration;
import ru.belnotra.atlas.android.statistics.GameStatistics;
import ru.belnotra.atlas.android.widget.CContainers;
import ru.belnotra.atlas.android.widget.ListMenuItem;
import ru.belnotra.atlas.android.widget.LockedOnClickListener;
import ru.belnotra.atlas.android.widget.OverlapLayout;

public class SolitaireController extends GameController {
    private final GameConfig_v3 mGameConfig;
    private final SolitaireCustom mGameCustom;
    private final AppPreferences mConfiguration;
    private final SparseArray<GameStatistics> mStatisticsList;
    /**
     * Selects the "$" prefix on the score display and is set by initTimeScore.
     */
    private boolean mScoringVegas = false;

    /**
     * Reused runnables: their fields are overwritten and then posted, so two posts before either
     * runs both show the latest values.
     */
    private final InitTimeScoreUiTask mInitTimeScoreUiTask = new InitTimeScoreUiTask();
    private final UpdateScreenInfoUiTask mUpdateScreenInfoUiTask = new UpdateScreenInfoUiTask();

    /**
     * Scratch buffer reused by DateUtils.formatElapsedTime, which avoids allocating on every tick.
     */
    private StringBuilder mTimeRecycle = new StringBuilder();

    private TextView mTimeView;
    private CharSequence mTimeTitle;
    private SpannableStringBuilder mTimeBuffer = new SpannableStringBuilder();
    private TextView mScoreView;
    private CharSequence mScoreTitle;
    private SpannableStringBuilder mScoreBuffer = new SpannableStringBuilder();

    private SolitaireGameManager mGameManager;
    private SolCContainers mCContainers;

    private ProximityController mProximityController;

    /**
     * Game preferences live in "PreferencesSolitaire", and the saved game space is restored before
     * the manager is built. ProximityController.getInstance may return null, so every later
     * proximity call checks for it.
     */
    private SolitaireController(@NonNull Controller controller, @NonNull AppCompatActivity activity) {
        super(controller, new GameConfig_v3(activity, "PreferencesSolitaire", new SolitaireDefaultPreferences()),
                new SolitaireCustom(activity), activity);

        mConfiguration = controller.getConfiguration();
        mGameConfig = getGameConfig();
        mGameCustom = (SolitaireCustom) getGameCustom();

        mStatisticsList = new SparseArray<>(mGameCustom.getStatisticSize());

        mCContainers = new SolCContainers(this);

        GameSpace gameSpace = (GameSpace) mGameConfig.loadGameSpace();
        mGameManager = new SolitaireGameManager(this, gameSpace);
        setGameManager(mGameManager);

        mProximityController = ProximityController.getInstance(activity);
        if (mProximityController != null) {
            mProximityController.setClickListener(new SensorDeckBackClickListener());
            mProximityController.setEnable(mGameConfig.isSensor());
        }
    }

    public static SolitaireController getInstance(@NonNull Controller controller, @NonNull AppCompatActivity activity) {
        // Reuses the controller registered under id 2; otherwise it builds one and registers it
        // under its SolitaireCustom game id.
        SolitaireController solitaireController = (SolitaireController) controller.getActivityController(2);
        if (solitaireController == null) {
            solitaireController = new SolitaireController(controller, activity);
            controller.putActivityController(solitaireController.getGameCustom().getGameId(), solitaireController);
        }
        return solitaireController;
    }

    @Override
    public void onSignInSucceeded() {
        super.onSignInSucceeded();

        // The statistics migration runs only until the "keyStatisticMigrationV2" flag reads true.
        if (!mGameConfig.getBoolean("keyStatisticMigrationV2", null))
            ConfigurationMigration.migrationStatistic(getActivity(), mGameCustom.getGameId(), mGameConfig, mStatisticsList);
    }

    @Override
    public void onCreate(@NonNull AppCompatActivity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);

        // The left-handed setting picks a mirrored layout; both layouts must provide the same view
        // ids looked up below.
        if (mGameConfig.isLeftHanded())
            activity.setContentView(R.layout.solitaire_game_screen_rtl_v2);
        else
            activity.setContentView(R.layout.solitaire_game_screen_v2);

        ViewGroup mainView = activity.findViewById(R.id.view_game_screen);
        setMainView(getGameFragmentId(), mainView);
        mainView.setOnTouchListener(this);
        applyWindowInsets(mainView);

        setGameArenaView((ViewGroup) activity.findViewById(R.id.gameArena));

        mTimeTitle = mRes.getText(R.string.solit_game_time) + " ";
        mTimeView = activity.findViewById(R.id.time_text);
        mScoreView = activity.findViewById(R.id.score_text);

        // Clears any ad controller left from an earlier activity instance before creating a new
        // one for this main view.
        if (adController != null)
            adController.clear();

        adController = ActivityTools.createAdController(activity, mConfiguration,
                mainView, mRes.getString(R.string.adunitid_solitaire_game),
                mRes.getString(R.string.adunitid_interstitial));

        menuManager.onCreate();

        // Called last so the game manager starts only after views, menu and ads exist.
        onPermitGameManager();
    }

    public int getTakeCard() {
        return mGameManager.getTakeCard();
    }

    public void doDrawDeck() {
        // Clears the current card selection before drawing so a selection does not carry over to
        // the new deck state.
        setSelectCard(getLastSelectCard(), false);
        mGameManager.drawDeck();
    }

    @Override
    public boolean hasSelectablePack(int cardBlank) {
        return mGameManager.hasSelectablePack(cardBlank);
    }

    @Override
    public boolean appMenuSelected(int id, View view) {
        // Base-class items take precedence; only ids it does not handle reach the switch below.
        if (super.appMenuSelected(id, view))
            return true;

        boolean selected = true;
        switch (id) {
            case 9:
                // The draw action is ignored while UI lock 7 is active.
                if (!isLockUi(7))
                    doDrawDeck();
                break;
            case 19:
                SolitaireNewGameDialogFrag.show(getActivity(), mConfiguration.getThemeAlertDialogColored());
                break;
            default:
                selected = false;
                break;
        }
        return selected;
    }

    public void setScreenInfoOnUiThread(int time, int score) {
        // Only the thread named "atlasGameThread" posts to the UI thread; any other caller is
        // assumed to already be on the UI thread and updates the views directly.
        if (Thread.currentThread().getName().equals("atlasGameThread")) {
            mUpdateScreenInfoUiTask.time = time;
            mUpdateScreenInfoUiTask.score = score;
            getActivity().runOnUiThread(mUpdateScreenInfoUiTask);
        } else {
            setScreenInfo(time, score);
        }
    }

    private void setScreenInfo(int time, int score) {
        // Hidden views are skipped. Time uses DateUtils, so 75 seconds shows as "01:15", and in
        // Vegas mode a score of -52 shows as "$-52".
        if (mTimeView.isShown()) {
            mTimeBuffer.clear();
            mTimeBuffer.append(mTimeTitle);

            ActivityTools.formatScreenInfoValue(mTimeBuffer, DateUtils.formatElapsedTime(mTimeRecycle, time));
            mTimeView.setText(mTimeBuffer);
        }

        if (mScoreView.isShown()) {
            mScoreBuffer.clear();
            mScoreBuffer.append(mScoreTitle);

            final String value;
            if (mScoringVegas)
                value = "$" + score;
            else
                value = String.valueOf(score);

            ActivityTools.formatScreenInfoValue(mScoreBuffer, value);
            mScoreView.setText(mScoreBuffer);
        }
    }

    /**
     * Scoring 1 shows points, 2 shows a dollar balance, and any other value clears the title.
     * Titles change on the calling thread, while visibility changes are posted to the UI thread.
     */
    public void initTimeScore(boolean visTime, boolean visScore, int scoring) {
        switch (scoring) {
            case 1:
                mScoreTitle = mRes.getText(R.string.solit_game_score) + " ";
                mScoringVegas = false;
                break;
            case 2:
                mScoreTitle = mRes.getText(R.string.solit_game_balans) + " ";
                mScoringVegas = true;
                break;
            default:
                mScoreTitle = null;
                mScoringVegas = false;
                break;
        }
        mInitTimeScoreUiTask.visTime = visTime;
        mInitTimeScoreUiTask.visScore = visScore;
        getActivity().runOnUiThread(mInitTimeScoreUiTask);
    }

    /**
     * Sets the closed-deck blank image to level 1 when enabled and level 0 otherwise, on the UI
     * thread; it does nothing if that layout does not exist.
     */
    public void setEnableDealCross(final boolean enable) {
        Runnable runnable = () -> {
            OverlapLayout layout = mCContainers.getCardLayouts(0, 7);
            if (layout != null)
                layout.getBlankView().setImageLevel(enable ? 1 : 0);
        };
        getActivity().runOnUiThread(runnable);
    }

    @Override
    public List<ListMenuItem> getAppMenuItems() {
        // Fixed items come first, then the additional items, which pass through
        // setMenuItemsMultipleOfFour before being appended.
        List<ListMenuItem> appMenu = new ArrayList<>(16);

        appMenu.add(new ListMenuItem(1, R.string.menu_new_game, R.drawable.ic_menu_newgame_1));
        appMenu.add(new ListMenuItem(2, R.string.menu_restart, R.drawable.ic_menu_restart_1));

        appMenu.add(blankMenuItem);

        appMenu.add(new ListMenuItem(3, R.string.menu_settings, R.drawable.ic_menu_settings_1));
        appMenu.add(new ListMenuItem(14, R.string.menu_credits, R.drawable.ic_menu_credits_1));
        appMenu.add(new ListMenuItem(16, R.string.menu_leaderboard, R.drawable.ic_menu_leaderboard_1));
        appMenu.add(new ListMenuItem(15, R.string.menu_achievements, R.drawable.ic_menu_achievements_1));
        appMenu.add(new ListMenuItem(4, R.string.menu_stats, R.drawable.ic_menu_statistics_1));

        List<ListMenuItem> additionsMenu = new ArrayList<>();
        ActivityToolsKt.getMenuGameItems(getActivity(), additionsMenu, null, mGameCustom.getGameId());
        additionsMenu.add(new ListMenuItem(5, R.string.menu_help, R.drawable.ic_menu_faq_book_1));

        addBetaTesterMenuItem(additionsMenu);

        setMenuItemsMultipleOfFour(additionsMenu);
        appMenu.addAll(additionsMenu);

        return appMenu;
    }

    @Override
    public void onResume() {
        // The proximity sensor starts before the base resume and stops before the base pause, so
        // sensor draws happen only while the screen is active.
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
        // The theme supplies the icon ids; the TypedArray is recycled once all ids are read.
        TypedArray ta = getActivity().obtainStyledAttributes(R.styleable.Theme);
        ArrayList<ListMenuItem> menuItems = new ArrayList<>(5);

        menuItems.add(new ListMenuItem(12, 0, ta.getResourceId(R.styleable.Theme_iconActionBarHomeCards, 0)).setClickAnimated(true));
        menuItems.add(new ListMenuItem(10, 0, ta.getResourceId(R.styleable.Theme_iconActionBarUndo, 0)).setClickAnimated(true));
        menuItems.add(new ListMenuItem(11, 0, ta.getResourceId(R.styleable.Theme_iconActionBarHint, 0)).setClickAnimated(true));
        menuItems.add(new ListMenuItem(19, 0, ta.getResourceId(R.styleable.Theme_ic27NewGame, 0)).setClickAnimated(true));

        // The draw icon follows the left-handed layout; unlike the other items it has no click
        // animation.
        if (mGameConfig.isLeftHanded()) {
            menuItems.add(new ListMenuItem(9, 0, ta.getResourceId(R.styleable.Theme_iconActionBarDrawLeftHanded, 0)));
        } else {
            menuItems.add(new ListMenuItem(9, 0, ta.getResourceId(R.styleable.Theme_iconActionBarDraw, 0)));
        }

        ta.recycle();
        return menuItems;
    }

    @Override
    public void showStatisticScreen(int localStatisticId) {
        AppCompatActivity activity = getActivity();
        // Without sign-in this starts the sign-in flow and shows no statistics.
        if (!GmsSignInHelper.isSignedIn(activity)) {
            GmsSignInHelper.startSignInIntent(activity);
            return;
        }

        super.showStatisticScreen(localStatisticId);

        final FragmentManager fm = activity.getSupportFragmentManager();

        // Dismisses any dialog already under tag "5" first, so only one statistics dialog stays
        // open under that tag.
        final Fragment statementNewGameDialog = fm.findFragmentByTag(String.valueOf(5));
        if (statementNewGameDialog instanceof AlertDialogFragmentCompat)
            ((AlertDialogFragmentCompat) statementNewGameDialog).dismiss();

        final Bundle data = new Bundle();
        final Bundle statistics = getStatisticsList(null, mGameCustom.getStatisticSize());
        data.putBundle("statisticsList", statistics);
        data.putInt("statisticsId", mGameManager.getStatisticId());
        data.putInt("index", localStatisticId);

        AlertDialogFragmentCompat statisticsDialog = new StatisticDialogFrag.Builder()
                .setTitle(R.string.menu_stats)
                .setIcon(R.drawable.icon_19_piediagram)
                .setData(data)
                .setPositiveButton(android.R.string.ok)
                .create();

        ActivityTools.showDialogFragment(fm, statisticsDialog, String.valueOf(5));
    }

    @NonNull
    @Override
    public GameStatistics getStatistics(int id) {
        // Builds statistics on first use and caches them by id. Storage is named "Statistics" plus
        // the game name id plus the id, so id 3 gets its own store. Fields are declared before
        // migration so the migrated values have their types.
        GameStatistics gameStatistics = mStatisticsList.get(id);

        if (gameStatistics == null) {
            gameStatistics = new GameStatistics(getActivity(), "Statistics" +
                    mGameCustom.getGameNameAsId() + id, new DefaultValues());

            gameStatistics.setFieldsLong(new String[] {
                    "totalGame",
                    "winning",
                    "profit",
                    "loss",
                    "currentScore",
                    "currentTime",
                    "bonus",
                    "totalScore"
            });
            gameStatistics.setFieldsLongArray(new String[] {"recordValue"});
            gameStatistics.setFieldsBool(new String[] {"lastResult"});
            gameStatistics.addSnapshotListener(IStore.Companion.getJsonCollectionIsUid());

            ConfigurationMigration.migrationFromIPreferencesToIStore(getActivity(), gameStatistics);

            mStatisticsList.put(id, gameStatistics);
        }
        return gameStatistics;
    }

    @Override
    public String getLeaderBoardId() {
        final int statisticId = mGameManager.getStatisticId();
        return mGameCustom.getLeaderBoardId(statisticId);
    }

    /**
     * Shows the banner on the UI thread, saves and pushes results, then opens the game-over dialog
     * with the final score.
     */
    public void gameOver(@NonNull GameStatistics gameStatistics, int score) {
        getActivity().runOnUiThread(() -> getGameMainView().findViewById(R.id.gameArenaGameOverText).setVisibility(View.VISIBLE));

        saveGame();
        pushAccomplishments();

        GameOverDialogFrag.show(getActivity(), mConfiguration.getThemeAlertDialogColored(), gameStatistics, score);
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton, int tag, Bundle data) {
        // Tag 4's positive button resets the statistics at the "position" index and closes the
        // open statistics dialog so it does not show the old numbers. Tag 4's other buttons do
        // nothing.
        switch (tag) {
            case 4:
                switch (whichButton) {
                    case DialogInterface.BUTTON_POSITIVE:
                        final GameStatistics gameStatistics = getStatistics(data.getInt("position"));
                        gameStatistics.reset();

                        Fragment statisticDialog = getActivity().getSupportFragmentManager().findFragmentByTag(String.valueOf(5));
                        if (statisticDialog instanceof DialogFragment) {
                            ((DialogFragment) statisticDialog).dismiss();
                        }
                        break;
                }
                break;
            default:
                super.onClick(dialog, whichButton, tag, data);
                break;
        }
    }

    @Override
    public void fillCardCont(GameFields gameFields, Runnable drawCompletedAction) {
        // The game space and completion action are set before the containers are posted, so their
        // run on the UI thread sees the new state.
        mCContainers.setGameSpace((GameSpace) gameFields);
        mCContainers.setDrawCompletedAction(drawCompletedAction);
        getActivity().runOnUiThread(mCContainers);
    }

    @Override
    public CContainers getCardContainers() {
        return mCContainers;
    }

    @Override
    public void showWrongMove() {

    }

    /**
     * Applies the visibility flags set by initTimeScore; it must run on the UI thread.
     */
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
     * Proximity-sensor trigger that draws directly, without the open-menu check that
     * DeckBackClickListener makes.
     */
    private final class SensorDeckBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            doDrawDeck();
        }
    }

    public static final class DeckBackClickListener extends LockedOnClickListener {
        SolitaireController sac;

        DeckBackClickListener(@NonNull SolitaireController ac) {
            super(ac);
            sac = ac;
        }

        @Override
        public void onClickImp(View v) {
            // Taps on the deck are ignored while the menu is open.
            if (sac.isOpenMenu())
                return;

            sac.doDrawDeck();
        }
    }

}

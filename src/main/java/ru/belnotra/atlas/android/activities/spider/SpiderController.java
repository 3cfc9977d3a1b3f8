/*
 * Runs the Spider solitaire screen. Once per module controller it builds the game config,
 * customization, statistics cache and a SpiderGameManager loaded from the saved game space, and
 * getInstance hands back that same registered instance. onCreate then binds the layout, the score
 * and move text tasks, the ads and the menu before it calls onPermitGameManager. The game manager
 * calls back through setScore, setCountMove, gameOver and fillCardCont, and each of these posts
 * its view work to the UI thread. The home-cards bar goes through one reusable OpenCardBarUiTask:
 * openCardsBar writes its flags and the UI thread reads them. In portrait the bar is kept shown;
 * in landscape it slides in, closes itself after a countdown unless it was opened permanently, and
 * slides out.
 */
package ru.belnotra.atlas.android.activities.spider;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.ActivityTools;
import ru.belnotra.atlas.android.activities.freecell.FreeCellController;
import ru.belnotra.atlas.android.configuration.AppPreferences;
import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.configuration.defaults.DefaultValues;
import ru.belnotra.atlas.android.configuration.defaults.SpiderDefaultPreferences;
import ru.belnotra.atlas.android.controller.ActivityToolsKt;
import ru.belnotra.atlas.android.controller.Controller;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.customization.SpiderCustom;
import ru.belnotra.atlas.android.firebase.firestore.IStore;
import ru.belnotra.atlas.android.game.GameFields;
import ru.belnotra.atlas.android.game.spider.GameSpace;
import ru.belnotra.atlas.android.game.spider.SpiderGameManager;
import ru.belnotra.atlas.android.gms.GmsSignInHelper;
import ru.belnotra.atlas.android.migration.ConfigurationMigration;
import ru.belnotra.atlas.android.statistics.GameStatistics;
import ru.belnotra.atlas.android.widget.CContainers;
import ru.belnotra.atlas.android.widget.ListMenuItem;

public final class SpiderController extends GameController {

	private static final String TAG = "SpiderController";

	/**
	 * Action-bar id of the home-cards toggle. menuIdToString returns null for it, and
	 * initHomeCardCont hides and disables it in portrait.
	 */
	private static final int MENU_OPEN_HOME_CARDS_ID = 2000;

	private SpiderCContainers mCContainers;
	private final SpiderCustom mGameCustom;
	private final @NonNull AppPreferences mConfiguration;
	private final GameConfig_v3 mGameConfig;
	private SparseArray<GameStatistics> mStatisticsList;
	private SpiderGameManager mGameManager;
	private ViewGroup mHomeCardsCont;
	private final OpenCardBarUiTask mOpenCardBarUiTask;
	/**
	 * One map reused on every illumination refresh: the game manager fills it and the same
	 * instance is passed to the base refresh.
	 */
	private ArrayMap<Integer, List<Integer>> mDisableCardNDeckColumns = new ArrayMap<>();
	/**
	 * Both tasks are created in onCreate, so setScore and setCountMove need onCreate to have run
	 * first. Each call overwrites the task's text and then posts the task.
	 */
	private FreeCellController.UpdateScreenInfoUiTask scoreTextUiTask;
	private FreeCellController.UpdateScreenInfoUiTask moveCountTextUiTask;

	/**
	 * Private; instances come from getInstance. The game space is read from the saved config
	 * before the manager is built, so a new manager starts from the persisted deal.
	 */
	private SpiderController(@NonNull Controller moduleController, @NonNull AppCompatActivity activity) {
		super(moduleController,
				new GameConfig_v3(activity, "PreferencesSpider", new SpiderDefaultPreferences()),
				new SpiderCustom(activity),
				activity);

		mConfiguration = moduleController.getConfiguration();
		mGameConfig = getGameConfig();
		mGameCustom = new SpiderCustom(activity);
		mStatisticsList = new SparseArray<>(mGameCustom.getStatisticSize());
		mCContainers = new SpiderCContainers(this);

		GameSpace gameSpace = (GameSpace) mGameConfig.loadGameSpace();
		mGameManager = new SpiderGameManager(this, gameSpace);
		setGameManager(mGameManager);

		mOpenCardBarUiTask = new OpenCardBarUiTask();
	}

	@Override
	public void onSignInSucceeded() {
		super.onSignInSucceeded();

		// Statistics migration runs on sign-in only while "keyStatisticMigrationV2" reads false.
		// The cached statistics list is passed in along with the game config.
		if (!mGameConfig.getBoolean("keyStatisticMigrationV2", null)) {
			ConfigurationMigration.migrationStatistic(getActivity(), mGameCustom.getGameId(), mGameConfig, mStatisticsList);
		}
	}

	/*========================================================================*\
    			Статические методы
    \*========================================================================*/

	public static SpiderController getInstance(@NonNull Controller moduleController, @NonNull AppCompatActivity activity) {
		// Looks up the controller registered in slot 4. When none exists, a new one is built and
		// registered under its game id, so later calls reuse that instance and its game state
		// while the module controller holds it.
		SpiderController instance = (SpiderController) moduleController.getActivityController(4);

		if (instance == null) {
			instance = new SpiderController(moduleController, activity);
			moduleController.putActivityController(instance.getGameCustom().getGameId(), instance);
		}

		return instance;
	}

	/*========================================================================*\
    			Переопределяемые методы
    \*========================================================================*/

	@Override
	public void onCreate(@NonNull AppCompatActivity activity, Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);

		// Inflates the layout, applies window insets, registers the screen as the main view and
		// routes its touches through this controller.
		activity.setContentView(R.layout.spider_game_screen_v2);

		ViewGroup viewGameScreen = (ViewGroup) activity.findViewById(R.id.view_game_screen);
		applyWindowInsets(viewGameScreen);
		setMainView(getGameFragmentId(), viewGameScreen);
		viewGameScreen.setOnTouchListener(this);

		setGameArenaView((ViewGroup) activity.findViewById(R.id.gameArena));

		// Each task keeps a label prefix that ends in a space; setScore and setCountMove later
		// supply only the number.
		scoreTextUiTask = new FreeCellController.UpdateScreenInfoUiTask(mRes.getText(R.string.solit_game_score) + " ", (TextView) activity.findViewById(R.id.score_text));
		moveCountTextUiTask = new FreeCellController.UpdateScreenInfoUiTask(mRes.getText(R.string.spider_game_moves) + " ", (TextView) activity.findViewById(R.id.countMove_text));

		// The controller instance outlives activity recreation through getInstance, so an ad
		// controller from an earlier onCreate may still exist. It is cleared before the new one
		// replaces it.
		if (adController != null) adController.clear();
		adController = ActivityTools.createAdController(activity,
				mConfiguration,
				viewGameScreen,
				mRes.getString(R.string.adunitid_spider_game),
				mRes.getString(R.string.adunitid_interstitial));

		mHomeCardsCont = (ViewGroup) activity.findViewById(R.id.home_cards);

		menuManager.onCreate();

		// Called last, so the game manager starts only once the views, the text tasks and the menu
		// exist.
		onPermitGameManager();
	}

	@Override
	public boolean hasSelectablePack(int recurLevel) {
		return mGameManager.hasSelectablePack(recurLevel);
	}

	@Override
	public boolean appMenuSelected(int menuId, View v) {
		// The base controller handles the shared menu ids first; the Spider ids below are checked
		// only when it declines.
		if (super.appMenuSelected(menuId, v))
			return true;

		switch (menuId) {
			case MENU_OPEN_HOME_CARDS_ID:
				// Asks for the opposite of the bar's current state. The permanently, openAnim and
				// completion-action flags keep the values from the previous openCardsBar call.
				mOpenCardBarUiTask.showCardBar = !mOpenCardBarUiTask.opened;
				getActivity().runOnUiThread(mOpenCardBarUiTask);
				break;
			case 19:
				SpiderNewGameDialogFrag.show(getActivity(), mConfiguration.getThemeAlertDialogColored());
				break;
			default:
				return false;
		}
		return true;
	}

	@Override
	protected String menuIdToString(int menuId) {
		return menuId == MENU_OPEN_HOME_CARDS_ID ? null : super.menuIdToString(menuId);
	}

	public void setScore(int score) {
		scoreTextUiTask.text = String.valueOf(score);
		getActivity().runOnUiThread(scoreTextUiTask);
	}

	@Override
	public void refreshCardIllumination(boolean illumination) {
		// The manager fills the shared map with the columns to dim for the given illumination
		// setting, and the base refresh then applies it.
		mGameManager.createDisableCardNDecks(illumination, mDisableCardNDeckColumns);
		refreshCardIllumination(6, mDisableCardNDeckColumns);
	}

	public void setCountMove(int countMove) {
		moveCountTextUiTask.text = String.valueOf(countMove);
		getActivity().runOnUiThread(moveCountTextUiTask);
	}

	public void deckClick() {
		// Ignored while the UI lock reports busy. Otherwise the current card selection is cleared
		// before the manager deals from the deck.
		if (isLockUi(7))
			return;

		setSelectCard(getLastSelectCard(), false);
		mGameManager.deckDraw();
	}

	@Override
	public void onOpenActionBar(boolean open) {
		super.onOpenActionBar(open);
		// Opening the action bar also shows the cards bar without animation and not permanently,
		// so the auto-close countdown starts.
		if (open)
			openCardsBar(true, false, false, null);
	}

	@Override
	public void updateConfiguration(Configuration configuration) {
		super.updateConfiguration(configuration);
		initHomeCardCont(configuration.orientation);
	}

	/**
	 * Portrait: the toggle item is hidden and the bar is forced visible and opened permanently.
	 * Landscape: the toggle is enabled and the bar is closed. The action bar item is refreshed
	 * afterwards either way.
	 */
	private void initHomeCardCont(int orientation) {
		final ListMenuItem item = getActionBarItem(MENU_OPEN_HOME_CARDS_ID);

		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			item.setEnable(false);
			item.setVisible(false);
			mHomeCardsCont.setVisibility(View.VISIBLE);
			openCardsBar(true, true, null);
		}
		else {
			item.setEnable(true);
			item.setVisible(true);
			openCardsBar(false, false, null);
		}
		updateActionBarOnUiThread(MENU_OPEN_HOME_CARDS_ID);
	}

	/**
	 * Public overload that always requests the open animation.
	 */
	public int openCardsBar(boolean isOpenCardsBar, boolean permanently, Runnable drawCompletedAction) {
		return openCardsBar(isOpenCardsBar, permanently, true, drawCompletedAction);
	}

	private int openCardsBar(boolean isOpenCardsBar, boolean permanently, boolean isOpenAnim, Runnable drawCompletedAction) {
		// Returns the animation time the caller can wait for. It is the full duration only when
		// the requested state differs from the current one; for example, if the bar is already
		// open and open is requested, it returns 0. The task is shared, so a second call made
		// before the first one runs overwrites these flags.
		int duration = (mOpenCardBarUiTask.opened != isOpenCardsBar) ? mOpenCardBarUiTask.duration : 0;
		mOpenCardBarUiTask.showCardBar = isOpenCardsBar;
		mOpenCardBarUiTask.drawCompletedAction = drawCompletedAction;
		mOpenCardBarUiTask.openAnim = isOpenAnim;
		mOpenCardBarUiTask.permanently = permanently;
		getActivity().runOnUiThread(mOpenCardBarUiTask);
		return duration;
	}

	/*========================================================================*\
    			Публичные методы
    \*========================================================================*/
	@Override
	public List<ListMenuItem> getActionBarItems() {
		// The Theme attribute indices pick the icon for each action-bar item. The array is
		// recycled once the ids are read.
		final TypedArray a = getActivity().obtainStyledAttributes(R.styleable.Theme);

		final List<ListMenuItem> items = new ArrayList<>(5);
		items.add(new ListMenuItem(12, 0, a.getResourceId(8, 0)).setClickAnimated(true));
		items.add(new ListMenuItem(10, 0, a.getResourceId(14, 0)).setClickAnimated(true));
		items.add(new ListMenuItem(11, 0, a.getResourceId(9, 0)).setClickAnimated(true));
		items.add(new ListMenuItem(19, 0, a.getResourceId(27, 0)).setClickAnimated(true));
		// The home-cards toggle is the only item added without a click animation.
		items.add(new ListMenuItem(MENU_OPEN_HOME_CARDS_ID, 0, a.getResourceId(7, 0)));
		a.recycle();

		return items;
	}

	@Override
	public List<ListMenuItem> getAppMenuItems() {
		// The fixed group comes first. The second group holds the game links, help and the
		// beta-tester item; it goes through setMenuItemsMultipleOfFour before it is appended.
		final List<ListMenuItem> items = new ArrayList<>(16);
		items.add(new ListMenuItem(1, R.string.menu_new_game, R.drawable.ic_menu_newgame_1));
		items.add(new ListMenuItem(2, R.string.menu_restart, R.drawable.ic_menu_restart_1));
		items.add(new ListMenuItem(8, R.string.menu_winning_deal, R.drawable.ic_menu_winning_deal_1));
		items.add(new ListMenuItem(3, R.string.menu_settings, R.drawable.ic_menu_settings_1));
		items.add(new ListMenuItem(14, R.string.menu_credits, R.drawable.ic_menu_credits_1));
		items.add(new ListMenuItem(16, R.string.menu_leaderboard, R.drawable.ic_menu_leaderboard_1));
		items.add(new ListMenuItem(15, R.string.menu_achievements, R.drawable.ic_menu_achievements_1));
		items.add(new ListMenuItem(4, R.string.menu_stats, R.drawable.ic_menu_statistics_1));

		final List<ListMenuItem> items2 = new ArrayList<>();
		ActivityToolsKt.getMenuGameItems(getActivity(), items2, null, mGameCustom.getGameId());
		items2.add(new ListMenuItem(5, R.string.menu_help, R.drawable.ic_menu_faq_book_1));

		addBetaTesterMenuItem(items2);
		setMenuItemsMultipleOfFour(items2);
		items.addAll(items2);
		return items;
	}

	@Override
	public @NonNull GameStatistics getStatistics(int id) {
		// Statistics are created lazily per id and then cached, so every later call returns the
		// same object. The preference name is "Statistics" plus the game name plus the id; id 2,
		// for example, gives a name ending in "2". Field types are declared before the snapshot
		// listener is attached and the migration runs.
		GameStatistics gs = mStatisticsList.get(id);
		if (gs == null) {
			gs = new GameStatistics(getActivity(), "Statistics" + mGameCustom.getGameNameAsId() + id, new DefaultValues());
			gs.setFieldsLong(new String[]{"totalGame", "winning", "profit", "loss", "currentScore",
					"currentTime", "totalScore"});
			gs.setFieldsLongArray(new String[]{"recordValue"});
			gs.setFieldsBool(new String[]{"lastResult"});
			gs.addSnapshotListener(IStore.Companion.getJsonCollectionIsUid());

			ConfigurationMigration.migrationFromIPreferencesToIStore(getActivity(), gs);

			mStatisticsList.put(id, gs);
		}
		return gs;
	}

	@Override
	public void showStatisticScreen(int activeTab) {
		final AppCompatActivity activity = getActivity();

		// When the player is not signed in, sign-in is started and the statistics screen is not
		// shown on this call.
		if (!GmsSignInHelper.isSignedIn(activity)) {
			GmsSignInHelper.startSignInIntent(activity);
			return;
		}

		super.showStatisticScreen(activeTab);

		final FragmentManager fm = activity.getSupportFragmentManager();
		// Any statistics dialog already shown under tag "5" is dismissed first, so only one is
		// open under that tag.
		final Fragment fIstats = fm.findFragmentByTag(String.valueOf(5));
		if (fIstats != null && fIstats instanceof DialogFragment)
			((DialogFragment)fIstats).dismiss();

		final Bundle args = new Bundle();
		// The dialog gets every statistics set, the manager's current statistics id and the tab to
		// open.
		args.putBundle("statisticsList", getStatisticsList(null, mGameCustom.getStatisticSize()));
		args.putInt("statisticsId", mGameManager.getStatisticId());
		args.putInt("index", activeTab);
		StatisticDialogFrag f2 = (StatisticDialogFrag) new StatisticDialogFrag.Builder()
				.setTitle(R.string.menu_stats)
				.setIcon(R.drawable.icon_19_piediagram)
				.setData(args)
				.setPositiveButton(android.R.string.ok)
				.create();

		ActivityTools.showDialogFragment(fm, f2, String.valueOf(5));
	}

	@Override
	public String getLeaderBoardId() {
		// The leaderboard follows the statistics id that the game manager currently uses.
		int id = mGameManager.getStatisticId();
		return mGameCustom.getLeaderBoardId(id);
	}

	public void gameOver(GameStatistics gs, int id) {
		// Only the game-over label change is posted to the UI thread. Saving and pushing
		// accomplishments run on the calling thread before the dialog is shown.
		getActivity().runOnUiThread(() -> {
			getGameMainView().findViewById(R.id.gameArenaGameOverText).setVisibility(View.VISIBLE);
		});

		saveGame();
		pushAccomplishments();

		GameOverDialogFrag.show(getActivity(), mConfiguration.getThemeAlertDialogColored(), gs, id);
	}

	public void showWrongMove(int messageResId) {
		showToast(R.string.spider_game_dialog_wrong_move_1, 0, 0);
	}

	/**
	 * Обработчик события нажатия на кнопки диалоговых окон.
	 *
	 * @param di      передаётся в родительский обработчик
	 * @param which   тип нажатой кнопки
	 * @param id	  идентификатор окна. Передаётся при создании окна диалога.
	 * @param args  передаётся при создании окна диалога. Может быть <code>null</code>
	 *                если данные не были переданы при создании окна диалога.
	 */
	@Override
	public void onClick(DialogInterface di, int which, int id, Bundle args) {
		switch (id) {
			case 4:
				// Dialog 4 confirms a statistics reset. It needs args holding "position", resets
				// that set, and closes the open statistics dialog so it no longer shows the old
				// figures.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					int position = args.getInt("position");
					GameStatistics gs = getStatistics(position);
					gs.reset();

					Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag(String.valueOf(5));
					if (f != null && f instanceof DialogFragment)
						((DialogFragment)f).dismiss();
				}
				break;

			default:
				super.onClick(di, which, id, args);
				break;
		}
	}

	@Override
	public void showWrongMove() {
	}

	@Override
	public void fillCardCont(GameFields gameFields, Runnable drawCompletedAction) {
		// The card containers object is itself the Runnable. It takes the game space and the
		// completion action and is then run on the UI thread.
		mCContainers.setGameSpace((GameSpace)gameFields);
		mCContainers.setDrawCompletedAction(drawCompletedAction);
		getActivity().runOnUiThread(mCContainers);
	}

	@Override
	public CContainers getCardContainers() {
		return mCContainers;
	}

	/**
	 * Forwards deck clicks to deckClick unless touches are locked or a menu is open. It starts
	 * unlocked.
	 */
	public static final class DeckClickListener implements View.OnClickListener {
		private SpiderController sac;
		private boolean mLock;

		DeckClickListener(SpiderController sac) {
			mLock = false;
			this.sac = sac;
		}

		public void setLockTouch(boolean lock) {
			mLock = lock;
		}

		@Override
		public void onClick(View v) {
			if (mLock || sac.isOpenMenu())
				return;
			sac.deckClick();
		}
	}

	/**
	 * Single shared runnable for the home-cards bar. Callers set showCardBar, permanently,
	 * openAnim and drawCompletedAction and then post it. opened records the state most recently
	 * requested.
	 */
	private final class OpenCardBarUiTask implements Runnable {
		private CountDownTimer timer;
		boolean opened = false;
		boolean showCardBar;
		boolean permanently;
		boolean openAnim;
		public Runnable drawCompletedAction;
		private OpenBarAnimationListener openBarAnimationListener = new OpenBarAnimationListener();
		private CloseBarAnimationListener closeBarAnimationListener = new CloseBarAnimationListener();
		/**
		 * Read once from resources when the task is constructed.
		 */
		final int duration = mRes.getInteger(R.integer.def_value_spider_animation_bar_duration);

		@Override
		public void run() {
			Context context = getActivity();
			int orientation = context.getResources().getConfiguration().orientation;
			// In portrait nothing is animated: the completion action runs at once and the bar
			// counts as open.
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (drawCompletedAction != null)
					drawCompletedAction.run();
				opened = true;
				return;
			}

			// Close path. If the bar is already gone, the completion action runs at once.
			// Otherwise a slide-right animation starts and CloseBarAnimationListener hides the bar
			// and runs the action when the slide ends. opened becomes false straight away.
			if (!showCardBar) {
				if (mHomeCardsCont.getVisibility() == View.GONE) {
					if (drawCompletedAction != null)
						drawCompletedAction.run();
					opened = false;
					permanently = false;
					return;
				}

				Animation a = AnimationUtils.loadAnimation(context, R.anim.slide_right);
				a.setAnimationListener(closeBarAnimationListener);
				a.setDuration(duration);
				LayoutAnimationController controller = new LayoutAnimationController(a, 0.0F);
				mHomeCardsCont.setLayoutAnimation(controller);
				mHomeCardsCont.scheduleLayoutAnimation();
				mHomeCardsCont.invalidate();
				opened = false;
				permanently = false;
				return;
			}

			// A running countdown is cancelled, so each open request restarts the auto-close
			// timer.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}

			if (!permanently) {
				// The resource value is passed as the countdown length in milliseconds, with
				// one-second ticks. Permanent opens start no timer.
				final int countTimeToClose = mRes.getInteger(R.integer.def_value_spider_auto_close_bar_count);
				timer = new BarCountDownTimer(countTimeToClose, 1000L).start();
			}

			// Already visible: no animation is needed, so the completion action runs now.
			if (mHomeCardsCont.getVisibility() == View.VISIBLE) {
				if (drawCompletedAction != null) drawCompletedAction.run();
				opened = true;
				return;
			}

			mHomeCardsCont.setVisibility(View.VISIBLE);
			// With openAnim set, the completion action runs from OpenBarAnimationListener when the
			// slide-left animation ends.
			if (openAnim) {
				Animation a = AnimationUtils.loadAnimation(context, R.anim.slide_left);
				a.setAnimationListener(openBarAnimationListener);
				a.setDuration(duration);
				LayoutAnimationController controller = new LayoutAnimationController(a, 0.0F);
				mHomeCardsCont.setLayoutAnimation(controller);
				mHomeCardsCont.scheduleLayoutAnimation();
			}
			mHomeCardsCont.invalidate();
			opened = true;
		}

		private final class CloseBarAnimationListener implements Animation.AnimationListener {

			@Override
			public void onAnimationStart(Animation animation) { }

			@Override
			public void onAnimationEnd(Animation animation) {
				// The container is set to GONE only after the slide ends, so it stays on screen
				// while it animates out.
				mHomeCardsCont.setVisibility(View.GONE);
				if (drawCompletedAction != null) drawCompletedAction.run();
			}

			@Override
			public void onAnimationRepeat(Animation animation) { }
		}

		private final class OpenBarAnimationListener implements Animation.AnimationListener {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (drawCompletedAction != null) drawCompletedAction.run();
			}

			@Override
			public void onAnimationRepeat(Animation animation) { }
		}

		private final class BarCountDownTimer extends CountDownTimer {

			BarCountDownTimer(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);
			}

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				// A bar made permanent since the timer started stays open. Otherwise, in landscape
				// with the bar still visible, the task is rerun with showCardBar false, which
				// takes the animated close path.
				if (permanently) return;
				if ((getActivity().getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) &&
						(mHomeCardsCont.getVisibility() == View.VISIBLE)) {
					showCardBar = false;
					permanently = false;
					OpenCardBarUiTask.this.run();
				}
			}
		}
	}
}

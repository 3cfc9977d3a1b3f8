/*
 * Runs the FreeCell game screen: it builds the game config, card containers and game manager once,
 * then wires the layout, score and move counters, menus, statistics dialog and game-over flow onto
 * the activity passed to onCreate. The game manager reports back through setScore, setCountMove,
 * setDealNumber, fillCardCont and gameOver, and each of these hands the UI work to the activity's
 * UI thread. Statistics are created lazily and shared by the statistics screen, sign-in migration
 * and the reset dialog. One controller per game is kept in the Controller, so getInstance must be
 * used rather than the private constructor.
 */
package ru.belnotra.atlas.android.activities.freecell;

import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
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
import ru.belnotra.atlas.android.configuration.defaults.FreeCellDefaultPreferences;
import ru.belnotra.atlas.android.controller.ActivityToolsKt;
import ru.belnotra.atlas.android.controller.Controller;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.customization.FreeCellCustom;
import ru.belnotra.atlas.android.firebase.firestore.IStore;
import ru.belnotra.atlas.android.game.GameFields;
import ru.belnotra.atlas.android.game.freecell.FreeCellGameManager;
import ru.belnotra.atlas.android.game.freecell.GameSpace;
import ru.belnotra.atlas.android.gms.GmsSignInHelper;
import ru.belnotra.atlas.android.migration.ConfigurationMigration;
import ru.belnotra.atlas.android.statistics.GameStatistics;
import ru.belnotra.atlas.android.widget.CContainers;
import ru.belnotra.atlas.android.widget.ListMenuItem;

public final class FreeCellController extends GameController {
	/**
	 * Holds the last deal label written by setDealNumber, and is posted to the UI thread each time
	 * it is set.
	 */
	private final class SetDealNumberUiTask implements Runnable {
		private String dealNumber;

		@Override
		public void run() {
		}
	}
	
	/**
	 * Reusable UI-thread task that renders "title + value" into one TextView, reusing one
	 * SpannableStringBuilder so repeated updates do not allocate a new buffer.
	 */
	public static final class UpdateScreenInfoUiTask implements Runnable {
		/**
		 * Written by the caller before posting. Because the same instance is reused, two updates
		 * posted before the first run both show the later value.
		 */
		public String text;
		private CharSequence mTitle;
		private TextView mView;
		private SpannableStringBuilder mBuffer = new SpannableStringBuilder();
		
		public UpdateScreenInfoUiTask(CharSequence title, TextView view) {
			mTitle = title;
			mView = view;
		}
		
		@Override
		public void run() {
			// A view that is not shown is skipped, and it keeps its old text until the next update
			// while it is shown.
			if(mView.isShown()) {
				mBuffer.clear();
				mBuffer.append(mTitle);
				ActivityTools.formatScreenInfoValue(mBuffer, text);
				mView.setText(mBuffer);
			}
		}
	}
	
	private final GameConfig_v3 mGameConfig;
	private final FreeCellCustom mGameCustom;
	
	private final SetDealNumberUiTask dealNumberUiTask = new SetDealNumberUiTask();
	private UpdateScreenInfoUiTask scoreTextUiTask;
	private UpdateScreenInfoUiTask moveCountTextUiTask;
	/**
	 * Reused map, refilled by the game manager on each refreshCardIllumination call.
	 */
	private ArrayMap<Integer, List<Integer>> mDisableCardNDeckColumns = new ArrayMap<>();
	
	private FCCardContainers mCContainers;
	private AppPreferences mConfiguration;
	private FreeCellGameManager mGameManager;
	private GameStatistics mStatistics;
	
	/**
	 * The FreeCell config and customization are built here and passed to the superclass, then read
	 * back through the getters. The saved game space is loaded before the manager is created, so a
	 * game resumes in the state it was saved in.
	 */
	private FreeCellController(@NonNull Controller controller, @NonNull AppCompatActivity activity) {
		super(controller, new GameConfig_v3(activity, "PreferencesFreeCell", new FreeCellDefaultPreferences()), new FreeCellCustom(activity), activity);
		mConfiguration = controller.getConfiguration();
		mGameConfig = getGameConfig();
		mGameCustom = (FreeCellCustom) getGameCustom();
		mCContainers = new FCCardContainers(this);
		GameSpace gameSpace = (GameSpace) mGameConfig.loadGameSpace();
		mGameManager = new FreeCellGameManager(this, gameSpace);
		setGameManager(mGameManager);
	}
	
	@Override
	public void onSignInSucceeded() {
		super.onSignInSucceeded();
		// Statistics migration runs only while the config flag is false, and it forces creation of
		// the lazy statistics object through getStatistics.
		if(!mGameConfig.getBoolean("keyStatisticMigrationV2", null)) {
			ConfigurationMigration.migrationStatistic(getActivity(), mGameCustom.getGameId(), mGameConfig, getStatistics(0));
		}
	}
	
	// static - instance ................................................................................................................................................................................
	@NonNull
	public static FreeCellController getInstance(@NonNull Controller controller, @NonNull AppCompatActivity activity) {
		// Returns the controller already registered with the Controller, or creates and registers
		// a new one. The activity argument is used only on first creation.
		FreeCellController controlledApp = (FreeCellController) controller.getActivityController(5);
		if(controlledApp == null) {
			controlledApp = new FreeCellController(controller, activity);
			controller.putActivityController(controlledApp.getGameCustom().getGameId(), controlledApp);
		}
		
		return controlledApp;
	}
	
	// override - GameController  .......................................................................................................................................................................
	
	@Override
	public void onCreate(@NonNull AppCompatActivity activity, Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);
		
		// The content view must be set before any findViewById below. The score and move tasks are
		// created here, so setScore and setCountMove need onCreate to have run first.
		activity.setContentView(R.layout.freecell_game_screen_v2);
		ViewGroup gameView = (ViewGroup) activity.findViewById(R.id.view_game_screen);
		applyWindowInsets(gameView);
		
		setMainView(getGameFragmentId(), gameView);
		gameView.setOnTouchListener(this);
		setGameArenaView((ViewGroup) activity.findViewById(R.id.gameArena));
		
		scoreTextUiTask = new UpdateScreenInfoUiTask(mRes.getText(R.string.solit_game_score) + " ", (TextView) activity.findViewById(R.id.score_text));
		moveCountTextUiTask = new UpdateScreenInfoUiTask(mRes.getText(R.string.spider_game_moves) + " ", (TextView) activity.findViewById(R.id.countMove_text));
		
		// Any earlier ad controller is cleared before a new one is bound to this gameView.
		if(adController != null) adController.clear();
		adController = ActivityTools.createAdController(activity, mConfiguration, gameView, mRes.getString(R.string.adunitid_freecell_game), mRes.getString(R.string.adunitid_interstitial));
		
		menuManager.onCreate();
		
		// Called last, once views, counters, ads and menu are in place.
		onPermitGameManager();
	}
	
	@NonNull
	@Override
	public GameStatistics getStatistics(int player) {
		// Built on first use only. The player argument is ignored, so every caller shares one
		// instance keyed by "Statistics" plus the game name id.
		if(mStatistics == null) {
			mStatistics = new GameStatistics(getActivity(), "Statistics" + mGameCustom.getGameNameAsId(), new DefaultValues());
			mStatistics.setFieldsLong(new String[] {
				"totalGame",  "winning", "profit", "loss", "currentScore", "currentTime", "totalScore"
			});
			mStatistics.setFieldsLongArray(new String[] {"recordValue"});
			mStatistics.setFieldsBool(new String[] {"lastResult"});
			mStatistics.addSnapshotListener(IStore.Companion.getJsonCollectionIsUid());
			ConfigurationMigration.migrationFromIPreferencesToIStore(getActivity(), mStatistics);
		}
		
		return mStatistics;
	}
	
	@Override
	public boolean hasSelectablePack(int packIndex) {
		return mGameManager.hasSelectablePack(packIndex);
	}
	
	public void setDealNumber(int dealNumber) {
		// For example, deal 1234 becomes "#1234".
		dealNumberUiTask.dealNumber = "#" + String.valueOf(dealNumber);
		getActivity().runOnUiThread(dealNumberUiTask);
	}
	
	public void setScore(int score) {
		scoreTextUiTask.text = String.valueOf(score);
		getActivity().runOnUiThread(scoreTextUiTask);
	}
	
	@Override
	public void refreshCardIllumination(boolean blackAndWhite) {
		// The game manager fills the shared map with the cards and decks to dim, and that map is
		// then handed to the superclass refresh.
		mGameManager.createDisableCardNDecks(blackAndWhite, mDisableCardNDeckColumns);
		refreshCardIllumination(6, mDisableCardNDeckColumns);
	}
	
	public void setCountMove(int countMove) {
		moveCountTextUiTask.text = String.valueOf(countMove);
		getActivity().runOnUiThread(moveCountTextUiTask);
	}
	
	@Override
	public List<ListMenuItem> getActionBarItems() {
		// Only the resource ids are read from the styled attributes, so the array can be recycled
		// before the items are returned. Item 19 is the one handled by appMenuSelected.
		TypedArray typedArray = getActivity().obtainStyledAttributes(R.styleable.Theme);
		ArrayList<ListMenuItem> items = new ArrayList<>(4);
		items.add(new ListMenuItem(12, 0, typedArray.getResourceId(8, 0)).setClickAnimated(true));
		items.add(new ListMenuItem(10, 0, typedArray.getResourceId(14, 0)).setClickAnimated(true));
		items.add(new ListMenuItem(11, 0, typedArray.getResourceId(9, 0)).setClickAnimated(true));
		items.add(new ListMenuItem(19, 0, typedArray.getResourceId(27, 0)).setClickAnimated(true));
		typedArray.recycle();
		return items;
	}
	
	
	@Override
	public List<ListMenuItem> getAppMenuItems() {
		// Eight fixed entries come first. The game-specific section is built in its own list so
		// that only it goes through setMenuItemsMultipleOfFour before being appended.
		ArrayList<ListMenuItem> items = new ArrayList<>(16);
		items.add(new ListMenuItem(1, R.string.menu_new_game, R.drawable.ic_menu_newgame_1));
		items.add(new ListMenuItem(2, R.string.menu_restart, R.drawable.ic_menu_restart_1));
		items.add(new ListMenuItem(8, R.string.menu_winning_deal, R.drawable.ic_menu_winning_deal_1));
		items.add(new ListMenuItem(3, R.string.menu_settings, R.drawable.ic_menu_settings_1));
		items.add(new ListMenuItem(14, R.string.menu_credits, R.drawable.ic_menu_credits_1));
		items.add(new ListMenuItem(16, R.string.menu_leaderboard, R.drawable.ic_menu_leaderboard_1));
		items.add(new ListMenuItem(15, R.string.menu_achievements, R.drawable.ic_menu_achievements_1));
		items.add(new ListMenuItem(4, R.string.menu_stats, R.drawable.ic_menu_statistics_1));
		
		List<ListMenuItem> gameMenuItems = new ArrayList<>();
		ActivityToolsKt.getMenuGameItems(getActivity(), gameMenuItems, null, getGameCustom().getGameId());
		gameMenuItems.add(new ListMenuItem(5, R.string.menu_help, R.drawable.ic_menu_faq_book_1));
		addBetaTesterMenuItem(gameMenuItems);
		setMenuItemsMultipleOfFour(gameMenuItems);
		items.addAll(gameMenuItems);
		
		return items;
	}
	
	@Override
	public boolean appMenuSelected(int id, View controlView) {
		// The superclass handles every id it knows. Only id 19, the new-game dialog, is added
		// here, and any other id returns false.
		if(super.appMenuSelected(id, controlView)) return true;
		
		boolean result = true;
		switch(id) {
			case 19: FCNewGameDialogFrag.show(getActivity(), mConfiguration.getThemeAlertDialogColored());
				break;
			default: result = false;
				break;
		}
		
		return result;
	}
	
	@Override
	public void showStatisticScreen(int player) {
		AppCompatActivity activity = getActivity();
		// Without a Games sign-in, the sign-in flow starts and no statistics are shown.
		if(!GmsSignInHelper.isSignedIn(activity)) {
			GmsSignInHelper.startSignInIntent(activity);
			return;
		}
		
		super.showStatisticScreen(player);
		
		FragmentManager fm = activity.getSupportFragmentManager();
		// An open dialog under tag "5" is dismissed so the new one can replace it under the same
		// tag.
		Fragment fragment = fm.findFragmentByTag(String.valueOf(5));
		if(fragment instanceof DialogFragment) ((DialogFragment) fragment).dismiss();
		
		Bundle args = new Bundle();
		// The dialog gets a snapshot Bundle of the statistics, plus the player index.
		args.putBundle("statistics", getStatistics(0).getStatisticsAsBundle());
		args.putInt("index", player);
		
		ActivityTools.showDialogFragment(fm, new StatisticDialogFrag.Builder().setTitle(R.string.menu_stats).setIcon(R.drawable.icon_19_piediagram).setData(args).setPositiveButton(android.R.string.ok).create(), String.valueOf(5));
	}
	
	@Override
	public String getLeaderBoardId() {
		return getGameCustom().getLeaderBoardId(0);
	}
	
	public void gameOver(Bundle outState) {
		// Only the overlay visibility change is posted to the UI thread. Saving, pushing
		// accomplishments and showing the dialog run on the calling thread, in that order, so the
		// game is saved before the dialog appears.
		getActivity().runOnUiThread(() -> {
			View view = getGameMainView().findViewById(R.id.gameArenaGameOverText);
			view.setVisibility(View.VISIBLE);
		});
		saveGame();
		pushAccomplishments();
		GameOverDialogFrag.show(getActivity(), mConfiguration.getThemeAlertDialogColored(), outState);
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which, int dialogCode, Bundle args) {
		// Dialog code 4 is the statistics reset confirmation. Every other code goes to the
		// superclass.
		if(dialogCode != 4) {
			super.onClick(dialog, which, dialogCode, args);
			return;
		}
		
		if(which == DialogInterface.BUTTON_POSITIVE) {
			// On confirm, the statistics are reset and the open statistics dialog under tag "5" is
			// closed, so stale numbers are not left on screen.
			getStatistics(0).reset();
			FragmentManager fm = getActivity().getSupportFragmentManager();
			Fragment fragment = fm.findFragmentByTag(String.valueOf(5));
			if(fragment instanceof DialogFragment) ((DialogFragment) fragment).dismiss();
		}
	}
	
	@Override
	public void fillCardCont(GameFields gameFields, Runnable action) {
		// The containers object holds one game space and one completion action, so each call
		// replaces both before the containers run as a task on the UI thread.
		mCContainers.setGameSpace((GameSpace) gameFields);
		mCContainers.setDrawCompletedAction(action);
		getActivity().runOnUiThread(mCContainers);
	}
	
	@Override
	public CContainers getCardContainers() {
		return mCContainers;
	}
	
	@Override
	public void showWrongMove() {
	}
}

/*
 * Runs the game screen for this package's trump-and-trick card game, on top of
 * MpActivityController. It owns the play mechanics, the card containers and the per-seat player
 * bars. Each display call builds a Runnable and posts it to the UI thread. When this device is the
 * multiplayer server, the same call also serialises its arguments into an ArgsStreaming tagged
 * with a method id and sends it through rmiOnGameThread. On a client, methodInvocation reads those
 * fields back in the same order and replays the call. The view fields are filled by
 * InitViewsUiTask, which onPermitGameManager runs first; the UI tasks rely on them afterwards.
 */
package ru.belnotra.atlas.android.activities.kozel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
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
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.ActivityTools;
import ru.belnotra.atlas.android.activities.MpActivityController;
import ru.belnotra.atlas.android.activities.OnAgainClickListener;
import ru.belnotra.atlas.android.activities.PlayDialogUiTask;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.configuration.defaults.DefaultValues;
import ru.belnotra.atlas.android.configuration.defaults.KozelDefaultPreferences;
import ru.belnotra.atlas.android.controller.ActivityToolsKt;
import ru.belnotra.atlas.android.controller.Controller;
import ru.belnotra.atlas.android.controller.OnlineManager;
import ru.belnotra.atlas.android.controller.YoreMoveUiTask;
import ru.belnotra.atlas.android.customization.Customization;
import ru.belnotra.atlas.android.customization.KozelCustom;
import ru.belnotra.atlas.android.firebase.firestore.IStore;
import ru.belnotra.atlas.android.game.GameDialog;
import ru.belnotra.atlas.android.game.GameFields;
import ru.belnotra.atlas.android.game.IMessageFactory;
import ru.belnotra.atlas.android.game.LastTrick;
import ru.belnotra.atlas.android.game.MPPlayArgsDialog;
import ru.belnotra.atlas.android.game.MPPlayDialog;
import ru.belnotra.atlas.android.game.PlayDialog;
import ru.belnotra.atlas.android.game.kozel.KozelContractConfiguration;
import ru.belnotra.atlas.android.game.kozel.KozelPlayMechanics;
import ru.belnotra.atlas.android.game.kozel.Util;
import ru.belnotra.atlas.android.game.kozel.environment.GameSpace;
import ru.belnotra.atlas.android.game.kozel.environment.PacksFactory;
import ru.belnotra.atlas.android.game.kozel.hints.GameHint;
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
import ru.belnotra.atlas.android.widget.OverlapLayout;
import ru.belnotra.atlas.android.widget.PlayerBarView;
import ru.belnotra.atlas.android.widget.ThousandPlayerBar;
import ru.belnotra.atlas.android.widget.animation.FlyAction;
import ru.belnotra.atlas.android.widget.animation.RelocateData;
import ru.belnotra.atlas.android.widget.animation.RelocateItem;

/**
 * One instance per Controller, obtained through getInstance. It also listens for touches and for
 * dialog button clicks and cancels that the base class routes to it.
 */
public class KozelController extends MpActivityController implements View.OnTouchListener
{
	private static final String TAG = "KozelController";
	
	/**
	 * Action codes for setActionBarItem: 1 shows and enables the distribution button. 2, or 0, or
	 * a negative player hides it.
	 */
	public static final int ACTION_DISTRIBUTION_ID = 1;
	public static final int ACTION_BLANK_ID = 2; // Gone
	
	/**
	 * Ids of action-bar items that appMenuSelected handles here instead of passing them to the
	 * base class.
	 */
	public static final int MENU_DISTRIBUTION_ID = 2000;
	public static final int MENU_ACTION_LIST_ID = 2001;
	public static final int MENU_HINT_ID = 2002;
	
	/**
	 * Method ids carried as the fourth ArgsStreaming argument and dispatched in methodInvocation.
	 * For each id, the fields must be written and read in the same order and with the same widths.
	 * The literal ids 1 (card containers) and 11 (card relocation) are also decoded there.
	 */
	public static final int SHOW_TYPEYOURMOVE_MID = 1000;
	
	public static final int SHOW_GAMEDIALOG_MID = 1002;
	
	public static final int SET_PLAYERBAR_MID = 1003;
	public static final int SHOW_DECLARINGTRUMP_MID = 1004;
	public static final int GAMEOVER_MID = 1005;
	public static final int CLICK_GAMEDIALOG_MID = 1009;
	public static final int SET_SCREENMENUBUTTON_MID = 1010;
	public static final int ACTION_BAR_SELECTED_MID = 1011;
	public static final int SET_AGREEMENT_MID = 1012;
	
	private final Customization mCustomization;
	private final GameConfig_v3 mGameConfig;
	private final KozelCustom mGameCustom;
	/**
	 * Contract settings for the current game. On a client, a SET_AGREEMENT_MID message replaces
	 * them with the server's preferences.
	 */
	private KozelContractConfiguration mKozelContractConfiguration;
	
	/**
	 * Lazy cache of statistics objects keyed by index 0..getStatisticSize()-1. Only getStatistics
	 * fills it.
	 */
	private SparseArray<GameStatistics> mStatisticsList;
	
	/**
	 * Built on the first getMessageFactory call.
	 */
	private MessageFactory mMessageFactory;

	private KozelPlayMechanics mGameManager;
	private KozelCContainers mCardContainers;
	
	private ViewGroup mTapDialogCont;
	private ViewGroup mGameDialogCont;
	
	/**
	 * Only the most recent hint task is kept, so showGameHint can cancel it before starting
	 * another.
	 */
	private GameHintAsyncTask mGameHintAsyncTask;
	
	private GameViewPager mPager;
	
	/**
	 * Player bars keyed by on-screen seat, the i in the layout tag "tablePlayer_i". Absolute
	 * player ids are mapped to these keys with Util.convertRelatively and the manual player. The
	 * map stays empty until InitViewsUiTask runs.
	 */
	private final SparseArray<ThousandPlayerBar> mPlayersBars = new SparseArray<>(3);
	/**
	 * Reused task objects. Callers set their fields and then post them, so two posts made close
	 * together both run with the values set last.
	 */
	private final ShowYoreMoveTextUiTask mShowYoreMoveTextUiTask = new ShowYoreMoveTextUiTask();
	
	private final ShowMoveBlankUiTask mShowMoveBlankUiTask = new ShowMoveBlankUiTask();
	/**
	 * Suit index to trump icon resource, filled in InitViewsUiTask.
	 */
	private final SparseIntArray mTrumpImages = new SparseIntArray(5);
	
	private final InitViewsUiTask mInitViewsUiTask = new InitViewsUiTask();
	private PlayerProgressUiTask mPlayerProgressUiTask = new PlayerProgressUiTask();

	/**
	 * Private so that getInstance controls creation. The game space is loaded from the saved
	 * config before the mechanics are built around it. setGameManager hands those mechanics to the
	 * base class.
	 */
	private KozelController(@NonNull AppCompatActivity activity, @NonNull Controller models)
	{
		super(models, new GameConfig_v3(activity, "PreferencesKozel", new KozelDefaultPreferences()), new KozelCustom(activity), activity);
		setMultiPlayer(true);
		
		mCustomization = models.getCustomization();
		mGameConfig = getGameConfig();
		mGameCustom = (KozelCustom) getGameCustom();

		mKozelContractConfiguration = new KozelContractConfiguration(activity);
		mStatisticsList = new SparseArray<>(mGameCustom.getStatisticSize());
		
		GameSpace gs = (GameSpace) mGameConfig.loadGameSpace();
		mGameManager = new KozelPlayMechanics(this, gs);
		setGameManager(mGameManager);
			
		mCardContainers = new KozelCContainers(this);
		
		// With no saved profiles, seeds four default profiles. The names come from a string array.
		// Index 0 gets an empty picture id, and the ids are "0" to "3". Each field name lines up
		// with one parallel array.
		if(isNullOrEmptyProfiles())
		{
			String[] profileName = mRes.getStringArray(R.array.kozel_name_smart);
			String[] profilePhotoId = new String[] {"", "ic_contact_picture_24", "ic_contact_picture_25", "ic_contact_picture_26"};
			String[] profileId = new String[] {String.valueOf(0), String.valueOf(1), String.valueOf(2), String.valueOf(3)};
			
			String[] fieldNames = new String[] {"first_name", "picture_normal_id", "id"};
			Object[] profiles = new Object[] {profileName, profilePhotoId, profileId};
			
			setDefaultProfiles(fieldNames, profiles);
		}
	}
	
	/**
	 * Runs a one-time statistics migration that keyStatisticMigrationV2 guards. The loop calls
	 * getStatistics for every index so that mStatisticsList holds all entries before migrationRate
	 * reads it.
	 */
	@Override
	public void onSignInSucceeded()
	{
		super.onSignInSucceeded();

		if(!mGameConfig.getBoolean("keyStatisticMigrationV2", null))
		{
			for(int i = 0; i < mGameCustom.getStatisticSize(); i++)
				getStatistics(i);
			
			ConfigurationMigration.Companion.migrationRate(getActivity(), mGameCustom.getGameId(), mGameConfig, mStatisticsList);
		}
	}

	/**
	 * Looks up the cached controller under key 7. If none is found, it creates one and stores it
	 * under the game id. On later calls the activity argument is ignored, because only the first
	 * creation uses it.
	 */
	@NonNull
	public static KozelController getInstance(@NonNull Controller models, @NonNull AppCompatActivity activity)
	{
		KozelController controller = (KozelController) models.getActivityController(7);
		if(controller == null)
		{
			controller = new KozelController(activity, models);
			models.putActivityController(controller.getGameCustom().getGameId(), controller);
			return controller;
		}
		return controller;
	}
	
	@Override
	public CContainers getCardContainers()
	{
		return mCardContainers;
	}
	
	/**
	 * Defaults to broadcasting the change when this device is the server.
	 */
	@Override
	public void fillCardCont(GameFields gs_, Runnable action)
	{
		fillCardCont(gs_, action, true);
	}
	
	public void fillCardCont(GameFields gs_, Runnable action, boolean sendMessage)
	{
		GameSpace gs = (GameSpace) gs_;
		// flags.get(4) is passed through as the hasMoved state of the containers.
		fillCardCont(gs.packs, gs.moveBlank, gs.rowMove, gs.flags.get(4), action, sendMessage, gs.playerSize, gs.suitTrump);
	}
	
	/**
	 * Hands the layout to the card containers, which run on the UI thread and call action once
	 * drawing completes. Only the arrays and the bytes written below cross the network. Client
	 * case 1 therefore uses hasMoved false and a null action, and passes sendMessage false so that
	 * it does not broadcast again. rowMove, playerSize and suitTrump are sent as single bytes.
	 */
	public void fillCardCont(int[] packs, int moveBlank, int rowMove, boolean hasMoved, Runnable action, boolean sendMessage, int playerSize, int suitTrump)
	{
		mCardContainers.setGameSpace(packs, moveBlank, rowMove, mGameManager.getManualPlayer(), hasMoved, playerSize, suitTrump);
		mCardContainers.setDrawCompletedAction(action);
		getActivity().runOnUiThread(mCardContainers);
		
		if(sendMessage && isMPServer())
		{
			OnlineManager om = getOnlineManager();
			ArgsStreaming os = new ArgsStreaming(om, null, 0, 1);
			os.writeIntArray(packs);
			os.writeInt(moveBlank);
			os.writeByte(rowMove);
			os.writeByte(playerSize);
			os.writeByte(suitTrump);
			rmiOnGameThread(os);
		}
	}

	@Override
	public void onCreate(@NonNull AppCompatActivity activity, Bundle savedInstanceState)
	{
		super.onCreate(activity, savedInstanceState);
		
		// The pager holds the chat on page 0 and the game on page 1, as the menu handlers below
		// show.
		mPager = (GameViewPager) activity.findViewById(R.id.pager);
		setPagingGameScreen(mGameConfig.isPagingGameScreen());
	}

	/**
	 * On page 0, Back returns to the game page and consumes the key. On page 1 with no menu open,
	 * Back calls exit(), and the key is consumed when exit() returns false. In every other case
	 * the base class handles it.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
			if(mPager.getCurrentItem() == 0)
			{
				mPager.setCurrentItem(1);
				return true;
			}
			else if(!isOpenMenu() && mPager.getCurrentItem() == 1)
					if(!exit())
						return true;
		
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void setBackground(Drawable d, Drawable dText)
	{
		// The drawable also goes on main view 0 when that view exists.
		super.setBackground(d, dText);
		ViewGroup mainView = getMainView(0);
		if(mainView != null)
			mainView.setBackgroundDrawable(d);
	}

	@Override
	public IMessageFactory getMessageFactory()
	{
		// Lazy, so the contract configuration set in the constructor is already present.
		if(mMessageFactory == null)
			mMessageFactory = new MessageFactory(getActivity(), mKozelContractConfiguration, this);
		return mMessageFactory;
	}
	
	public KozelContractConfiguration getAgreement()
	{
		return mKozelContractConfiguration;
	}
	
	public ViewPager getPager()
	{
		return mPager;
	}

	@Override
	public boolean appMenuSelected(int id, View v)
	{
		switch(id)
		{
		// Builds the popup for this press. The last-trick entry is enabled only when the mechanics
		// hold a non-empty last trick.
		case MENU_ACTION_LIST_ID:
			PopupMenu popupMenu = new PopupMenu(getActivity(), v);
			popupMenu.getMenuInflater().inflate(R.menu.kozel_actoin_list, popupMenu.getMenu());
			
			LastTrick lastTrick = mGameManager.getLastTrick();
			MenuItem item = popupMenu.getMenu().findItem(R.id.last_trick);
			item.setEnabled(lastTrick != null && !lastTrick.isEmpty());

			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
			{
				@Override
				public boolean onMenuItemClick(MenuItem item)
				{
					String title = "MENU_ACTION_" + item.getTitle();
					
					switch(item.getItemId())
					{
					case R.id.last_trick:
						showLastTrick();
						break;
					case R.id.scoreboard:
						showScoreboard();
						break;
					case R.id.chat:
						getPager().setCurrentItem(0);
						break;
					}
					
					return true;
				}
			});

			popupMenu.show();
			return true;
		// The hint and distribution items do nothing while UI lock 7 is held, but they still
		// report the press as handled.
		case MENU_HINT_ID:
			if(!isLockUi(7))
				showGameHint();
			return true;
		case MENU_DISTRIBUTION_ID:
			// hasUniversalAction is cleared before acting, so a second tap before setActionBarItem
			// enables it again triggers nothing. A client clears its local action and asks the
			// server to run it through ACTION_BAR_SELECTED_MID. The server, or a single-player
			// game, runs it directly.
			if(!isLockUi(7) && hasUniversalAction && mGameManager.hasOnUiAction())
			{
				hasUniversalAction = false;
				
				if(isMPClient())
				{
					mGameManager.resetOnUiAction();
					OnlineManager om = getOnlineManager();
					rmiOnGameThread(new ArgsStreaming(om, null, 1, ACTION_BAR_SELECTED_MID));
				}
				else
					mGameManager.onUiAction();
			}
			return true;
		}
		
		return super.appMenuSelected(id, v);
	}
	
	/**
	 * Shows or hides the distribution button for the given player. Example: a client gets player 2
	 * with action 1 while it controls player 2. The item becomes visible and enabled, and
	 * hasUniversalAction becomes true. An action code other than 0, 1 or 2 leaves the item as it
	 * was and only refreshes it.
	 */
	public void setActionBarItem(int player, int action, boolean removeOnly)
	{
		hasUniversalAction = false;
		ListMenuItem item = getActionBarItem(MENU_DISTRIBUTION_ID);
		if(item == null)
			return;
		
		// The server broadcasts before it decides locally. Clients swap in ACTION_BLANK_ID for
		// players they do not control, so the button appears only on the controlling device.
		// removeOnly takes effect only on the server.
		if(isMPServer())
		{
			OnlineManager om = getOnlineManager();
			ArgsStreaming os = new ArgsStreaming(om, null, 0, SET_SCREENMENUBUTTON_MID);
			os.writeByte(player);
			os.writeShort(action);
			rmiOnGameThread(os);
		
			if(removeOnly)
			{
				item.setVisible(false);
				item.setEnable(false);
				updateActionBarOnUiThread(MENU_DISTRIBUTION_ID);
				return;
			}
		}

		if(player < 0 || action == 0 || action == ACTION_BLANK_ID)
		{
			item.setVisible(false);
			item.setEnable(false);
		}
		else if(action == ACTION_DISTRIBUTION_ID)
		{
			item.setVisible(true);
			item.setEnable(true);
			item.isVisible();
			hasUniversalAction = true;
		}

		updateActionBarOnUiThread(MENU_DISTRIBUTION_ID);
	}
	
	@Override
	public void onNewGameClicked(boolean showConfig)
	{
		// Switches back to the game page before the base class starts the new game.
		getPager().setCurrentItem(1);
		super.onNewGameClicked(showConfig);
	}

	@Override
	public void setPagingGameScreen(boolean b)
	{
		((GameViewPager) getPager()).setPaging(b);
	}
	
	/**
	 * Pass false only when already on the UI thread, as onPermitGameManager does. Otherwise the
	 * views are built later and the bar map may still be empty.
	 */
	public void initViews(boolean onUiThread)
	{
		if(onUiThread)
			getActivity().runOnUiThread(mInitViewsUiTask);
		else
			mInitViewsUiTask.run();
	}

	@Override
	public List<ListMenuItem> getAppMenuItems()
	{
		List<ListMenuItem> menuItems = new ArrayList<>(16);
		menuItems.add(new ListMenuItem(1, R.string.menu_new_game, R.drawable.ic_menu_newgame_1));
		
		// The two blank entries fill slots in the menu grid.
		menuItems.add(blankMenuItem);
		menuItems.add(blankMenuItem);
		
		menuItems.add(new ListMenuItem(3, R.string.menu_settings, R.drawable.ic_menu_settings_1));
		
		menuItems.add(new ListMenuItem(14, R.string.menu_credits, R.drawable.ic_menu_credits_1));
		menuItems.add(new ListMenuItem(16, R.string.menu_leaderboard, R.drawable.ic_menu_leaderboard_1));
		menuItems.add(new ListMenuItem(15, R.string.menu_achievements, R.drawable.ic_menu_achievements_1));
		menuItems.add(new ListMenuItem(4, R.string.menu_stats, R.drawable.ic_menu_statistics_1));
		
		List<ListMenuItem> gameMenuItems = new ArrayList<>();
		ActivityToolsKt.getMenuGameItems(getActivity(), gameMenuItems, null, mGameCustom.getGameId());
		gameMenuItems.add(new ListMenuItem(5, R.string.menu_help, R.drawable.ic_menu_faq_book_1));

		addBetaTesterMenuItem(gameMenuItems);

		// The community entry is added only when its URL resource is not empty.
		if(!"".equals(mRes.getString(R.string.url_community_kozel)))
			gameMenuItems.add(new ListMenuItem(17, R.string.menu_community, R.drawable.ic_menu_community_1));
		
		// Pads the game section so that its entry count is a multiple of four.
		setMenuItemsMultipleOfFour(gameMenuItems);
		
		menuItems.addAll(gameMenuItems);
		
		return menuItems;
	}
	
	@Override
	public List<ListMenuItem> getActionBarItems()
	{
		// The icons come from theme attribute indices. The TypedArray is recycled once all four
		// are read.
		TypedArray a = getActivity().obtainStyledAttributes(R.styleable.Theme);
		List<ListMenuItem> actionBarItems = new ArrayList<>(5);
		actionBarItems.add(new ListMenuItem(12, 0, a.getResourceId(8, 0)));
		actionBarItems.add(new ListMenuItem(10, 0, a.getResourceId(14, 0)).setClickAnimated(true));
		actionBarItems.add(new ListMenuItem(KozelController.MENU_HINT_ID, 0, a.getResourceId(5, 0)));
		actionBarItems.add(new ListMenuItem(KozelController.MENU_ACTION_LIST_ID, 0, a.getResourceId(12, 0)));
		
		a.recycle();
		return actionBarItems;
	}
	
	@Override
	public void showStatisticScreen(int requestCode)
	{
		AppCompatActivity activity = getActivity();
		// Statistics need a signed-in account. Without one, sign-in starts and nothing is shown.
		if(!GmsSignInHelper.isSignedIn(activity))
		{
			GmsSignInHelper.startSignInIntent(activity);
			return;
		}
		
		super.showStatisticScreen(requestCode);
		
		// Closes any statistics dialog already showing under tag "5", so only one is open. onClick
		// case 4 uses the same tag to close it after a reset.
		FragmentManager fm = activity.getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag(String.valueOf(5));
		if(fragment instanceof DialogFragment)
			((DialogFragment) fragment).dismiss();

		Bundle args = new Bundle();
		args.putBundle("statisticsList", getStatisticsList(new StatisticsComparator(), mGameCustom.getStatisticSize()));
		
		DialogFragment df = new StatisticDialogFrag.Builder()
			.setTitle(R.string.menu_stats)
			.setIcon(R.drawable.icon_19_piediagram)
			.setData(args)
			.setPositiveButton(android.R.string.ok)
			.create();
		
		ActivityTools.showDialogFragment(fm, df, String.valueOf(5));
	}
	
	/**
	 * Creates each statistics object once and caches it. Its storage name is "Statistics" plus the
	 * game name id plus the index. Because of the cache, the snapshot listener is registered only
	 * once per index.
	 */
	@NonNull
	@Override
	public GameStatistics getStatistics(int id)
	{
		GameStatistics s = mStatisticsList.get(id);
		if(s == null)
		{
			s = new GameStatistics(getActivity(), "Statistics" + mGameCustom.getGameNameAsId() + id, new DefaultValues());
			s.setFieldsLong(new String[] {"totalGame", "winning", "rating"});
			s.addSnapshotListener(IStore.Companion.getJsonCollectionIsUid());
			
			mStatisticsList.put(id, s);
			return s;
		}
		
		return s;
	}

	@Override
	public void onShowCommunityRequested()
	{
		super.onShowCommunityRequested();
		Utilites.loadBrowser(getActivity(), "https://community.example/kozel");
	}

	/**
	 * Maps stateMove 3, 16 and 17 to prompts. Any other state gives no text. The prompt is kept
	 * only for a player under manual control. Without a prompt, the flag passed to onLockUi(6, 7,
	 * ...) is true. Example: manual player, state 3, visibleBlank TRUE gives a prompt and a flag
	 * of false. The blank is visible and bit 4096 of moveBlank is set.
	 */
	public void showTypeYourMove(int player, int stateMove, Boolean visibleBlank)
	{
		String text = null;
		switch(stateMove)
		{
		case 3:
			text = mRes.getString(R.string.t_game_your_move);
			break;
		case 16:
			text = mRes.getString(R.string.kozel_game_last_trump_lead1);
			break;
		case 17:
			text = mRes.getString(R.string.kozel_game_last_trump_lead2);
			break;
		}

		mShowYoreMoveTextUiTask.text = mGameManager.isManualControl(player) ? text : null;
		boolean yourMove = false;
		if(mShowYoreMoveTextUiTask.text == null)
			yourMove = true;
		
		onLockUi(6, 7, yourMove, yourMove);

		GameSpace gs = mGameManager.gs;
		boolean visibleBlank_;
		// A null visibleBlank keeps the previous state stored in bit 4096 of gs.moveBlank. A
		// non-null value is written back into that bit.
		if(visibleBlank != null)
		{
			visibleBlank_ = !yourMove && visibleBlank;
			gs.moveBlank = Pack.setAttr(gs.moveBlank, 4096, visibleBlank_);
		}
		else
			visibleBlank_ = Pack.isFlag(gs.moveBlank, 4096);
		
		mShowYoreMoveTextUiTask.visibleBlank = visibleBlank_;
		
		if(mGameConfig.isIlluminationMoves())
			refreshCardIllumination(true);
		
		getActivity().runOnUiThread(mShowYoreMoveTextUiTask);
		
		OnlineManager om = getOnlineManager();
		
		// The turn indicator is skipped only in an offline game at difficulty 1.
		if(mGameConfig.getDifficulty() != 1 || om.isOnlineGameInProgress())
			showPlayerProgress(player);

		if(isMPServer())
		{
			// Sends the whole table state along with the turn. The client overwrites its shared
			// game space with this state before it calls showTypeYourMove.
			ArgsStreaming os = new ArgsStreaming(om, null, 0, SHOW_TYPEYOURMOVE_MID);
			os.writeByte(player);
			os.writeByte(stateMove);
			os.writeIntArray(gs.packs);
			os.writeByte(gs.suitTrump);
			os.writeByte(gs.playerDealing);
			os.writeByte(gs.playerBeginDrawing);
			os.writeByte(gs.rowMove);
			os.writeBoolean(visibleBlank);
			
			rmiOnGameThread(os);
		}
	}
	
	/**
	 * Changes only the move blank, without the prompt or the lock.
	 */
	public void showMoveBlank(boolean visibleBlank)
	{
		mShowMoveBlankUiTask.visibleBlank = visibleBlank;
		getActivity().runOnUiThread(mShowMoveBlankUiTask);
	}
	
	@Override
	public void setPlayerBar(int i, GameFields gs_)
	{
		GameSpace gs = (GameSpace) gs_;
		setPlayerBar(i, gs.playerScore, gs.playerTrick, gs.playerDealing, gs.suitTrump);
	}
	
	/**
	 * A negative setPlayer refreshes every bar. Scores and tricks are indexed by absolute player
	 * id. The bar's update is posted before the server broadcast.
	 */
	public void setPlayerBar(int setPlayer, short[] playerScore, byte[] playerTrick, int playerIdSetTramp, int suitTrump)
	{
		SetPlayerBarUiTask task = new SetPlayerBarUiTask(setPlayer, playerScore, playerTrick, playerIdSetTramp, suitTrump);
		getActivity().runOnUiThread(task);
		
		if(isMPServer())
		{
			OnlineManager om = getOnlineManager();
			ArgsStreaming os = new ArgsStreaming(om, null, 0, SET_PLAYERBAR_MID);
			os.writeByte(setPlayer);
			os.writeShortArray(playerScore);
			os.writeByteArray(playerTrick);
			os.writeByte(playerIdSetTramp);
			os.writeByte(suitTrump);
			rmiOnGameThread(os);
		}
	}
	
	/**
	 * A fresh task per call, so overlapping declarations do not share fields.
	 */
	public void showDeclaringTrump(int playerSetTramp, int suitTrump)
	{
		ShowDeclaringTrumpUiTask task = new ShowDeclaringTrumpUiTask();
		task.playerSetTramp = playerSetTramp;
		task.suitTrump = suitTrump;
		
		getActivity().runOnUiThread(task);

		if(isMPServer())
		{
			OnlineManager om = getOnlineManager();
			ArgsStreaming os = new ArgsStreaming(om, null, 0, SHOW_DECLARINGTRUMP_MID);
			os.writeByte(playerSetTramp);
			os.writeByte(suitTrump);
			rmiOnGameThread(os);
		}
	}
	
	/**
	 * Sends this device's contract preferences. Clients apply them with setMpRemote(true, prefs).
	 */
	public void prepareRemoteAgreement()
	{
		RemotePreferences prefs = mKozelContractConfiguration.getMpRemotePreferences();
		OnlineManager om = getOnlineManager();
		ArgsStreaming os = new ArgsStreaming(om, null, 0, SET_AGREEMENT_MID);
		os.writeStreaming(prefs);
		rmiOnGameThread(os);
	}

	/**
	 * A null dialog is treated as id 8, which closes the dialog area. Ids 1 and 2 are yes/no
	 * questions naming the player. Id 5 opens the suit chooser. Id 7 is the round-end scoreboard.
	 * Any other id has no local effect but is still broadcast by the server.
	 */
	@Override
	public void showGameDialog(GameDialog dialog)
	{
		if(dialog == null)
			dialog = new PlayDialog(8);
		
		Runnable action = null;
		PlayDialogUiTask task;
		switch(dialog.getId())
		{
		case 8:
			getActivity().runOnUiThread(new DismissGameDialog());
			break;

		case 1:
			MPPlayDialog d1 = (MPPlayDialog) dialog;
			task = new PlayDialogUiTask(this);
			action = task;
			task.positiveButtonTextId = R.string.dialog_yes;
			task.negativeButtonTextId = R.string.dialog_no;
			String name1 = getPlayerNameById(d1.getPlayer()) + ":";
			task.bodyText = TextTools.formatToBold(name1 + " " + mRes.getString(R.string.kozel_dialog_last_trump_exchange1), name1);
		
			break;
		
		case 2:
			MPPlayDialog d2 = (MPPlayDialog) dialog;
			task = new PlayDialogUiTask(this);
			action = task;
			task.positiveButtonTextId = R.string.dialog_yes;
			task.negativeButtonTextId = R.string.dialog_no;
			String name2 = getPlayerNameById(d2.getPlayer()) + ":";
			task.bodyText = TextTools.formatToBold(name2 + " " + mRes.getString(R.string.kozel_dialog_last_trump_exchange2), name2);
		
			break;
		
		case 5:
			MPPlayDialog d5 = (MPPlayDialog) dialog;
			ChooseTrumpUiTask ct = new ChooseTrumpUiTask();
			action = ct;
			ct.player = d5.getPlayer();
			
			break;
			
		case 7:
			AppCompatActivity activity = getActivity();
			FragmentManager fm = activity.getSupportFragmentManager();
			Fragment f = fm.findFragmentByTag("RoundFinishDialog");
			// Skipped if a round-end dialog is already added, so replayed messages do not stack
			// copies.
			if(f != null && f.isAdded())
				break;
			
			MPPlayArgsDialog d7 = (MPPlayArgsDialog) dialog;
			GameSpace gs = mGameManager.gs;

			Bundle args = new Bundle();
			args.putByteArray("playerGameScore", gs.playerGameScore);
			
			// When either side's score equals the contract's minKocherga value, the round scores
			// are left out and the scoreboard shows only game scores.
			int minKocherga = mGameManager.getContract().minKocherga();
			if(gs.playerScore[0] == minKocherga || gs.playerScore[1] == minKocherga)
				;
			else
				args.putShortArray("playerScore", gs.playerScore); 
			
			String title = Util.endRoundMessage(activity, d7.getArg1AsInt());
			
			ActivityTools.showDialogFragment(fm, new ScoreboardDialog.Builder()
				.setTitle(title)
				.setData(args)
				.setId(6)
				.setPositiveButton(R.string.dialog_continue)
				.create(), "RoundFinishDialog");
			
			showPlayerProgress(-1);
		}
		
		// Clears the turn indicator before a question or chooser appears.
		if(action != null)
		{
			showPlayerProgress(-1);
			getActivity().runOnUiThread(action);
		}
		
		if(isMPServer())
		{
			// The timestamp identifies this dialog. A CLICK_GAMEDIALOG_MID reply carrying a
			// different session is ignored.
			sessionGameDialog = System.currentTimeMillis();
			OnlineManager om = getOnlineManager();
			ArgsStreaming os = new ArgsStreaming(om, null, 0, SHOW_GAMEDIALOG_MID);
			os.writeStreaming(dialog);
			os.writeLong(sessionGameDialog);
			rmiOnGameThread(os);
		}
	}
	
	@Override
	public void showGameToast(GameDialog dialog)
	{
		// Only toast id 0 is shown, and it names the player.
		if(dialog.getId() == 0)
		{
			MPPlayDialog d1 = (MPPlayDialog) dialog;
			String name = getPlayerNameById(d1.getPlayer());
			showToast(mRes.getString(R.string.kozel_toast_last_trump_lead1, name));
		}
	}

	/**
	 * Makes the tap hint blink by flipping its visibility every 500 ms on a timer that in practice
	 * never finishes. Any previous timer is cancelled first, so two timers never toggle the view
	 * against each other. The timer is kept as the view's tag so onSingleTap can stop it.
	 */
	public void showTapDialog()
	{
		Runnable action = new Runnable(){
			@Override
			public void run()
			{
				CountDownTimer tag = (CountDownTimer) mTapDialogCont.getTag();
				if(tag != null)
					tag.cancel();
				
				CountDownTimer timer = new CountDownTimer(Long.MAX_VALUE, 500){
						@Override
						public void onFinish()
						{
							
						}
						
						@Override
						public void onTick(long arg0)
						{
							if(mTapDialogCont.getVisibility() == View.VISIBLE)
								mTapDialogCont.setVisibility(View.GONE);
							else
								mTapDialogCont.setVisibility(View.VISIBLE);
						}
					}.start();
				
				mTapDialogCont.setTag(timer);
			}
		};
		
		getActivity().runOnUiThread(action);
	}

	/**
	 * Shows the game-over text, saves and pushes achievements before building the dialog. A client
	 * gets an OK-only dialog with id 104. The server or a single-player game gets exit and
	 * continue buttons with id 2. The server sends the stats as JSON, which clients turn back into
	 * a Bundle.
	 */
	public void gameOver(@NonNull final Bundle stats, final int player)
	{
		getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				View txtGameOver = getGameMainView().findViewById(R.id.gameArenaGameOverText);
				txtGameOver.setVisibility(View.VISIBLE);
			}
		});
		
		saveGame();
		pushAccomplishments();
		
		Bundle args = new Bundle();
		args.putBundle("statisticsList", stats);
		args.putInt("player", player);

		GameOverDialogFrag.Builder builder = new GameOverDialogFrag.Builder();
		builder.setData(args);

		if(isMPClient())
			builder.setCancelable(true)
				.setPositiveButton(R.string.dialog_ok)
				.setId(104);
		else
			builder.setCancelable(true)
				.setNeutralButton(R.string.dialog_exit)
				.setPositiveButton(R.string.dialog_continue)
				.setId(2);
		
		if(isMPServer())
		{
			OnlineManager om = getOnlineManager();
			ArgsStreaming os = new ArgsStreaming(om, null, 1, GAMEOVER_MID);
			os.writeByte(player);
			os.writeUTF(GameStatistics.Companion.bundleToJson(stats));
			rmiOnGameThread(os);
		}
		
		DialogFragment df = builder.create();
		FragmentManager fm = getActivity().getSupportFragmentManager();
		
		ActivityTools.showDialogFragment(fm, df, "dialogExit");
	}

	/**
	 * Each case reads fields in the order the matching sender writes them. Any Throwable is logged
	 * and rethrown as an IOException that does not carry the cause.
	 */
	@Override
	public void methodInvocation(String route, int t, ArgsInputStream is, ArgsOutputStream os) throws IOException
	{
		try
		{
			switch(t)
			{
			case SHOW_TYPEYOURMOVE_MID:
				GameSpace gs = mGameManager.gs;
				gs.playerMove = is.readByte();
				int stateMove = is.readByte();
				gs.packs = is.readIntArray();
				gs.suitTrump = is.readByte();
				gs.playerDealing = is.readByte();
				gs.playerBeginDrawing = is.readByte();
				gs.rowMove = is.readByte();
				// visibleBlank is decoded before the packs pass through validateRemotePacks and
				// before the phase is set, and only then is the turn shown.
				Boolean visibleBlank = is.readBoolean();
				int playersSize = mGameManager.getPlayersSize();
				validateRemotePacks(gs.packs, playersSize);
				
				mGameManager.setMpFaze(stateMove);
				showTypeYourMove(gs.playerMove, stateMove, visibleBlank);
				
				break;
				
			case 11:
				RelocateData rd = (RelocateData) is.readStreaming();
				// Clears hasPauseThread on the received data before the visibility flags are
				// adjusted for this device.
				rd.hasPauseThread = false;
				validateRemoteRelocateData(rd);
				relocateCardViews(null, rd);
				break;

			case 1:
				int[] packs = is.readIntArray();
				int moveBlank = is.readInt();
				int rowMove = is.readByte();
				int playersSize_ = is.readByte();
				int suitTrump = is.readByte();
				validateRemotePacks(packs, playersSize_);
				
				fillCardCont(packs, moveBlank, rowMove, false, null, false, playersSize_, suitTrump);
				break;
				
			case SET_PLAYERBAR_MID:
				setPlayerBar(
					is.readByte(),
					is.readShortArray(),
					is.readByteArray(),
					is.readByte(),
					is.readByte()
				);
				break;
				
			case SHOW_DECLARINGTRUMP_MID:
				showDeclaringTrump(is.readByte(), is.readByte());
				break;

			case GAMEOVER_MID:
				int player = is.readByte();
				String json = is.readUTF();
				gameOver(GameStatistics.Companion.jsonToBundle(json), player);
				break;

			case SHOW_GAMEDIALOG_MID:
				GameDialog dialog = (GameDialog) is.readStreaming();
				sessionGameDialog = is.readLong();
				showGameDialog(dialog);
				break;
				
			// The optional score fields are read and applied before the session check, so they
			// always take effect. Closing the dialog and onDialogAction happen only for the
			// current session.
			case CLICK_GAMEDIALOG_MID:
				int result = is.readByte();
				long session = is.readLong();
				
				boolean issetAddedScore = is.readBoolean();
				if(issetAddedScore)
				{
					int addedScore = is.readByte();
					short scoreSize = is.readShort();
					mGameManager.setHumanResponse(addedScore, scoreSize);
				}
				
				if(session != sessionGameDialog)
					return;
				
				getActivity().runOnUiThread(new DismissGameDialog());
				mGameManager.onDialogAction(result);
				
				break;
				
			case SET_SCREENMENUBUTTON_MID:
				int playerId = is.readByte();
				int actionId = is.readShort();
				// Players this device does not control get ACTION_BLANK_ID, which hides the
				// button.
				setActionBarItem(playerId, !mGameManager.isManualControl(playerId) ? ACTION_BLANK_ID : actionId, false);
				
				break;
				
			case ACTION_BAR_SELECTED_MID:
				if(mGameManager.hasOnUiAction())
					mGameManager.onUiAction();
				break;
				
			case SET_AGREEMENT_MID:
				RemotePreferences prefs = (RemotePreferences) is.readStreaming();
				// true marks the contract as coming from the remote side.
				mKozelContractConfiguration.setMpRemote(true, prefs);
				break;
				
			default:
				super.methodInvocation(route, t, is, os);
			}
		}
		catch(Throwable e)
		{
			Log.e(TAG, "MethodInvocation error", e);
			throw new IOException();
		}
	}
	
	public void removeGameDialog()
	{
		mGameDialogCont.setVisibility(View.GONE);
	}
	
	/**
	 * playerId is a seat key in mPlayersBars, not an absolute player id. The lookup assumes the
	 * bar exists.
	 */
	public void setVisibilityPlayerBar(int playerId, boolean visible)
	{
		PlayerBarView playerBarView = mPlayersBars.get(playerId);
		playerBarView.barContView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onClick(DialogInterface dialog, int which, int id, Bundle args)
	{
		switch(id)
		{
		default:
			super.onClick(dialog, which, id, args);
			break;
		// Dialog 6, the round-end scoreboard, continues play with action -2 and may show an
		// interstitial.
		case 6:
			mGameManager.onDialogAction(-2);
			onShowAd("keyPlacementInterstitialEndRound", null);
			break;
		// Dialog 4: only the positive button resets every statistics index and closes the
		// statistics dialog. Other buttons do nothing.
		case 4:
			switch(which)
			{
			case DialogInterface.BUTTON_POSITIVE:
				for(int i = 0; i < mGameCustom.getStatisticSize(); i++)
					getStatistics(i).reset();
				
				FragmentManager fm = getActivity().getSupportFragmentManager();
				Fragment fragment = fm.findFragmentByTag(String.valueOf(5));
				if(fragment instanceof DialogFragment)
					((DialogFragment) fragment).dismiss();
				
				break;
			}
			
			break;
		}
	}
	
	@Override
	public void onSingleTap()
	{
		// Reacts only while a blink timer is running. It stops the timer, hides the hint and
		// reports action -1 to the mechanics.
		CountDownTimer tag = (CountDownTimer) mTapDialogCont.getTag();
		if(tag != null)
		{
			tag.cancel();
			mTapDialogCont.setTag(null);
			mTapDialogCont.setVisibility(View.GONE);
			mGameManager.onDialogAction(-1);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog, int id, Bundle arg)
	{
		switch(id)
		{
		default:
			super.onCancel(dialog, id, arg);
			break;
		// Cancelling the round-end dialog behaves like pressing continue.
		case 6:
			mGameManager.onDialogAction(-2);
			onShowAd("keyPlacementInterstitialEndRound", null);
		}
	}

	@Override
	public void onPermitGameManager()
	{
		// The menu and views are built synchronously before the base class continues, so later UI
		// tasks find filled view fields.
		menuManager.onCreate();
		initViews(false);
		super.onPermitGameManager();
	}

	@Override
	public boolean isSwitchSelected(int player, int action)
	{
		return mGameManager.isSwitchSelected(player, action);
	}
	
	/**
	 * -1 hides every progress indicator. The field is shared, so the last value set before the
	 * task runs wins.
	 */
	public void showPlayerProgress(int playerId)
	{
		mPlayerProgressUiTask.player = playerId;
		getActivity().runOnUiThread(mPlayerProgressUiTask);
	}
	
	@Override
	protected String menuIdToString(int menuItemId)
	{
		switch(menuItemId)
		{
		case MENU_DISTRIBUTION_ID:
			return "MENU_DISTRIBUTION";
		case MENU_HINT_ID:
			return "MENU_HINT";
		case MENU_ACTION_LIST_ID:
			// null, unlike the other ids, which fall back to the base class.
			return null;
		}
		
		return super.menuIdToString(menuItemId);
	}
	
	@Override
	protected String gameInfoToString()
	{
		StringBuilder info = new StringBuilder();
		// Produces text of the form "Contract_" followed by the short contract string.
		info.append("Contract_").append(getMessageFactory().contractToStringShort());
		
		return info.toString();
	}

	private void showLastTrick()
	{
		// Nothing is shown without a last trick. The title is the trick winner's name followed by
		// " <".
		LastTrick lastTrick = mGameManager.getLastTrick();
		if(lastTrick == null)
			return;
		
		FragmentManager fm = getActivity().getSupportFragmentManager();
		
		Bundle args = new Bundle();
		args.putParcelable("lastTrick", lastTrick);
		String title = getPlayerNameById(lastTrick.playerWinTrick) + " <";

		DialogFragment df = new LastTrickDialog.Builder()
			.setTitle(title)
			.setData(args)
			.setPositiveButton(android.R.string.ok)
			.create();
		
		ActivityTools.showDialogFragment(fm, df, "LastTrickDialog");
	}
	
	/**
	 * Unlike the round-end dialog, this scoreboard shows only game scores and has no positive
	 * button.
	 */
	private void showScoreboard()
	{
		FragmentManager fm = getActivity().getSupportFragmentManager();
		
		Bundle args = new Bundle();
		args.putByteArray("playerGameScore", mGameManager.gs.playerGameScore);
		String title = mRes.getString(R.string.dialog_total_score);
		
		DialogFragment df = new ScoreboardDialog.Builder()
				.setTitle(title)
				.setData(args)
				.create();
			
		ActivityTools.showDialogFragment(fm, df, "ScoreboardDialog");
	}
	
	/**
	 * Cancels any running hint task and its toast first, so one hint at most is pending.
	 */
	void showGameHint()
	{
		if(mGameHintAsyncTask != null)
			mGameHintAsyncTask.cancel();
		
		mGameHintAsyncTask = new GameHintAsyncTask();
		mGameHintAsyncTask.execute();
	}
	
	/**
	 * For each player column of the received packs, sets or clears flag 8192 on every non-empty
	 * entry (value other than -1). The flag is set only in the manual player's column, and only
	 * when the second argument differs from that column's index.
	 */
	private void validateRemotePacks(int[] packs, int player)
	{
		int playersSize = mGameManager.getPlayersSize();
		int manualPlayer = mGameManager.getManualPlayer();
		boolean visible;
		PackList playerList = PacksFactory.getPlayerList(packs);
		for(int i = 0; i < playersSize; i++)
		{
			playerList.setColumn(i);
			visible = i == manualPlayer && player != i;

			for(int j = 0; j < playerList.size(); j++)
			{
				int p = playerList.get(j);
				if(p != -1)
					playerList.set(j, Pack.setAttr(p, 8192, visible));
			}
		}
	}
	
	private void validateRemoteRelocateData(RelocateData rd)
	{
		// Type 1 is left unchanged.
		if(rd.type == 1)
			return;
		
		int manualPlayer = mGameManager.getManualPlayer();
		for(RelocateItem item : rd.relocateItems)
		{
			FlyAction fa = item.flyAction;
			// Only moves between different names whose destination name is 0 are considered. For
			// example, when toX equals the manual player, flag 8192 is set on the item's
			// destination pack.
			if(fa.fromName == fa.toName || fa.toName != 0)
				continue;

			if(fa.toX == manualPlayer)
				item.toPack = Pack.setAttr(item.toPack, 8192, true);
		}
	}
	
	private void setVisibilityMoveBlank(boolean visibleBlank)
	{
		// The blank belongs to the layout with key (0, 1). INVISIBLE hides it but keeps its space.
		int k = LayoutTools.getKey(0, 1);
		OverlapLayout layout = getCardContainers().getCardLayouts().get(k);
		if(layout != null)
			layout.getBlankView().setVisibility(visibleBlank ? View.VISIBLE : View.INVISIBLE);
	}
	
	/**
	 * After the base prompt animation runs, applies the blank visibility chosen in
	 * showTypeYourMove.
	 */
	private final class ShowYoreMoveTextUiTask extends YoreMoveUiTask
	{
		boolean visibleBlank;
		
		@Override
		public void run()
		{
			super.run();
			setVisibilityMoveBlank(visibleBlank);
		}
	}
	
	private final class ShowMoveBlankUiTask implements Runnable
	{
		boolean visibleBlank;

		@Override
		public void run()
		{
			setVisibilityMoveBlank(visibleBlank);
		}
	}

	/**
	 * Loops over absolute players and maps each one to its seat bar. Only the declarer's bar shows
	 * the icon, and only for a suit of 0 or more. For example, suit -1 hides the icon on every
	 * bar.
	 */
	private final class ShowDeclaringTrumpUiTask implements Runnable
	{
		int playerSetTramp;
		int suitTrump;

		@Override
		public void run()
		{
			mCardContainers.updateSuitTrump(suitTrump);
			
			for(int i = 0; i < mGameManager.getPlayersSize(); i++)
			{
				int id = Util.convertRelatively(i, mGameManager.getManualPlayer());
				ThousandPlayerBar playerBar = mPlayersBars.get(id);
				
				if(playerSetTramp == i && suitTrump > -1)
				{	
					playerBar.trumpView.setVisibility(View.VISIBLE);
					playerBar.trumpView.setImageResource(mTrumpImages.get(suitTrump));
				}
				else
					playerBar.trumpView.setVisibility(View.GONE);
			}
		}
	}
	
	private final class DismissGameDialog implements Runnable
	{
		@Override
		public void run()
		{
			removeGameDialog();
		}
	}
	
	/**
	 * A player this device does not control only gets the dialog area cleared. Otherwise the
	 * chooser is inflated with four buttons tagged "0" to "3". The clicked tag is parsed as the
	 * suit index and passed with action -1.
	 */
	private final class ChooseTrumpUiTask implements Runnable
	{
		int player;
		
		@Override
		public void run()
		{
			if(!mGameManager.isManualControl(player))
			{
				removeGameDialog();
				return;
			}
			
			showPlayerProgress(-1);
			
			View.OnClickListener onClickListener = new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					int s = Integer.parseInt((String) v.getTag());
					mGameManager.onDialogAction(-1, s);
					removeGameDialog();
				}
			};

			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View d = inflater.inflate(R.layout.game_dialog_choose_suit, null);
			for(int i = 0; i < 4; i++)
				d.findViewWithTag(String.valueOf(i)).setOnClickListener(onClickListener);
			
			mGameDialogCont.removeAllViews();
			mGameDialogCont.addView(d);
			mGameDialogCont.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Builds one bar per configured player from the "tablePlayer_i" views. It also finds the tap
	 * and game-dialog containers and sets up the turn text switcher with slide animations. All
	 * later UI tasks depend on this having run.
	 */
	private final class InitViewsUiTask implements Runnable
	{
		@Override
		public void run()
		{
			ThousandPlayerBar playerBar;
			ViewGroup container;
			View mainView = getGameMainView();
			final AppCompatActivity context = getActivity();
			OnAgainClickListener onClickListener;
			int playersSize = mGameConfig.getPlayersSize();

			for(int i = 0; i < playersSize; i++)
			{
				final int finalPlayer = i;
				
				playerBar = new ThousandPlayerBar();
				container = (ViewGroup) mainView.findViewWithTag("tablePlayer_" + i);
				playerBar.barContView = container;
				playerBar.nameView1 = (TextView) container.findViewById(R.id.namePlayer);
				playerBar.avatarView = (ImageView) container.findViewById(R.id.photoPlayer);
				playerBar.trumpView = (ImageView) container.findViewById(R.id.trumpPlayer);
				playerBar.scoreView = (TextView) container.findViewById(R.id.scorePlayer);
				playerBar.wordView = (TextView) container.findViewById(R.id.wordPlayer);
				playerBar.progressView = (View) container.findViewById(R.id.progressBarPlayer);
				
				mPlayersBars.put(i, playerBar);

				// Tapping a seat's avatar or bar opens profile settings for a player id computed
				// from that seat.
				onClickListener = new OnAgainClickListener()
				{
					@Override
					public void onAgainClick(View v)
					{
						int playerId = finalPlayer;
						playerId = Util.convertRelatively(playerId, mGameManager.getManualPlayer());
						playerId = Util.convertRelatively(playerId, mGameManager.getManualPlayer());

						showSettingProfile(playerId);
					}
				};
				
				if(playerBar.avatarView != null)
					playerBar.avatarView.setOnClickListener(onClickListener);
				container.setOnClickListener(onClickListener);
			}
			
			mTapDialogCont = (ViewGroup) mainView.findViewById(R.id.tapDialogCont);
			mGameDialogCont = (ViewGroup) mainView.findViewById(R.id.gameDialogCont);
			
			mainView.setClickable(false);
			mainView.setFocusable(true);
			mainView.setFocusableInTouchMode(true);
			
			TextSwitcher yourMove = (TextSwitcher) mainView.findViewById(R.id.text_your_move);
			mShowYoreMoveTextUiTask.setYourMoveView(yourMove);
			yourMove.setFactory(new YoreMoveUiTask.TextViewFactory(context));
			
			Animation slideUp = AnimationUtils.loadAnimation(context, R.anim.slide_up);
			Animation slideDown = AnimationUtils.loadAnimation(context, R.anim.slide_down);

			yourMove.setInAnimation(slideUp);
			yourMove.setOutAnimation(slideDown);
			
			// suit index -> trump icon
			mTrumpImages.put(3, R.drawable.spades);
			mTrumpImages.put(0, R.drawable.clubs);
			mTrumpImages.put(1, R.drawable.diamonds);
			mTrumpImages.put(2, R.drawable.hearts);
		}
	}
	
	/**
	 * Score and trick arrays are indexed by absolute player, while the bar comes from the
	 * converted seat key.
	 */
	private final class SetPlayerBarUiTask implements Runnable
	{
		int setPlayer;
		short[] playerScore;
		byte[] playerTrick;
		int playerIdSetTramp;
		int suitTrump;
		
		private SetPlayerBarUiTask(int setPlayer, short[] playerScore, byte[] playerTrick, int playerIdSetTramp, int suitTrump)
		{
			this.setPlayer = -1;
			this.setPlayer = setPlayer;
			this.playerScore = playerScore;
			this.playerTrick = playerTrick;
			this.playerIdSetTramp = playerIdSetTramp;
			this.suitTrump = suitTrump;
		}
		
		@Override
		public void run()
		{
			AppCompatActivity context = getActivity();

			// A negative setPlayer updates every player's bar.
			if(setPlayer < 0)
			{
				int playerSize = getGamePlayMechanics().getPlayersSize();
				for(int i = 0; i < playerSize; i++)
					setBar(context, i);
			}
			else
				setBar(context, setPlayer);
		}
		
		void setBar(Context context, int setPlayer)
		{
			int id = Util.convertRelatively(setPlayer, mGameManager.getManualPlayer());
			
			ThousandPlayerBar playerBar = mPlayersBars.get(id);
			
			if(playerBar.scoreView != null)
				playerBar.scoreView.setText(String.valueOf(playerScore[setPlayer]));
			if(playerBar.wordView != null)
				playerBar.wordView.setText(String.valueOf(playerTrick[setPlayer]));
			
			ProfileManager.Profile profile = getProfile(setPlayer);
			playerBar.nameView1.setText(profile.fields.get("first_name"));

			if(playerBar.avatarView != null)
			{
				ImageView pictureNormalView = playerBar.avatarView;
				String pictureNormalId = profile.fields.get("picture_normal_id");
				if(!Utilites.isEmptyOrNull(pictureNormalId))
				{
					if(!pictureNormalId.equals(pictureNormalView.getTag()))
					{
						pictureNormalView.setTag(pictureNormalId);
						pictureNormalView.setVisibility(View.VISIBLE);
						
						int resId = mRes.getIdentifier(pictureNormalId, "drawable", context.getPackageName());
						
						if(resId > 0)
							pictureNormalView.setImageResource(resId);
					}
				}
				else
				{
					pictureNormalView.setVisibility(View.GONE);
					pictureNormalView.setTag(pictureNormalId);
				}
			}
			
			if(playerIdSetTramp == setPlayer && suitTrump > -1)
			{
				playerBar.trumpView.setVisibility(View.VISIBLE);
				playerBar.trumpView.setImageResource(mTrumpImages.get(suitTrump));
			}
			else
				playerBar.trumpView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Hides every progress indicator first, so at most one stays visible. The player's seat
	 * indicator is shown only for an id of 0 or more whose bar exists.
	 */
	private final class PlayerProgressUiTask implements Runnable
	{
		int player;
		
		@Override
		public void run()
		{
			PlayerBarView playerBar;
			
			for(int i = 0; i < mPlayersBars.size(); i++)
			{
				playerBar = mPlayersBars.valueAt(i);
				
				if(playerBar.progressView != null)
					playerBar.progressView.setVisibility(View.INVISIBLE);
			}
			
			if(player < 0)
				return;
			
			int id = Util.convertRelatively(player, mGameManager.getManualPlayer());
			
			playerBar = mPlayersBars.get(id);
			if(playerBar != null && playerBar.progressView != null)
				playerBar.progressView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A "..." toast appears before the hint is computed in the background. A non-empty result
	 * replaces its text, with a short duration. A null or empty result, or cancellation, dismisses
	 * the toast.
	 */
	private final class GameHintAsyncTask extends AsyncTask<Void, Void, CharSequence>
	{
		Toast mGameHintToast;
		
		/**
		 * Interrupts the background work and also dismisses the placeholder toast.
		 */
		public void cancel()
		{
			super.cancel(true);

			if(mGameHintToast != null)
				mGameHintToast.cancel();
		}

		@Override
		protected void onPreExecute()
		{
			mGameHintToast = Toast.makeText(getActivity(), "...", Toast.LENGTH_LONG);
			mGameHintToast.show();
		}

		@Override
		protected CharSequence doInBackground(Void... params)
		{
			// No hint available means a null result, which onPostExecute handles by dismissing the
			// toast.
			GameHint hint = mGameManager.doGameHint();
			if(hint == null)
				return null;
			
			return hint.execute(getActivity(),  mGameManager);
		}
		
		@Override
		protected void onCancelled()
		{
			if(mGameHintToast != null)
				mGameHintToast.cancel();
		}
		
		@Override
		protected void onPostExecute(CharSequence message)
		{
			// A cancelled task never shows its result. It only closes the toast.
			if(!isCancelled())
			{
				if(message == null || message.length() == 0)
				{
					if(mGameHintToast != null)
						mGameHintToast.cancel();
					
					return;
				}
				
				if(mGameHintToast == null)
					mGameHintToast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
				else
				{
					mGameHintToast.setDuration(Toast.LENGTH_SHORT);
					mGameHintToast.setText(message);
				}
				
				mGameHintToast.show();
			}
			else
			{
				if(mGameHintToast != null)
					mGameHintToast.cancel();
			}
		}
	}
}

/*
 * Drives the screen of a card game with passes and a bank. It builds the game config, the
 * customization and NineGameManager, binds the player bars, the bank counter and the dialog
 * container from the layout, and turns engine callbacks into UI work. The engine-facing methods
 * (showPass, setPlayerBar, showGameDialog, fillCardCont, showTypeYourMove) mostly build or fill a
 * Runnable and post it with runOnUiThread, so the inner task classes are where the views change.
 * initViews, called from onPermitGameManager, must run before those tasks, since they read
 * mPlayersBars, mBankTextSwitcher and mGameDialogCont. Per-player statistics are created lazily
 * and cached in mStatisticsList, shared by the statistics screen, the game-over dialog, the reset
 * handler and the sign-in migration.
 */
package ru.belnotra.atlas.android.activities.nine;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.ActivityTools;
import ru.belnotra.atlas.android.activities.GameOverDialogFrag;
import ru.belnotra.atlas.android.activities.MpActivityController;
import ru.belnotra.atlas.android.activities.OnAgainClickListener;
import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.configuration.defaults.DefaultValues;
import ru.belnotra.atlas.android.configuration.defaults.NineDefaultPreferences;
import ru.belnotra.atlas.android.controller.ActivityToolsKt;
import ru.belnotra.atlas.android.controller.Controller;
import ru.belnotra.atlas.android.controller.YoreMoveUiTask;
import ru.belnotra.atlas.android.customization.NineCustom;
import ru.belnotra.atlas.android.firebase.firestore.IStore;
import ru.belnotra.atlas.android.game.GameDialog;
import ru.belnotra.atlas.android.game.GameFields;
import ru.belnotra.atlas.android.game.IMessageFactory;
import ru.belnotra.atlas.android.game.MPPlayArgsDialog;
import ru.belnotra.atlas.android.game.nine.GameSpace;
import ru.belnotra.atlas.android.game.nine.NineGameManager;
import ru.belnotra.atlas.android.gms.GmsSignInHelper;
import ru.belnotra.atlas.android.migration.ConfigurationMigration;
import ru.belnotra.atlas.android.socialnetwork.ProfileManager;
import ru.belnotra.atlas.android.statistics.GameStatistics;
import ru.belnotra.atlas.android.statistics.StatisticsComparator;
import ru.belnotra.atlas.android.util.TextTools;
import ru.belnotra.atlas.android.util.Utilites;
import ru.belnotra.atlas.android.widget.CContainers;
import ru.belnotra.atlas.android.widget.ListMenuItem;
import ru.belnotra.atlas.android.widget.PlayerBarView;

public class NineController extends MpActivityController {
	private static final String TAG = "NineAControllerG5";
	
	/** Доска с игровыми объектами. */
	private NineCContainers mCContainers;
	/** Индикаторы игроков. Ключ - индекс игрока, значение: нижний колонтитул игры, на котором отображаеться имя игрока и его 
	 * счет. */
	private SparseArray<PlayerBarView> mPlayersBars = new SparseArray<PlayerBarView>(3);
	/** Текстовые элементы для отображения банка. */
	private TextSwitcher mBankTextSwitcher;
	/** Текстовек сообщение о ходе игрока. */
	private YoreMoveUiTask mShowYoreMoveTextUiTask = new YoreMoveUiTask();
	/** Статистики игрока. Ключ - идентификатор статистики, значение - статистика. */
	private SparseArray<GameStatistics> mStatisticsList = new SparseArray<GameStatistics>(3);
	/** Контейнер для игровых диалогов. */
	private ViewGroup mGameDialogCont;
	
	/** Конфигурация игры. */
	private final GameConfig_v3 mGameConfig = getGameConfig();
	/** Настройка и обработчик расширений игры. */
	private final NineCustom mGameCustom = (NineCustom) getGameCustom();
	/**
	 * Engine built in the constructor over the saved GameSpace and handed to the base class
	 * through setGameManager; initViews and SetPlayerBarUiTask ask it for the player count.
	 */
	private NineGameManager mGameManager;

	/** Выставляет необходимые настройки для ресурсов локализации стандартной игры. */
	private NineController(@NonNull Controller mainController, @NonNull AppCompatActivity mainActivity) {
		// The config and customization are created here and passed to the base constructor. The
		// fields mGameConfig and mGameCustom are filled only after this super call returns,
		// because Java runs field initializers after the superclass constructor.
		super(mainController, new GameConfig_v3(mainActivity, "PreferencesNine", new NineDefaultPreferences()),
				new NineCustom(mainActivity), mainActivity);

		// Replaces the size-3 array from the field initializer with one sized to the
		// customization's statistic count.
		mStatisticsList = new SparseArray<GameStatistics>(mGameCustom.getStatisticSize());
		mCContainers = new NineCContainers(this);

		// Resumes from the stored game space, so the engine starts from the last saved state
		// rather than a fresh deal.
		GameSpace gameSpace = (GameSpace) mGameConfig.loadGameSpace();
		mGameManager = new NineGameManager(this, gameSpace);
		setGameManager(mGameManager); // Ставим созданный игровой движок на место
		// По умолчанию необходимо установить следующие имена
		if (isNullOrEmptyProfiles()) {
			// Default profiles are written only when none exist yet. Player 0 gets no picture
			// (empty id), players 1 and 2 get the named drawables, and ids are "0", "1", "2". The
			// three arrays are matched by position to the three field keys on the next call.
			String[] defName = mRes.getStringArray(R.array.nine_name_smart);
			String photos[] = {"", "ic_contact_picture_25", "ic_contact_picture_26"};

            String ids[] = {String.valueOf(0), String.valueOf(1), String.valueOf(2)};

            setDefaultProfiles(new String[] {"first_name", "picture_normal_id", "id"},
                    new Object[] {defName, photos, ids});
        }
    }

    @Override
    public void onSignInSucceeded() {
        // The migration below runs on every sign-in until the config reports
        // keyStatisticMigrationV2 as true.
        super.onSignInSucceeded();

        // Migration for Rate statistics to v2
        if (!mGameConfig.getBoolean("keyStatisticMigrationV2", null)) {
            // Загружаем все статистики перед миграцией
            for (int i = 0; i < mGameCustom.getStatisticSize(); ++i) {
                // getStatistics caches each loaded object in mStatisticsList, so this loop fills
                // the list the migration receives; without it only players already viewed would be
                // migrated.
                getStatistics(i);
            }

            ConfigurationMigration.Companion.migrationRate(getActivity(), mGameCustom.getGameId(),
                    mGameConfig, mStatisticsList);
        }
    }

    /**
     * Возвращяет и создает при необходимости экземпляра контроллера игры.
     */
    public static NineController getInstance(@NonNull Controller mainController, @NonNull AppCompatActivity mainActivity) {
        // Looks up the registered controller at key 0 and builds one only when none is there. A
        // new controller is registered under its customization's game id.
        NineController controller = (NineController) mainController.getActivityController(0);
        if (controller == null) {
            controller = new NineController(mainController, mainActivity);
            mainController.putActivityController(controller.getGameCustom().getGameId(), controller);
        }
        return controller;
    }

	
	/** Создает пункты меню и присваеавет им идентификаторы. */
	@Override
	public List<ListMenuItem> getAppMenuItems() {
		// App section first, then the game section. The integer ids are the menu action codes;
		// blankMenuItem is inserted between the restart and settings entries.
		List<ListMenuItem> listMenuItems = new ArrayList<ListMenuItem>(16);
		listMenuItems.add(new ListMenuItem(1, R.string.menu_new_game, R.drawable.ic_menu_newgame_1));
		listMenuItems.add(new ListMenuItem(2, R.string.menu_restart, R.drawable.ic_menu_restart_1));
		listMenuItems.add(blankMenuItem);
		listMenuItems.add(new ListMenuItem(3, R.string.menu_settings, R.drawable.ic_menu_settings_1));
		listMenuItems.add(new ListMenuItem(14, R.string.menu_credits, R.drawable.ic_menu_credits_1));
		listMenuItems.add(new ListMenuItem(16, R.string.menu_leaderboard, R.drawable.ic_menu_leaderboard_1));
		listMenuItems.add(new ListMenuItem(15, R.string.menu_achievements, R.drawable.ic_menu_achievements_1));
		listMenuItems.add(new ListMenuItem(4, R.string.menu_stats, R.drawable.ic_menu_statistics_1));

		/* Игровые меню */
		List<ListMenuItem> gameMenuItems = new ArrayList<ListMenuItem>();
		// The game-specific entries are collected in a separate list so help and the beta-tester
		// item join them. The whole game section then goes through setMenuItemsMultipleOfFour
		// before being appended after the app section.
		ActivityToolsKt.getMenuGameItems(getActivity(), gameMenuItems, null, mGameCustom.getGameId());
		gameMenuItems.add(new ListMenuItem(5, R.string.menu_help, R.drawable.ic_menu_faq_book_1));
		addBetaTesterMenuItem(gameMenuItems);
        setMenuItemsMultipleOfFour(gameMenuItems);
        listMenuItems.addAll(gameMenuItems);

		return listMenuItems;
	}
	
	
	/** Создает, присваеивает идентификаторы, размер и внешний вид вид пунктам меню, которые всегда находяться на экране: сверху или 
	 * снизу. */
	@Override
	public List<ListMenuItem> getActionBarItems() {
		// Icons come from theme attributes by index, so the action bar follows the current theme.
		// Index 8 is shared by item 12 and the hidden item 1000.
		TypedArray arr = getActivity().obtainStyledAttributes(R.styleable.Theme);
		List<ListMenuItem> listMenuItems = new ArrayList<ListMenuItem>(4);
		listMenuItems.add(new ListMenuItem(12, 0, arr.getResourceId(8, 0)).setClickAnimated(true));
		listMenuItems.add(new ListMenuItem(10, 0, arr.getResourceId(14, 0)).setClickAnimated(true));
		listMenuItems.add(new ListMenuItem(11, 0, arr.getResourceId(9, 0)).setClickAnimated(true));
		// Item 1000 is added invisible and disabled. It takes a slot but cannot be seen or clicked
		// unless something later turns it on.
		listMenuItems.add(new ListMenuItem(1000, 0, arr.getResourceId(8, 0)).setVisible(false).setEnable(false));
		// Recycling returns the TypedArray to the system; no getResourceId call may follow it.
		arr.recycle();
		return listMenuItems;
	}
	
	
	/** Отображает диалоговое окно со статистикой. */
	@Override
	public void showStatisticScreen(int requestCode) {
        // Statistics need a signed-in player. Otherwise the sign-in flow starts and nothing is
        // shown on this call.
        AppCompatActivity mainActivity = getActivity();
        if (!GmsSignInHelper.isSignedIn(mainActivity)) {
            GmsSignInHelper.startSignInIntent(mainActivity);
            return;
        }

		super.showStatisticScreen(requestCode);

        FragmentManager fm = mainActivity.getSupportFragmentManager();
        // Any statistics dialog already showing under tag "5" is dismissed first, so repeated taps
        // never stack two copies. The reset handler in onClick uses the same tag.
        Fragment fragment = fm.findFragmentByTag(String.valueOf(5));
        if (fragment instanceof DialogFragment) {
            DialogFragment dialogFragment = (DialogFragment) fragment;
            dialogFragment.dismiss();
        }

        Bundle bundle = new Bundle();
        // Statistics for every player slot the customization defines are bundled, ordered by
        // StatisticsComparator.
        bundle.putBundle("statisticsList", getStatisticsList(new StatisticsComparator(), mGameCustom.getStatisticSize()));
        DialogFragment statisticFragment = new StatisticDialogFrag.Builder()
                .setTitle(R.string.menu_stats)
				.setIcon(R.drawable.icon_19_piediagram)
                .setData(bundle)
                .setPositiveButton(android.R.string.ok)
                .create();
        ActivityTools.showDialogFragment(fm, statisticFragment, String.valueOf(5));
	}
	
	
	/** Возвращает статистику игрока. */
	@Override
	@NonNull
	public GameStatistics getStatistics(int playerNum) {
		// Lazily creates and caches one statistics object per index. For playerNum 2 the storage
		// name is "Statistics" + getGameNameAsId() + "2". Later calls with the same index return
		// the cached object, so the field setup, snapshot listener and migration run once per
		// index.
		GameStatistics gameStatistics = mStatisticsList.get(playerNum);
		if (gameStatistics == null) {
			DefaultValues sDefaultValues = new DefaultValues();
			gameStatistics = new GameStatistics(getActivity(), "Statistics" + mGameCustom.getGameNameAsId() + playerNum, sDefaultValues);
            // These two fields are marked as long values before any data is read or migrated.
            gameStatistics.setFieldsLong(new String[]{"totalScore", "currentScore"});
            gameStatistics.addSnapshotListener(IStore.Companion.getJsonCollectionIsUid());

            ConfigurationMigration.migrationFromIPreferencesToIStore(getActivity(), gameStatistics);
			mStatisticsList.put(playerNum, gameStatistics);
		}
		
		return gameStatistics;
	}
	
	
	/** Отображает текст "Ваш ход". */
	public void showTypeYourMove(int player, int modeGame) {
		// Only player 0 in a non-zero mode can get the prompt. Mode 1 sets the "your move" text
		// and unlocks the UI (onLockUi(false)). Any other non-zero mode clears the text and locks
		// it. Card highlighting is refreshed only in this branch.
		if (player == 0 && modeGame != 0) {
			if (modeGame != 1) {
				// The single shared YoreMoveUiTask is mutated and then posted. A null text is what
				// the task receives when the prompt should not be shown.
				mShowYoreMoveTextUiTask.text = null;
			} else {
                mShowYoreMoveTextUiTask.text = mRes.getString(R.string.nine_game_your_move);
			}
			onLockUi(mShowYoreMoveTextUiTask.text == null);

			// Подсветка карт
			if (mGameConfig.isIlluminationMoves()) {
				refreshCardIllumination(true);
			}
			getActivity().runOnUiThread(mShowYoreMoveTextUiTask);
			
		} else {
			// Any other player, or mode 0: no prompt, and the UI stays locked while the others
			// move.
			mShowYoreMoveTextUiTask.text = null;
			onLockUi(true);
			getActivity().runOnUiThread(mShowYoreMoveTextUiTask);
		}
	}
	
	
	/**
	 * Captures the arguments in a new task so each pass is shown with the values given at call
	 * time. The score array is passed by reference, not copied.
	 */
	public void showPass(int player, short[] playerScore, int bank, boolean refreshScoreBar) {
		ShowPassUiTask showPassUiTask = new ShowPassUiTask(player, playerScore, bank, refreshScoreBar);
		getActivity().runOnUiThread(showPassUiTask);
	}	
	
	
	/** Отобразить игровой диалог */
	@Override
	public void showGameDialog(GameDialog gameDialog) {
		GameDialogUiTask gameDialogUiTask = null;
		
		// A null dialog means "close the current one".
		if (gameDialog == null) {
			getActivity().runOnUiThread(new DismissGameDialog());
			return;
		}
		
		// Only id 0 is built here; any other id leaves gameDialogUiTask null, so nothing is
		// posted.
		switch (gameDialog.getId()) {
		case 0:
			int player = ((MPPlayArgsDialog) gameDialog).getPlayer();
            gameDialogUiTask = new GameDialogUiTask(player);
			// arg1 true means the game is over, so endRound is its inverse. It picks the message
			// text and, through the button listeners, whether the end-of-round interstitial is
			// shown.
			gameDialogUiTask.endRound = !((MPPlayArgsDialog) gameDialog).getArg1AsBool();
			String playerName =  getPlayerNameById(player) + ":";
			// Only the "Name:" prefix is made bold inside the full message.
			gameDialogUiTask.bodyText = TextTools.formatToBold(playerName + " " + 
                	mRes.getText(gameDialogUiTask.endRound ? R.string.nine_game_bank_is_my : R.string.nine_game_bank_is_my_game_over), 
                	playerName);
			// Only the positive button gets text. Title and right button stay unset, so the task
			// hides the title, its divider and the negative button.
			gameDialogUiTask.leftButtonTextId = android.R.string.ok;
			break;
		}
		
		if (gameDialogUiTask != null) {
			getActivity().runOnUiThread(gameDialogUiTask);
		}
	}

	/** Отображает очки поигрока и банка на нижнем колонтитуле. */
	@Override
	public void setPlayerBar(int player, GameFields gf) {
		// The engine must pass a GameSpace; any other GameFields makes this cast throw.
		GameSpace gs = (GameSpace) gf;
		SetPlayerBarUiTask playerBarUiTask = new SetPlayerBarUiTask(player, gs.playerScore, gs.bank);
		getActivity().runOnUiThread(playerBarUiTask);
	}

	/** Окончанине раунда. */
	public void gameOver(final int player) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The game-over caption is posted to the UI thread, while the save and achievement
				// push below run on the calling thread.
				getGameMainView().findViewById(R.id.gameArenaGameOverText).setVisibility(View.VISIBLE);
			}
		});
		
		// Saving before the dialog keeps the finished round stored even if the player leaves from
		// the dialog.
		saveGame(); // Автоматическое сохранение после концовки раунда
		pushAccomplishments();
		
		// Выносим диалоговое окно
		Bundle bundle = new Bundle();
        // Unlike the statistics screen, only as many entries as there are configured players are
        // bundled.
        bundle.putBundle("statisticsList", getStatisticsList(new StatisticsComparator(), mGameConfig.getPlayersSize()));
        // Tells the dialog whether the round's player is controlled by hand or by the engine.
        bundle.putBoolean("manualPlayer", mGameManager.isManualControl(player));
        bundle.putInt("player", player);

        GameOverDialogFrag.Builder builder = new GameOverDialogFrag.Builder();
        builder.setNeutralButton(R.string.dialog_exit).setPositiveButton(R.string.dialog_continue)
        .setCancelable(true).setId(2).setData(bundle);
        GameOverDialogFrag gameOverDialogFrag = builder.create();
        ActivityTools.showDialogFragment(getActivity().getSupportFragmentManager(), gameOverDialogFrag, "dialogExit");
	}
	
	/** Инициализация всех представлений, путем нахождения их в макете на основе тэгов и идентификаторов. */
	public void initViews() {
		View mainView = getGameMainView();
		final Context context = getActivity();
		Resources res = context.getResources();
		String PACKAGE_NAME = context.getPackageName();
		
		// Views are looked up by player index. For i = 1 the bar is tagged "tablePlayer_1" and the
		// toast container id is resolved from the name "tostPlayerCont_1", so the layout must
		// provide both for every player the engine reports.
		final int sizePlayers = mGameManager.getPlayersSize();
		for (int i = 0; i < sizePlayers; i++) {
			PlayerBarView playerBar = new PlayerBarView();
			// Copied into a final local because the anonymous listener below captures it; a loop
			// counter cannot be captured.
			final int finalPlayer = i;
			
			ViewGroup contPlayerView = (ViewGroup) mainView.findViewWithTag("tablePlayer_" + i);
			playerBar.barContView = contPlayerView;
			playerBar.toastContView = ((ViewGroup) mainView.findViewById(res.getIdentifier("tostPlayerCont_" + i,"id", PACKAGE_NAME)));
			playerBar.toastTextView = (TextView) playerBar.toastContView.findViewById(R.id.tostTextPlayer);
			playerBar.nameView1 = (TextView) contPlayerView.findViewById(R.id.namePlayer);
			playerBar.wordView = (TextView) contPlayerView.findViewById(R.id.wordPlayer);
			playerBar.scoreView = (TextView) contPlayerView.findViewById(R.id.scorePlayer);
			playerBar.avatarView = (ImageView) contPlayerView.findViewById(R.id.photoPlayer);
			
			mPlayersBars.put(i, playerBar);

			OnAgainClickListener onAgainClickListener = new OnAgainClickListener() {
				@Override
				public void onAgainClick(View v) {
					showSettingProfile(finalPlayer);
				}
			};

            // The avatar view is optional in the layout; the bar container is not, and tapping
            // either opens that player's profile settings.
            if (playerBar.avatarView != null) {
                playerBar.avatarView.setOnClickListener(onAgainClickListener);
            }

            contPlayerView.setOnClickListener(onAgainClickListener);
		}

		/* Диалоги */
		mGameDialogCont = (ViewGroup) mainView.findViewById(R.id.gameDialogCont);
		mGameDialogCont.setDrawingCacheEnabled(false);

		/* Индикаторы текущего банка */
		mBankTextSwitcher = (TextSwitcher) mainView.findViewById(R.id.bankScore);
		// Clearing first lets initViews run again on the same layout: setFactory adds the
		// switcher's child views, and a ViewSwitcher accepts only two children.
		mBankTextSwitcher.removeAllViews();
		mBankTextSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				TextView myView = new TextView(context);
				myView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				myView.setTextAppearance(context, R.style.TextStyle_Large_Bold_PrimaryLight);
				return myView;
			}
		});

		Animation in = AnimationUtils.loadAnimation(context, R.anim.slide_in_up);
		Animation out = AnimationUtils.loadAnimation(context, R.anim.slide_out_down);
		mBankTextSwitcher.setInAnimation(in);
		mBankTextSwitcher.setOutAnimation(out);

		// Initialize your move
		final TextSwitcher showYoreMove = (TextSwitcher) mainView.findViewById(R.id.text_your_move);
		// The shared move-prompt task keeps this switcher; showTypeYourMove posts that task and
		// needs it set first.
		mShowYoreMoveTextUiTask.setYourMoveView(showYoreMove);

		showYoreMove.setFactory(new YoreMoveUiTask.TextViewFactory(context));
		Animation animationIn = AnimationUtils.loadAnimation(context, R.anim.slide_up);
		Animation animationOut = AnimationUtils.loadAnimation(context, R.anim.slide_down);
		showYoreMove.setInAnimation(animationIn);
		showYoreMove.setOutAnimation(animationOut);
	}

	
	/** Обработчик нажатии для диалоговых элементов. */
	@Override
	public void onClick(DialogInterface dialog, int which, int dialogId, Bundle data) {
		// Only dialog 4 is handled here; every other id goes to the base class.
		switch (dialogId) {
			default:
				super.onClick(dialog, which, dialogId, data);
				break;

			case 4:
				// Confirming resets every statistic slot the customization defines, then closes
				// the statistics dialog (tag "5") so it doesn't keep showing the old numbers.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					for (int i = 0; i < mGameCustom.getStatisticSize(); i++) {
						getStatistics(i).reset();
					}
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    Fragment fragment = fm.findFragmentByTag(String.valueOf(5));
                    if (fragment instanceof DialogFragment) {
                        DialogFragment dialogFragment = (DialogFragment) fragment;
						dialogFragment.dismiss();
                    }
				}
				
				break;
		}
	}
	
	@Override
	public void onPermitGameManager() {
		// Order matters: the menu and the views are set up before the base handler continues, so
		// the UI tasks find their bound views.
		menuManager.onCreate();
		initViews();

		super.onPermitGameManager();
	}
	
	public void fillCardCont(GameFields gf, Runnable onComplete, boolean sort) {
	}
	
	@Override
	public void fillCardCont(GameFields gf, Runnable onComplete) {
		GameSpace gs = (GameSpace) gf;
		// flags.get(4) is passed to the containers alongside the packs and move blanks.
		mCContainers.setGameSpace(gs.packs, gs.moveBlanks, gs.flags.get(4));
		mCContainers.setDrawCompletedAction(onComplete);

		// NineCContainers is itself the Runnable that draws. onComplete, set just before, is its
		// completion action.
		getActivity().runOnUiThread(mCContainers);
	}
	
	@Override
	public CContainers getCardContainers() {
		return mCContainers;
	}

    @Override
    public boolean allowedEditProfile(int player) {
        // Every player's profile may be edited; the bar click listeners in initViews depend on
        // this.
        return true;
    }

    @Override
	public IMessageFactory getMessageFactory() {
		return null;
	}


	/** Убирает игровой диалог с экрана. */
	private final class DismissGameDialog implements Runnable {

		@Override
		public void run() {
			// Hides and empties the container in one pass. It is posted from showGameDialog(null)
			// and called directly from the button listener, which already runs on the UI thread.
			mGameDialogCont.setVisibility(View.GONE);
			mGameDialogCont.removeAllViews();
			mGameDialogCont.invalidate();
		}
	}

	/** Формирует и отображает диалоговое окно Банк забирает меня. */
	private final class GameDialogUiTask implements Runnable {
		public CharSequence title;
		public CharSequence bodyText;
		public int leftButtonTextId;
		public int rightButtonTextId;
		boolean endRound;
		String pictureNormalId;

		/**
		 * The avatar id is read when the task is built, on the caller's thread. run() only applies
		 * it.
		 */
		public GameDialogUiTask(int player) {
            ProfileManager.Profile profile = getProfile(player);
            if (profile != null) {
                pictureNormalId = profile.fields.get("picture_normal_id");
            }
        }

		@Override
		public void run() {
			// Locks the UI for as long as the dialog is up. Clicking a button hands control back
			// to the game mechanics.
			onLockUi(true);
			Context context = getActivity();
			mGameDialogCont.setVisibility(View.VISIBLE);
			LayoutInflater li = LayoutInflater.from(context);
			View layDialog = li.inflate(R.layout.game_dialog_title_text_2button, null);

			// Clearing first keeps at most one dialog in the container, even if a second dialog
			// arrives before the first is dismissed.
			mGameDialogCont.removeAllViews();
			mGameDialogCont.addView(layDialog);

			TextView titleTextView = (TextView) layDialog.findViewById(R.id.title);
			View line = layDialog.findViewById(R.id.divTitle);
			TextView bodyTextTextView = (TextView) layDialog.findViewById(R.id.bodyText);
			Button positiveButton = (Button) layDialog.findViewById(R.id.positiveButton);
			Button negativeButton = (Button) layDialog.findViewById(R.id.negativeButton);

			if (title != null) {
				titleTextView.setVisibility(View.VISIBLE);
				line.setVisibility(View.VISIBLE);
				titleTextView.setText(title);
			} else {
				titleTextView.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
			}

			// A text id of 0 means the button is not wanted, so it is hidden and given no
			// listener.
			if (rightButtonTextId != 0) {
				negativeButton.setVisibility(View.VISIBLE);
				negativeButton.setOnClickListener(getNegativeButtonClickListener());
				negativeButton.setText(rightButtonTextId);
			} else {
				negativeButton.setVisibility(View.GONE);
			}

			if (leftButtonTextId != 0) {
				positiveButton.setVisibility(View.VISIBLE);
				positiveButton.setOnClickListener(getPositiveButtonClickListener());
				positiveButton.setText(leftButtonTextId);
			} else {
				positiveButton.setVisibility(View.GONE);
			}

            if (!Utilites.isEmptyOrNull(pictureNormalId)) {
                // The profile stores a drawable name, resolved at run time; 0 means no such
                // drawable, and the body then has no image.
                int resId = mRes.getIdentifier(pictureNormalId, "drawable", context.getPackageName());
                if (resId != 0) {
                    int avatarSize = mRes.getDimensionPixelSize(R.dimen.game_arena_avatar05x_size);
                    Drawable drawable = mRes.getDrawable(resId);
                    // setCompoundDrawables uses the drawable's own bounds, so they are set to the
                    // avatar size first or the image would not be sized.
                    drawable.setBounds(0, 0, avatarSize, avatarSize);
                    bodyTextTextView.setCompoundDrawables(drawable, null, null, null);
                }
            }

			bodyTextTextView.setText(bodyText);
		}

		protected View.OnClickListener getPositiveButtonClickListener() {
			// endRound is copied into the listener when the button is set up, so a later change to
			// the task does not affect a click.
			return new GameDialogButtonClickListener(DialogInterface.BUTTON_POSITIVE, endRound);
		}

		protected View.OnClickListener getNegativeButtonClickListener() {
			return new GameDialogButtonClickListener(DialogInterface.BUTTON_NEGATIVE, endRound);
		}

		public class GameDialogButtonClickListener implements View.OnClickListener {
			int buttonKey;
			boolean endRound;
			public GameDialogButtonClickListener(int buttonKey, boolean endRound) {
				this.buttonKey = buttonKey;
				this.endRound = endRound;
			}

			@Override
			public void onClick(View v) {
                // Dismisses before reporting the action, so the mechanics' reaction is not covered
                // by this dialog.
                new DismissGameDialog().run();

                getGamePlayMechanics().onDialogAction(buttonKey);

                if (endRound) {
                    // An ad is requested only after a plain end of round, not when the game is
                    // over.
                    onShowAd("keyPlacementInterstitialEndRound", null);
                }
			}
		}
	}

	/** Выставляет количсетво очков у игроков. */
	private final class SetPlayerBarUiTask implements Runnable {
		int setPlayer = -1; // Номер игрока; отрицательное значение - все игроки
		short[] playerScore;
		int bank;

		private SetPlayerBarUiTask(int setPlayer, short[] playerScore, int bank) {
			this.setPlayer = setPlayer;
			this.playerScore = playerScore;
			this.bank = bank;
		}

		@Override
		public void run() {
			AppCompatActivity context = getActivity();

			String bankText = Utilites.getCurrencySymbol(mRes) + bank;
			// The switcher's tag holds the last text shown. Calling setText with equal text would
			// still replay the slide animation, so it is skipped. With a bank of 15 the text is
			// the currency symbol followed by "15".
			if (!bankText.equals(mBankTextSwitcher.getTag())) {
				mBankTextSwitcher.setText(bankText);
				mBankTextSwitcher.setTag(bankText);
			}

			// With setPlayer below zero every player's bar is refreshed.
			if (setPlayer < 0) {
				int len = mGameManager.getPlayersSize();
				for (int i = 0; i < len; ++i) {
					setBar(context, i);
				}
			} else {
				setBar(context, setPlayer);
			}
		}

		void setBar(Context context, int player) {
			PlayerBarView playerBar = mPlayersBars.get(player);
			// playerScore is indexed by player, so it must have an entry for every player
			// refreshed.
			String text1 = Utilites.getCurrencySymbol(mRes) + playerScore[player];
                ProfileManager.Profile profile = getProfile(player);
                playerBar.scoreView.setText(text1);
			text1 = profile.fields.get("first_name");

			if (text1 != null) {
				// The tag caches the shown name, so an unchanged name is not set again.
				if (!text1.equals(playerBar.nameView1.getTag())) {
					playerBar.nameView1.setText(text1);
					playerBar.nameView1.setTag(text1);
				}
			}

			ImageView photoPlayer = playerBar.avatarView;
			if (photoPlayer != null) {
                String pictureNormalId = profile.fields.get("picture_normal_id");
                // A player with no picture id gets the avatar hidden. The tag still records the
                // empty value, so a later real id compares as changed.
                if (Utilites.isEmptyOrNull(pictureNormalId)) {
                    photoPlayer.setVisibility(View.GONE);
					photoPlayer.setTag(pictureNormalId);
				} else {
                    // The tag is updated before the lookup, so a name with no matching drawable is
                    // logged once and not retried until the id changes.
                    if (!pictureNormalId.equals(photoPlayer.getTag())) {
						photoPlayer.setTag(pictureNormalId);
						photoPlayer.setVisibility(View.VISIBLE);
                        int resId = mRes.getIdentifier(pictureNormalId, "drawable", context.getPackageName());

                        if (resId > 0) {
                            photoPlayer.setImageResource(resId);
                        } else {
                            Log.w(TAG, "No such resource drawable was found. " + pictureNormalId);
						}
					}
				}
			}
		}
	}

	/** Показывает надпись "Пас". */
	private final class ShowPassUiTask implements Runnable {
		private boolean refreshScoreBar;
		private int bank;
		int player;
		short[] playerScore;
		
		public ShowPassUiTask(int player, short[] playerScore, int bank, boolean refreshScoreBar) {
			this.refreshScoreBar = refreshScoreBar;
			this.bank = bank;
			this.player = player;
			this.playerScore = playerScore;
		}

		@Override
		public void run() {
			ShowGameToastUiTask showGameToast = new ShowGameToastUiTask();
			showGameToast.player = player;
			showGameToast.text = mRes.getString(R.string.nine_game_pass);
			showGameToast.period = mGameCustom.getShowPassPeriod();
			// Called directly rather than posted, because this task already runs on the UI thread.
			showGameToast.run();

			PlayerBarView playerBarView = mPlayersBars.get(player);
			
			// The score and bank are set without the tag check in SetPlayerBarUiTask, but the tag
			// is still updated to keep that check correct.
			if (refreshScoreBar) {
				String text1 = Utilites.getCurrencySymbol(mRes) + playerScore[player];
				playerBarView.scoreView.setText(text1);
				
				String bankText = Utilites.getCurrencySymbol(mRes) + bank;
				mBankTextSwitcher.setText(bankText);
				mBankTextSwitcher.setTag(bankText);
			}
		}
	}

	
	/** Показывает игровое сообщения. */
	private final class ShowGameToastUiTask implements Runnable {
		int player;
		String text;
		/**
		 * For example, the pass toast uses getShowPassPeriod() from the customization here.
		 */
		int period = 0; // 0 = infinity (in ms)
		/**
		 * Never changed in this class, so the block that hides another player's toast runs only if
		 * a caller sets it.
		 */
		int lastPlayer = -1;

		@Override
		public void run() {
			if (player >= 0 && mPlayersBars.indexOfKey(player) >= 0) {
				PlayerBarView playerBar = mPlayersBars.get(player);
				// Each toast container's tag holds its running hide timer. It is cancelled so an
				// older timer can't hide the new text early.
				CountDownTimer countDownTimer = (CountDownTimer) playerBar.toastContView.getTag(); // PlayerBarView.toastContView:tag

				if (countDownTimer != null) {
					countDownTimer.cancel();
				}

				if (lastPlayer > -1 && lastPlayer != player && mPlayersBars.indexOfKey(lastPlayer) > -1) {
					PlayerBarView lastPlayerBar = mPlayersBars.get(lastPlayer);
					countDownTimer = (CountDownTimer) lastPlayerBar.toastContView.getTag();

					if (countDownTimer != null) {
						countDownTimer.cancel();
					}

					lastPlayerBar.toastContView.setVisibility(View.INVISIBLE);
					lastPlayerBar.toastContView.setTag(null);
				}

				playerBar.toastContView.setVisibility(View.VISIBLE);
				playerBar.toastTextView.setVisibility(View.VISIBLE);
				playerBar.toastTextView.setText(text);

				// With period 0 no timer is started and the toast stays until something else hides
				// it.
				if (period == 0) {
					return;
				}

				startCountDownTimer(playerBar, period);

			} else {

				// Игрок не определен - прячем все всплывающие окна
				for (int i = 0; i < mPlayersBars.size(); i++) {
					PlayerBarView playerBar = mPlayersBars.valueAt(i);
					CountDownTimer countDownTimer = (CountDownTimer) playerBar.toastContView.getTag();

					if (countDownTimer != null) {
						countDownTimer.cancel();
					}

					startCountDownTimer(playerBar, 200);
				}
			}
		} // run()

        private void startCountDownTimer(PlayerBarView playerBar, long period2) {
            // The tick interval is half the period and onTick does nothing. For period 1500 it
            // ticks once at 750 ms and hides the toast at 1500 ms.
            CountDownTimer countDownTimer = new CountDownTimer(period2, period2 / 2) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

				@Override
				public void onFinish() {
					playerBar.toastContView.setVisibility(View.INVISIBLE);
					playerBar.toastContView.setTag(null);
				}
			}.start();

			// Stored on the container so the next toast for this bar can find and cancel it.
			// onFinish clears the tag once the toast is hidden.
			playerBar.toastContView.setTag(countDownTimer);
		}
	}

}

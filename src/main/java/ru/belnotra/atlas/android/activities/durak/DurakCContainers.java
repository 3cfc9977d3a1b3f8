/*
 * Binds the Durak game state to the card containers of the game layout: player hands, the home
 * piles where moves are placed, the deck and the trash. setGameSpace stores the pack array, home
 * blank ids, trump suit, manual player and player count. getFlyActions, getCardLayout and
 * getPackList read these values, so setGameSpace has to run before them. initCardContainers hides
 * every opponent seat, and getCardLayout then reveals only the occupied ones. A delayed call then
 * adjusts the north players' top margin for landscape.
 */
package ru.belnotra.atlas.android.activities.durak;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import java.util.ArrayList;
import java.util.Collection;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.atlas_market.CardResources;
import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.game.durak.DurakCardComparator;
import ru.belnotra.atlas.android.game.durak.PacksFactory;
import ru.belnotra.atlas.android.game.durak.Util;
import ru.belnotra.atlas.android.widget.BlankView;
import ru.belnotra.atlas.android.widget.CContainers;
import ru.belnotra.atlas.android.widget.CardClickListener;
import ru.belnotra.atlas.android.widget.CardTouchListener;
import ru.belnotra.atlas.android.widget.HomeCardClickListener;
import ru.belnotra.atlas.android.widget.OverlapLayout;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

public class DurakCContainers extends CContainers
{
	private DurakController mAc;
	private int[] mPacks;
	/**
	 * Holds one key per home pile, indexed by the pile's child position. getCardLayout uses it as
	 * the blank view tag and the CardResources key.
	 */
	private int[] mMoveBlanks;
	private int mManualPlayer;
	private int mPlayerSize;
	private int mSuitTrump;
	private boolean mFlagGameOver;

	private final CardClickListener mCClickListener;
	private final CardClickListener mHomeCClickListener;
	private final CardTouchListener mCTouchListener;
	private TableLayout mToastContPlayer_1_3;

	private static final String TAG = "DurakCContainers";

	/**
	 * A margin in dp, scaled by screen density in setNorthTablePlayersLayout; it is used when the
	 * blank view has no height.
	 */
	private static final float PLAYER_EW_CONT_MARGIN = -45.f;

	public void setGameSpace(int[] packs, int[] moveBlanks, int suitTrump, int manualPlayer, int playerSize, boolean hasWinner)
	{
		mPacks = packs;
		mMoveBlanks = moveBlanks;
		mManualPlayer = manualPlayer;
		mPlayerSize = playerSize;
		setSuitTrump(suitTrump);
		mFlagGameOver = hasWinner;
	}

	public void setSuitTrump(int suit)
	{
		mSuitTrump = suit;
	}

	@Override
	protected ArrayList<FlyAction> getFlyActions()
	{
		ArrayList<FlyAction> flyActions = new ArrayList<FlyAction>();

		// fromName 0 means player hands and gets one action per player. Two home piles (1) follow,
		// then the deck (2) and the trash (3). With mPlayerSize 3 the list holds 3 + 2 + 1 + 1 = 7
		// actions.
		for (int i = 0; i < mPlayerSize; ++i)
			flyActions.add(new FlyAction(i, 0));

		for (int i = 0; i < 2; ++i)
			flyActions.add(new FlyAction(i, 1));

		flyActions.add(new FlyAction(0, 2));
		flyActions.add(new FlyAction(0, 3));

		return flyActions;
	}

	@Override
	public Collection<Integer> getSortedPacks(int player, int aimPackId)
	{
		// aimPackId 3 returns null instead of a list, so callers must handle null.
		if (aimPackId == 3)
			return null;
			
		final PackList packList = getPackList(player, aimPackId);
		final int size = packList.size();
		
		Collection<Integer> result = new ArrayList<Integer>(size);
		// Copies the pack in order and drops -1 entries; for example, [5, -1, 7] gives [5, 7].
		for (int i = 0; i < size; ++i)
		{
			int val = packList.get(i);
			// -1 marks an empty slot
			if (val != -1)
				result.add(val);
		}
		
		return result;
	}
	
	@Override
	public PackList getPackList(int player, int aimPackId)
	{
		return PacksFactory.getPackList(mPacks, player, aimPackId);
	}
	
	public DurakCContainers(GameController controller)
	{
		super(controller);
		mAc = (DurakController) controller;
		mCClickListener = new CardClickListener(controller);
		mHomeCClickListener = new HomeCardClickListener(controller);
		mCTouchListener = new CardTouchListener(controller);
	}
	
	@Override
	public void onPause()
	{
		mCTouchListener.onCancel();
	}
	
	@Override
	public void onLockUi(int lockType0, int lockType1, boolean lock0,
			boolean lock1)
	{
		// Use the lock flag of whichever lock type equals 6
		if (lockType0 != 6)
		{
			// When neither lock type is 6, the listeners keep their current state. When lockType0
			// is 6, lock0 is used even if lockType1 is also 6. For example, lockType0=2,
			// lockType1=6 and lock1=true lock all three listeners.
			if (lockType1 != 6)
				return;
			lock0 = lock1;
		}
		
		mCTouchListener.setLockTouch(lock0);
		mCClickListener.setLockTouch(lock0);
		mHomeCClickListener.setLockTouch(lock0);
	}
	
	public void setIlluminationMoves(boolean illumination)
	{
	}
	
	public void setNorthTablePlayersLayout(Configuration config)
	{
		// здесь высчитываем размеры
		try
		{
			View gameMainView = mAc.getGameMainView();
			int margin = 0;

			boolean isLandOrientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE;

			// Portrait orientation keeps the margin at 0. In landscape a negative top margin is
			// computed, which pulls the north players' view upward.
			if (isLandOrientation)
			{
				final OverlapLayout overlapLayout = (OverlapLayout) gameMainView
					.findViewById(R.id.cardsContPlayer_1);
				BlankView blankView = overlapLayout.getBlankView();
				float blankViewHeight = 0;
				int outPaddingBottom = 0;
				if (blankView != null)
				{
					blankViewHeight = blankView.getHeight();
					outPaddingBottom = blankView.getPaddingBottom();
				}

				// A missing or unmeasured blank view uses the fixed fallback. At density 2.0 the
				// margin is round(2.0 × -45) = -90px.
				if (blankViewHeight == 0)
				{
					float density = mAc.getController().getApp().getDensity();
					margin = Math.round(density * PLAYER_EW_CONT_MARGIN);
				}
				else
				{
					Resources resources = mAc.getActivity().getResources();
					int avatarSize = resources.getDimensionPixelOffset(
						R.dimen.game_arena_avatar_size);
					int heightBans = resources.getDimensionPixelOffset(
						R.dimen.durak_bar_cont_margin_bottom);
					float baseHeight = avatarSize + heightBans + outPaddingBottom;
					// Only the part of the blank view's height above the avatar size, the bar
					// margin and the bottom padding is used. For example, a height of 300 against
					// a base of 200 gives a margin of -100. A height at or below the base leaves
					// the margin at 0.
					if (blankViewHeight > baseHeight)
						margin = (Math.round(blankViewHeight - baseHeight)) * -1;
				}
			}

			View view = gameMainView.findViewById(R.id.nordTablePlaers);
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			lp.setMargins(0, margin, 0, 0);
			view.requestLayout();
		}
		catch (Throwable th)
		{
			// Any failure, such as a missing view or a cast error, is only logged, and the north
			// view's margins are left as they were.
			Log.e(TAG, "setNorthTablePlayersLayout error ", th);
		}
	}
	
	@Override
	protected void initCardContainers()
	{
		ViewGroup gameMainView = mAc.getGameMainView();

		// Every opponent container and toast column starts hidden or collapsed. getCardLayout,
		// called through the superclass setup, reveals only the seats that have a player.
		gameMainView.findViewById(R.id.contPlayer_1).setVisibility(View.GONE);
		gameMainView.findViewById(R.id.contPlayer_2).setVisibility(View.GONE);
		gameMainView.findViewById(R.id.contPlayer_3).setVisibility(View.GONE);
		mToastContPlayer_1_3 = (TableLayout) gameMainView.findViewById(R.id.tostContPlayer_1_3);
		mToastContPlayer_1_3.setColumnCollapsed(0, true);
		mToastContPlayer_1_3.setColumnCollapsed(1, true);
		mToastContPlayer_1_3.setColumnCollapsed(2, true);

		super.initCardContainers();

		OverlapLayout overlapP2 = getCardLayouts(0, 1);
		OverlapLayout overlapP3 = getCardLayouts(1, 1);
		
		// Removes any listener registered earlier before linking the two home layouts, so that
		// getCardLayouts(0, 1) notifies only getCardLayouts(1, 1) about maximum overlap.
		overlapP2.removeOnMaxOverlapListener();
		overlapP2.addOnMaxOverlapListener(overlapP3);
		
		gameMainView.findViewById(R.id.gameArenaGameOverText)
			.setVisibility(mFlagGameOver ? View.VISIBLE : View.GONE);

		// Runs the north-layout adjustment one second later rather than now. If the blank view
		// still has no height at that point, the fixed fallback margin applies.
		gameMainView.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				Activity activity = mAc.getActivity();
				Configuration config = activity.getResources().getConfiguration();
				setNorthTablePlayersLayout(config);
			}
		}, 1000L);
	}

	@Override
	protected OverlapLayout getCardLayout(FlyAction action)
	{
		OverlapLayout layout;
		ViewGroup gameMainView = mAc.getGameMainView();
		GameConfig_v3 config = mAc.getGameConfig();

		int from = action.fromX;
		// conv is the seat relative to the manual player. It selects the "cardsContPlayer_<conv>"
		// and "contPlayer_<conv>" views.
		int conv = Util.convertRelatively(from, mManualPlayer, mPlayerSize);

		switch (action.fromName)
		{
		case 0:
			int contRes = getCardsContPlayerId(conv);
			layout = (OverlapLayout) gameMainView.findViewById(contRes);
			BlankView playerBlankView = (BlankView) layout.getChildAt(0);
			layout.setBlankView(playerBlankView);
			// Only the manual player's hand accepts touches and clicks. Dragging is allowed unless
			// the config requires click-only moves. Cards are sorted by the configured order and
			// the current trump suit.
			if (from == mManualPlayer)
			{
				layout.setOnCardTouchListener(mCTouchListener);
				layout.setOnCardClickListener(mCClickListener);
				layout.setDragMode(!config.isMoveByClickOnly());
				
				layout.setSorter(DurakCardComparator.createSorter(
					config.getOrderSortedCards(), mSuitTrump));
			}
			else
			{
				gameMainView.findViewById(getContPlayerId(conv)).setVisibility(View.VISIBLE);
				// Seat conv maps to toast column conv - 1, so seat 1 shows column 0; seats 1 to 3
				// cover the three columns collapsed in initCardContainers.
				mToastContPlayer_1_3.setColumnCollapsed(conv - 1, false);
			}
			break;

		case 1:
			int idCont = R.id.homeCardsCont;
			ViewGroup homeCardsCont = (ViewGroup) gameMainView.findViewById(idCont);
			// from selects the child of the home container, and it also indexes mMoveBlanks. Its
			// value must therefore be a valid index into both.
			layout = (OverlapLayout) homeCardsCont.getChildAt(from);
			layout.setDragMode(!config.isMoveByClickOnly());
			layout.setOnCardTouchListener(mCTouchListener);
			BlankView homeBlankView = (BlankView) layout.getChildAt(0);
			homeBlankView.isAutoInvisible = true;
			layout.setBlankView(homeBlankView);
			homeBlankView.setOnClickListener(mHomeCClickListener);
			int key = mMoveBlanks[from];
			homeBlankView.setTag(key);
			CardResources res = CardResources.getInstance();
			// The blank view is tagged with its key and registered with CardResources under that
			// key. The home click listener can reach the blank through that tag.
			res.setView(layout, key, homeBlankView);
			break;
			
		case 2:
			layout = (OverlapLayout) gameMainView.findViewById(R.id.deckCardsCont);
			layout.setBlankView((BlankView) layout.getChildAt(0));
			break;
			
		case 3:
			layout = (OverlapLayout) gameMainView.findViewById(R.id.trashCards);
			layout.setBlankView((BlankView) layout.getChildAt(0));
			break;
			
		default:
			// An unknown fromName yields null, and callers must handle it.
			layout = null;
			break;
		}
		
		return layout;
	}

	private int getCardsContPlayerId(int i)
	{
		Activity activity = mAc.getActivity();
		// Resolves the id by name, so i=2 looks up "cardsContPlayer_2". An unknown name gives 0,
		// and the findViewById call in getCardLayout then finds no view.
		return activity.getResources().getIdentifier(
				"cardsContPlayer_" + i, "id", activity.getPackageName());
	}

	private int getContPlayerId(int i)
	{
		Activity activity = mAc.getActivity();
		return activity.getResources().getIdentifier(
			"contPlayer_" + i, "id", activity.getPackageName());
	}
}

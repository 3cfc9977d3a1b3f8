/*
 * Binds the FreeCell game state to its card views. getFlyActions lists every container the base
 * class sets up, and getCardLayout maps each one to its OverlapLayout in the main view.
 * initCardLayout then wires that layout's listeners, drag mode and blank placeholder. setGameSpace
 * must be called before anything reads mGs, since pack lists, blanks and the game-over flag come
 * from it. Both touch listeners share a lock that onLockUi sets when a move starts or ends in a
 * column.
 */
package ru.belnotra.atlas.android.activities.freecell;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.atlas_market.CardResources;
import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.game.freecell.GameSpace;
import ru.belnotra.atlas.android.game.freecell.PacksFactory;
import ru.belnotra.atlas.android.widget.BlankView;
import ru.belnotra.atlas.android.widget.CContainers;
import ru.belnotra.atlas.android.widget.CardClickListener;
import ru.belnotra.atlas.android.widget.CardTouchListener;
import ru.belnotra.atlas.android.widget.OverlapLayout;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

// Container codes: 2 = deck, 4 = free cells (store), 5 = home cells, 6 = columns
public final class FCCardContainers extends CContainers
{
	private FreeCellController mAc;
	private GameSpace mGs;

	/**
	 * One click listener and one touch listener are shared by all containers.
	 */
	private final CardClickListener mCClickListener;
	private final CardTouchListener mCTouchListener;
	/**
	 * Read once in the constructor; its move-by-click-only flag decides the drag mode.
	 */
	private GameConfig_v3 mGameConfig;
	
	public FCCardContainers(GameController gc)
	{
		super(gc);

		mAc = (FreeCellController) gc;

		mCClickListener = new CardClickListener(gc);
		mCTouchListener = new CardTouchListener(gc);

		mGameConfig = mAc.getGameConfig();
	}

	public void setGameSpace(GameSpace gs)
	{
		mGs = gs;
	}

	@Override
	protected ArrayList<FlyAction> getFlyActions()
	{
		// Produces 8 column actions, then the 4 free cells and 4 home cells interleaved, then the
		// deck: 8 + 8 + 1 = 17 actions.
		ArrayList<FlyAction> actions = new ArrayList<>();
		for (int i = 0; i < 8; i++)
			actions.add(new FlyAction(i, 6));

		for (int i = 0; i < 4; i++)
		{
			FlyAction slActions = new FlyAction(i, 4);
			FlyAction hmActions = new FlyAction(i, 5);
			actions.add(slActions);
			actions.add(hmActions);
		}

		actions.add(new FlyAction(0, 2));

		return actions;
	}

	@Override
	public Collection<Integer> getSortedPacks(int x, int y)
	{
		PackList pl = getPackList(x, y);

		// The list is cut at the first -1, so its size is only an upper bound. For example,
		// entries 3, 7, -1, 0 give the packs 3 and 7.
		int maxLen = pl.size();
		Collection<Integer> packs = new ArrayList<>(maxLen);
		for (int i = 0; i < maxLen; i++)
		{
			int pack = pl.get(i);
			// -1 marks the end of the pack list
			if (pack == -1) break;
			packs.add(pack);
		}

		return packs;
	}

	@Override
	public PackList getPackList(int x, int y)
	{
		return PacksFactory.getPackList(mGs.packs, x, y);
	}

	@Override
	public void onPause()
	{
		mCTouchListener.onCancel();
	}

	@Override
	public void onLockUi(int fromName, int toName, boolean fromLockUi, boolean toLockUi)
	{
		boolean lockUi;

		// Only moves that touch a column change the lock, and the source's flag wins when the
		// source is a column. Moves between cells and the deck leave the lock as it is.
		if (fromName == 6) lockUi = fromLockUi;
		else if (toName == 6) lockUi = toLockUi;
		else return;

		mCTouchListener.setLockTouch(lockUi);
		mCClickListener.setLockTouch(lockUi);
	}

	@Override
	protected void initCardContainers()
	{
		// The base setup runs first, and then the game-over text is shown or hidden from the game
		// space flags.
		super.initCardContainers();

		ViewGroup layout = mAc.getGameMainView();
		
		View v = layout.findViewById(R.id.gameArenaGameOverText);
		v.setVisibility(mGs.flags.get(4) ? View.VISIBLE : View.GONE);
	}

	@Override
	protected OverlapLayout getCardLayout(FlyAction action)
	{
		ViewGroup layout = mAc.getGameMainView();
		OverlapLayout ol = null;

		switch (action.fromName)
		{
			case 6 :
			{
				// Column x is child x of table_cards.
				ViewGroup container = (ViewGroup) layout.findViewById(R.id.table_cards);
				ol = (OverlapLayout) container.getChildAt(action.fromX);
				initCardLayout(ol, mGs.columnBlanks[action.fromX]);
				break;
			}

			case 2 :
			{
				// The deck only gets its blank view; it gets no listeners, drag mode or pack tag.
				ol = (OverlapLayout) layout.findViewById(R.id.new_deck);
				ol.setBlankView((BlankView) ol.getChildAt(0));
				break;
			}

			case 5 :
			{
				ViewGroup container = (ViewGroup) layout.findViewById(R.id.table_cells);
				// table_cells holds the 4 free cells as children 0 to 3 and the home cells after
				// them, so home cell x is child x + 4. For example, home cell 2 is child 6.
				ol = (OverlapLayout) container.getChildAt(action.fromX + 4);
				initCardLayout(ol, mGs.homeBlanks[action.fromX]);
				break;
			}

			case 4 :
			{
				ViewGroup container = (ViewGroup) layout.findViewById(R.id.table_cells);
				ol = (OverlapLayout) container.getChildAt(action.fromX);
				initCardLayout(ol, mGs.storeBlanks[action.fromX]);
				break;
			}
		}

		// Returns null for any container code not handled above.
		return ol;
	}

	private void initCardLayout(OverlapLayout ol, int pack)
	{
		ol.setOnCardTouchListener(mCTouchListener);
		ol.setOnCardClickListener(mCClickListener);
		// Dragging is on unless the configuration asks for moves by click only.
		ol.setDragMode(!mGameConfig.isMoveByClickOnly());

		BlankView blank = (BlankView) ol.getChildAt(0);
		ol.setBlankView(blank);
		blank.setOnClickListener(mCClickListener);

		// The blank is visible only when the pack value carries flag 4096. It keeps the pack value
		// as its tag for the click listener.
		int flag = Pack.isFlag(pack, 4096) ? View.VISIBLE : View.INVISIBLE;
		blank.setVisibility(flag);
		blank.setTag(pack);

		CardResources.getInstance().setView(ol, pack, blank);
	}
}

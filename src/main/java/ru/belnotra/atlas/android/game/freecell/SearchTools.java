/*
 * Finds the slots and legal targets for moving cards on the freecell board, reading the flat packs
 * array through the shared PacksFactory views. For a drag, getFromPacks lists the cards that can
 * be lifted from the source as FlyAction candidates, and getToPacks then trims and numbers that
 * list against the chosen target. For a tap, searchToPackLocation picks the best target, and
 * packLocation resolves a pack value to its board position. getAllFreeCell rebinds the shared
 * column and store views to column 0, so callers that use a column view across it call setColumn
 * again afterwards.
 */
package ru.belnotra.atlas.android.game.freecell;

import android.util.Log;

import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.aima.environment.UCard;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

public class SearchTools {
	private static final String TAG = "freecell.SearchTools";

	/**
	 * One reused set, cleared on each search, that orders tap candidates by TapToMoveComparator's
	 * rate; the comparator never returns 0, so no candidate is merged away as a duplicate.
	 */
	private static final TreeSet<FlyAction> sTapToMoveTargets = new TreeSet<FlyAction>(
			new TapToMoveComparator());

	/**
	 * Looks up the slot whose getCardNDeck matches the given pack's, searching columns, then
	 * store, then home, and writes it into dest with code 6, 4 or 5. Blank packs are matched
	 * against the GameSpace blank arrays at row 0. Returns the found pack, or logs and returns the
	 * input when nothing matches.
	 */
	public static int packLocation(GameSpace gameSpace, FlyAction dest,
			int cardNDeck, boolean animate) {
		int place = Pack.getCardNDeck(cardNDeck);

		if (Pack.isBlank(cardNDeck)) {
			int[] blanks = gameSpace.columnBlanks;
			for (int i = 0; i < blanks.length; i++) {
				if (place == Pack.getCardNDeck(blanks[i])) {
					dest.set(i, 0, 6, animate);
					return blanks[i];
				}
			}
			blanks = gameSpace.storeBlanks;
			for (int i = 0; i < blanks.length; i++) {
				if (place == Pack.getCardNDeck(blanks[i])) {
					dest.set(i, 0, 4, animate);
					return blanks[i];
				}
			}
			blanks = gameSpace.homeBlanks;
			for (int i = 0; i < blanks.length; i++) {
				if (place == Pack.getCardNDeck(blanks[i])) {
					dest.set(i, 0, 5, animate);
					return blanks[i];
				}
			}
		} else {
			PackList columnList = PacksFactory.getColumnList(gameSpace.packs);
			for (int col = 0; col < PacksFactory.MAX_COLUMN; col++) {
				columnList.setColumn(col);
				for (int row = 0; row < columnList.size(); row++) {
					int packs = columnList.get(row);
					// -1 marks an empty slot and rows below it are not scanned, so a column is
					// treated as filled from row 0 without gaps.
					if (packs == -1)
						break;
					if (place == Pack.getCardNDeck(packs)) {
						dest.set(col, row, 6, animate);
						return packs;
					}
				}
			}
			PackList storeList = PacksFactory.getStoreList(gameSpace.packs);
			for (int col = 0; col < PacksFactory.MAX_STORE; col++) {
				storeList.setColumn(col);
				int packs = storeList.get(0);
				// Empty store cells are skipped rather than ending the scan, since each cell is
				// separate.
				if (packs == -1)
					continue;

				if (place == Pack.getCardNDeck(packs)) {
					dest.set(col, 0, 4, animate);
					return packs;
				}
			}
			PackList homeList = PacksFactory.getHomeList(gameSpace.packs);
			for (int col = 0; col < PacksFactory.MAX_HOME; col++) {
				homeList.setColumn(col);
				for (int row = 0; row < homeList.size(); row++) {
					int packs = homeList.get(row);
					if (packs == -1)
						break;

					if (place == Pack.getCardNDeck(packs)) {
						dest.set(col, row, 5, animate);
						return packs;
					}
				}
			}

		}

		Log.w(TAG, "Location not found pack " + cardNDeck);

		return cardNDeck;
	}

	public static void getSubPacks(int[] packs, FlyAction fromAction,
			int fromCard, List<Integer> toPacks) {
		// Home and deck sources add nothing; a store cell yields its single card.
		switch (fromAction.fromName) {
		case 4: // store
			toPacks.add(fromCard);
			return;
		case 6: // columns
			getSubColumnsPacks(packs, fromAction.fromX, fromCard, toPacks);
			return;
		}
	}

	public static void getFromPacks(int[] packs, FlyAction action,
			List<FlyAction> toList) {
		switch (action.fromName) {
		case 4: // store
			getFromStorePacks(packs, action, toList);
			return;
		case 6: // columns
			getFromColumnsPacks(packs, action, toList);
			return;
		}
	}

	public static void getToPacks(int[] packs, FlyAction action,
			List<FlyAction> toList) {
		switch (action.toName) {
		case 4: // store
			getToStorePacks(packs, action, toList);
			return;
		case 6: // columns
			getToColumnsPacks(packs, action, toList);
			return;
		case 5: // home
			getToHomePacks(packs, action, toList);
			return;
		}
	}

	public static int searchToPackLocation(GameSpace gameSpace, int cardNDeck,
			int toPacks, List<FlyAction> drawableList, FlyAction dest) {
		// -1 means no target pack was given, so the best one is searched for; otherwise the given
		// pack is only located.
		if (toPacks == -1) {
			// True when the moved card is the last pack of its source list; only then may it go to
			// a store cell or home, while columns are tried either way.
			boolean last = PacksFactory.getPackList(gameSpace.packs,
					dest.fromX, dest.fromName).getPackCount() - 1 == dest.fromY;
			int card = Pack.getCard(cardNDeck);
			int toCard = -1;

			sTapToMoveTargets.clear();
			sTapToMoveTargets.addAll(drawableList);
			// Candidates are visited in comparator order, so the first one that accepts the card
			// wins and dest takes its to-position.
			for (FlyAction action : sTapToMoveTargets) {
				switch (action.toName) {
				case 4: // store
					if (last)
						toCard = searchToStorePackLocation(gameSpace, action);
					break;
				case 5: // home
					if (last)
						toCard = searchToHomePackLocation(gameSpace, card,
								action);
					break;
				case 6: // columns
					toCard = searchToColumnPackLocation(gameSpace, card, action);
					break;
				}
				if (toCard != -1) {
					dest.set(action.toX, action.toY, action.toName, false);
					break;
				}
			}

			return toCard;
		} else
			return packLocation(gameSpace, dest, toPacks, false);
	}

	public static void getSubColumnsCardNDeck(int[] packs, int col,
			Collection<Integer> toCardNDeck) {
		PackList column = PacksFactory.getColumnList(packs, col);
		int packCount = column.getPackCount();

		if (packCount < 2)
			return;

		int row = column.getPackCount() - 1;
		int freeCells = getAllFreeCell(packs);

		// Rebinds the shared view, which getAllFreeCell left at column 0.
		column.setColumn(col);

		// skip the movable tail sequence at the bottom of the column
		while ((row - 1 >= 0) && packCount - row <= freeCells) {
			// With 5 packs and 1 free cell, rows 3 and 4 are checked; if they step down by one in
			// alternating colors, row becomes 3, then 5 - 3 = 2 exceeds 1 and the loop stops. The
			// tail may therefore hold one more card than there are free cells.
			int card = Pack.getCard(column.get(row - 1));
			int nextCard = Pack.getCard(column.get(row));
			if ((UCard.getColor(card) != UCard.getColor(nextCard))
					&& UCard.getValue(card) - UCard.getValue(nextCard) == 1) {
				row--;
			} else
				break;
		}

		// Only cards above the tail are reported, as their getCardNDeck values.
		for (int i = 0; i < row; i++) {
			toCardNDeck.add(Pack.getCardNDeck(column.get(i)));
		}
	}

	private static int searchToHomePackLocation(GameSpace gameSpace,
			int fromCard, FlyAction action) {
		// A toY of -1 denotes an empty home pile, which accepts only a card of value 0.
		if (action.toY == -1) {
			if (UCard.getValue(fromCard) == 0)
				return gameSpace.homeBlanks[action.toX];

			return -1;
		}

		int pack = PacksFactory.getHomeList(gameSpace.packs, action.toX).get(
				action.toY);
		int card = Pack.getCard(pack);
		boolean onSuit = UCard.compareSuit(fromCard, card);
		int count = UCard.getValue(card);
		int diff = UCard.getValue(fromCard) - count;

		// Home needs the same suit and exactly one higher than its top, e.g. value 4 on value 3.
		if (onSuit && diff == 1)
			return pack;

		return -1;
	}

	private static int searchToColumnPackLocation(GameSpace gameSpace,
			int fromCard, FlyAction action) {
		// Any card may go to an empty column.
		if (action.toY == -1)
			return gameSpace.columnBlanks[action.toX];

		int pack = PacksFactory.getColumnList(gameSpace.packs, action.toX).get(
				action.toY);
		int card = Pack.getCard(pack);
		boolean onColor = UCard.getColor(fromCard) != UCard.getColor(card);
		int count = UCard.getValue(card);
		int diff = count - UCard.getValue(fromCard);

		// Columns need the opposite color and exactly one lower, e.g. value 6 on value 7.
		if (onColor && diff == 1)
			return pack;
		return -1;
	}

	private static int searchToStorePackLocation(GameSpace gameSpace,
			FlyAction action) {
		// Only an empty store cell accepts a card.
		if (action.toY == -1)
			return gameSpace.storeBlanks[action.toX];

		return -1;
	}

	private static void getSubColumnsPacks(int[] packs, int col, int card,
			List<Integer> toPacks) {
		getSubColumnsPacks(packs, col, card, getAllFreeCell(packs), toPacks);
	}

	private static void getSubColumnsPacks(int[] packs, int col, int card,
			int freeCells, List<Integer> toPacks) {
		PackList column = PacksFactory.getColumnList(packs, col);

		int row = column.indexOf(card);

		if (row < 0) {
			Log.e(TAG, "error getSubCards card no found "
					+ UCard.getCardName(Pack.getCard(card)));

			return;
		}

		int packCount = column.getPackCount();

		// The last card of a column is movable alone.
		if (row + 1 == packCount) {
			toPacks.add(card);

			return;
		}

		int cardRow = row;
		// Follows the alternating, one-step-down run from the picked card toward the bottom.
		while ((row < packCount) && (row + 1 < packCount)) {
			int pack = Pack.getCard(column.get(row));
			int nextPack = Pack.getCard(column.get(row + 1));
			if ((UCard.getColor(pack) != UCard.getColor(nextPack))
					&& UCard.getValue(pack) - UCard.getValue(nextPack) == 1) {
				row++;
			} else
				break;
		}

		// The run must reach the bottom and carry no more cards below the picked one than there
		// are free cells. Picking row 2 of 5 with a run to row 4 needs at least 2 free cells;
		// otherwise nothing is added.
		if (row + 1 < packCount || row - cardRow > freeCells)
			return;

		// Re-selects the column before copying rows cardRow through the end into toPacks.
		column.setColumn(col);
		for (int i = cardRow; i < packCount; i++) {
			toPacks.add(column.get(i));
		}
	}

	private static void getFromColumnsPacks(int[] packs, FlyAction action,
			List<FlyAction> list) {
		PackList column = PacksFactory.getColumnList(packs, action.fromX);

		int packCount = column.getPackCount();
		if (packCount == 0)
			return;

		int row = packCount - 1;
		// The bottom card is always offered, whatever sits above it.
		FlyAction copyAction = action.clone();
		copyAction.fromY = row;

		list.add(copyAction);

		int freeCells = getAllFreeCell(packs);

		// Lowest row the loop may lift to. With 6 packs and 2 free cells max is 3, so rows 5, 4
		// and 3 can be offered, freeCells + 1 cards; the clamp at -1 keeps row 0 reachable.
		int max = Math.max(-1, packCount - freeCells - 1);

		// getAllFreeCell rebound the shared view to column 0, so the source column is selected
		// again.
		column.setColumn(action.fromX);

		while (row > max && row - 1 >= 0) {
			int fromPack = Pack.getCard(column.get(row));
			int toPack = Pack.getCard(column.get(row - 1));

			if ((UCard.getColor(fromPack) != UCard.getColor(toPack))
					&& UCard.getValue(toPack) - UCard.getValue(fromPack) == 1) {
				copyAction = action.clone();
				copyAction.fromY = row - 1;
				// Prepending keeps the list ordered from the topmost liftable card down to the
				// bottom one.
				list.add(0, copyAction);
			} else
				break;

			row--;
		}
	}

	private static void getFromStorePacks(int[] packs, FlyAction action,
			List<FlyAction> list) {
		list.add(action.clone());
	}

	private static void getToColumnsPacks(int[] packs, FlyAction action,
			List<FlyAction> list) {
		PackList cardsColumn = PacksFactory.getColumnList(packs, action.toX);
		// Empty target column: keep entries from the picked row down, then drop from the top until
		// no more remain than free cells, and number them from row 0.
		if (cardsColumn.get(0) == -1) {
			while ((!list.isEmpty()) && (list.get(0).fromY < action.fromY))
				list.remove(0);
			int freeCells = getAllFreeCell(packs);
			while ((!list.isEmpty()) && (list.size() > freeCells)) {
				list.remove(0);
			}
			for (int i = 0; i < list.size(); i++) {
				FlyAction fa = list.get(i);
				fa.toY = i;
			}
			return;
		}

		int row = cardsColumn.getPackCount() - 1;
		int card = Pack.getCard(cardsColumn.get(row));

		boolean onColor = false;

		PackList underColumn = PacksFactory.getPackList(packs, action.fromX,
				action.fromName);

		int i = 0;
		while (i < list.size()) {
			FlyAction next = list.get(i);
			int nextCard = Pack.getCard(underColumn.get(next.fromX, next.fromY));

			// Once one entry fits on the target's bottom card, that entry and every later one stay
			// and get consecutive rows after it; entries before the first fit are removed.
			if (!onColor) {
				if (UCard.getColor(nextCard) != UCard.getColor(card)
						&& UCard.getValue(card) - UCard.getValue(nextCard) == 1) {

					onColor = true;
				} else {
					onColor = false;
				}
			}

			if (onColor) {
				row++;
				next.toY = row;
				i++;
			} else
				list.remove(i);
		}
	}

	private static void getToStorePacks(int[] packs, FlyAction action,
			List<FlyAction> list) {
		// An occupied store cell accepts nothing, so all candidates are dropped.
		int top = PacksFactory.getStoreList(packs, action.toX).get(0);
		if (top != -1) {
			list.clear();
			return;
		}
		// Only the bottom candidate may go to a store cell, and only when it is the card the
		// action started from; toY -1 marks the empty cell. The list must not be empty here.
		FlyAction prev = list.get(list.size() - 1);
		list.clear();
		if ((action.fromName == prev.fromName) && (action.fromX == prev.fromX)
				&& (action.fromY == prev.fromY)) {
			prev.toY = -1;
			list.add(prev);
		}
	}

	private static void getToHomePacks(int[] packs, FlyAction action,
			List<FlyAction> list) {
		// As with the store, only the bottom candidate is kept, and only if it is the action's own
		// card.
		FlyAction prev = list.get(list.size() - 1);
		list.clear();
		if ((action.fromName != prev.fromName) || (action.fromX != prev.fromX)
				|| (action.fromY != prev.fromY))
			return;

		PackList fromList = PacksFactory.getPackList(packs, action.fromX,
				action.fromName);
		int card = Pack.getCard(fromList.get(action.fromY));

		PackList list2 = PacksFactory.getHomeList(packs, prev.toX);
		int top2 = list2.get(0);
		// For a non-empty pile the top is its last pack.
		if (top2 != -1)
			top2 = Pack.getCard(list2.get(list2.getPackCount() - 1));

		boolean onValue = UCard.getValue(card) - UCard.getValue(top2) == 1;

		// The card must be one higher than the top and, unless the pile is empty, of the same
		// suit; toY becomes -1 for an empty pile or moves one row past its current value.
		if ((onValue) && ((top2 == -1) || (UCard.compareSuit(card, top2)))) {
			if (top2 == -1)
				prev.toY = -1;
			else
				prev.toY += 1;

			list.add(prev);
		}
	}

	// counts empty columns and empty store cells
	private static int getAllFreeCell(int[] packs) {
		int total = 0;
		PackList deck = PacksFactory.getColumnList(packs);
		// A column counts as free when its row 0 is empty. These lookups leave the shared column
		// and store views set to column 0.
		for (int i = 0; i < PacksFactory.MAX_COLUMN; i++)
			if (deck.get(i, 0) == -1)
				total++;

		deck = PacksFactory.getStoreList(packs);
		for (int i = 0; i < PacksFactory.MAX_STORE; i++) {
			if (deck.get(i, 0) == -1)
				total++;
		}

		return total;
	}
}

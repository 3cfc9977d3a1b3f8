/*
 * Holds the pyramid rules used to answer clicks and drags, to check whether any move is left and
 * to find where a pack lies. Board state is an int array of packs read through PacksFactory lists,
 * with -1 marking an empty slot; pyramid positions are columns 0 to 27. Drag handling builds a
 * FlyAction list: getFromPacks adds the dragged card's action, and getToPacks reads the first
 * action, then either turns it into moves to home or clears the list to reject the drop.
 * createAutoActions removes packs from the lists as it records moves, and hasMoves shares a static
 * card buffer with is13.
 */
package ru.belnotra.atlas.android.game.pyramid;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.aima.environment.UCard;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

// Pack names: 5 = home, 6 = column, 7 = closed deck, 8 = open deck
public class SearchTools {
	private static final String TAG = "pyramid.SearchTools";

	/**
	 * Cards on free pyramid positions, filled by hasMoves and read by is13; it is cleared at the
	 * start of each hasMoves call.
	 */
	private static ArrayList<Integer> sUtilCards = new ArrayList<Integer>();

	public static void getResponseToClick(int[] packs, List<FlyAction> actions) {
		PackList closedDeckList = PacksFactory.getClosedDeckList(packs);
		if (closedDeckList.get(0) == -1)
			return;

		// The cnt bound allows only one card per click: the last closed-deck entry goes to the
		// open deck with toY -1.
		for (int i = closedDeckList.getPackCount() - 1, cnt = 0; (i > -1) && (cnt < 1); ++cnt, --i) {
			actions.add(new FlyAction(0, i, 0, -1,
					7, 8));
		}
	}

	public static void getOpenDeckActions(int[] packs,
											  List<FlyAction> actions) {
		PackList openDeckList = PacksFactory.getOpenDeckList(packs);
		if (openDeckList.get(0) == -1)
			return;

		// Walks from the end so the last open card goes back first; empty slots are skipped.
		for (int i = openDeckList.size() - 1; i > -1; --i) {
			if (openDeckList.get(i) != -1)
				actions.add(new FlyAction(0, i, 0, -1,
						8, 7));
		}
	}

	public static void getSubPacks(int[] packs, FlyAction action,
									   int pack, List<Integer> subPacks) {
		// Nothing is added for an empty pack or one without flag 8192; open-deck packs are added
		// as they are, column packs only when their position is free.
		if ((pack == -1) || (!Pack.isFlag(pack, 8192)))
			return;

		switch (action.fromName) {
		case 8:
			subPacks.add(pack);
			break;
		case 6:
			getSubColumnsPacks(packs, action.fromX, pack, subPacks);
			break;
		}
	}

	public static void getFromPacks(int[] packs, FlyAction action,
										List<FlyAction> actions) {
		// Only drags from the open deck or from a nonempty column add an action; other origins
		// leave the list unchanged.
		switch (action.fromName) {
		case 8:
			actions.add(action.clone());
			break;
		case 6:
			getFromColumnsPacks(packs, action, actions);
			break;
		}
	}

	public static void getToPacks(int[] packs, FlyAction action,
									  List<FlyAction> actions) {
		switch (action.toName) {
		case 5:
			getToHomePacks(packs, action, actions);
			break;
		case 6:
		case 8:
			getToColumnsPacks(packs, action, actions);
			break;
		}
	}

	private static void getSubColumnsPacks(int[] packs, int fromX, int pack,
											   List<Integer> subPacks) {
		if (!hasAccess(PacksFactory.getColumnList(packs), fromX))
			return;

		subPacks.add(pack);
	}

	private static void getFromColumnsPacks(int[] packs, FlyAction action,
												List<FlyAction> actions) {
		PackList pl = PacksFactory.getColumnList(packs, action.fromX);
		if (pl.get(0) == -1)
			return;

		actions.add(action.clone());
	}

	private static void getToColumnsPacks(int[] packs, FlyAction action,
											  List<FlyAction> actions) {
		// A drop onto a card pairs the two: an empty target or weights not summing to 13 clear the
		// list, rejecting the drop. Otherwise the target card goes home first at slot y, the
		// current home count, and the dragged card follows at y + 1; weights 6 and 7 with 4 cards
		// home give slots 4 and 5.
		PackList pl = PacksFactory.getPackList(packs, action.toX, action.toName);
		int toPack = pl.get(action.toY);
		if (toPack == -1) {
			actions.clear();
			return;
		}

		FlyAction a = actions.get(0);
		PackList placeList = PacksFactory.getPackList(packs, a.fromX,
				a.fromName);
		int place = placeList.get(a.fromY);
		int card1 = Pack.getCard(place);
		int card2 = Pack.getCard(toPack);

		if (UCard.getSolitaireWeight(card1)
				+ UCard.getSolitaireWeight(card2) != 13) {
			actions.clear();
			return;
		}

		pl = PacksFactory.getHomeList(packs);
		int y = pl.getPackCount();
		actions.add(0, new FlyAction(action.toX, action.toY, 0, y, action.toName, 5));

		a.toX = 0;
		a.toY = y + 1;
		a.toName = 5;
	}

	private static void getToHomePacks(int[] packs, FlyAction action,
										   List<FlyAction> actions) {
		// Only a card of weight 13 may go home alone, and any other card clears the list; if the
		// chosen home slot is taken, the dragged action's toY moves one place on.
		FlyAction a = actions.get(0);
		PackList placeList = PacksFactory.getPackList(packs, a.fromX, a.fromName);
		int place = placeList.get(a.fromY);
		int card1 = Pack.getCard(place);

		PackList pl = PacksFactory.getHomeList(packs);
		if (pl.get(action.toY) != -1)
			++a.toY;

		if (UCard.getSolitaireWeight(card1) != 13)
			actions.clear();
	}

	// A pyramid position is free when both positions below it are empty;
	// positions in the bottom row are always free.
	public static boolean hasAccess(PackList cl, int column) {
		// Positions are numbered row by row from the apex, so row r starts at index r(r-1)/2 and
		// length becomes the row number. The two positions below are column + length and column +
		// length + 1: column 4 lies in row 3, so 7 and 8 cover it.
		int length = 1;
		if ((column > 0) & (column < 3))
			length = 2;
		else if ((column > 2) & (column < 6))
			length = 3;
		else if ((column > 5) & (column < 10))
			length = 4;
		else if ((column > 9) & (column < 15))
			length = 5;
		else if ((column > 14) & (column < 21))
			length = 6;
		else if ((column > 20) & (column < 28))
			length = 7;

		if (length == 7)
			return true;

		int acc = column + length;
		// The current column is saved and put back around the lookups, so it is the same after the
		// call as before.
		int o_x = cl.getColumn();
		int pack1 = cl.get(acc, 0);
		int pack2 = cl.get(acc + 1, 0);
		cl.setColumn(o_x);

		return (pack1 == -1) && (pack2 == -1);
	}

	public static void createAutoActions(int[] packs, List<FlyAction> actions) {
		PackList columnList = PacksFactory.getColumnList(packs);
		PackList openDeckList = PacksFactory.getOpenDeckList(packs);

		// After each removed king the columns are scanned again from the start
		find_in_all_columns:
		while (true) {
			for (int column = 0; column < 28; ++column) {
				columnList.setColumn(column);
				int pack = columnList.get(0);

				// Removing the pack here keeps the lists in step with the recorded moves, and each
				// removal may free a position above it.
				if ((pack != -1) && (UCard.getValue(Pack.getCard(pack)) == 12) && hasAccess(columnList, column)) {
					columnList.remove(0);
					actions.add(new FlyAction(column, 0, 0, -1, 6, 5));
					continue find_in_all_columns;
				}
			}

			// Once no column has a free king, kings are taken from the end of the open deck one at
			// a time; the index is recomputed after each removal, and the first card that is not a
			// king ends the method.
			for (int i = openDeckList.getPackCount() - 1; i > -1; i = openDeckList.getPackCount() - 1) {
				if (UCard.getValue(Pack.getCard(openDeckList.get(i))) == 12) {
					openDeckList.remove(i);
					actions.add(new FlyAction(0, i, 0, -1,
							8, 5));
				} else {
					return;
				}
			}
			return;
		}
	}

	public static boolean hasMoves(int[] packs, int viewsDeck) {
		// A move exists if any free pyramid card, closed-deck card or reachable open-deck card has
		// weight 13 alone or sums to 13 with a free pyramid card.
		sUtilCards.clear();

		PackList columnList = PacksFactory.getColumnList(packs);

		for (int x = 0; x < 28; ++x) {
			int pack = columnList.get(x, 0);

			if ((pack != -1) && hasAccess(columnList, x)) {
				int card = Pack.getCard(pack);
				sUtilCards.add(card);
			}
		}

		for (Integer card : sUtilCards)
			if (is13(card))
				return true;

		PackList packList = PacksFactory.getClosedDeckList(packs);
		for (int i = 0; i < packList.size(); ++i) {
			int pack = packList.get(i);
			if (pack == -1)
				break;

			int card = Pack.getCard(pack);
			if (is13(card))
				return true;
		}

		packList = PacksFactory.getOpenDeckList(packs);
		if (packList.get(0) != -1) {
			// While views are below MAX_VIEW_DECK every open-deck card counts; after that only the
			// last one does.
			if (viewsDeck < RefereePyramid.MAX_VIEW_DECK) {
				for (int i = 0; i < packList.size(); ++i) {
					int pack = packList.get(i);
					if (pack == -1)
						break;

					int card = Pack.getCard(pack);
					if (is13(card))
						return true;
				}
			} else {
				int pack = packList.get(packList.getPackCount() - 1);
				int card = Pack.getCard(pack);
				if (is13(card))
					return true;
			}
		}

		return false;
	}

	/**
	 * Depends on sUtilCards having been filled by hasMoves. Comparing a card with itself never
	 * gives 13, since two equal integer weights sum to an even number.
	 */
	private static boolean is13(int card) {
		int v = UCard.getSolitaireWeight(card);
		if (v == 13)
			return true;

		for (Integer c : sUtilCards)
			if (UCard.getSolitaireWeight(c) + v == 13)
				return true;

		return false;
	}

	public static int searchToPackLocation(GameSpace space, int fromPack,
											   int toPack, ArrayList<FlyAction> actions, FlyAction homePackPosition) {
		// With no target, only a card of value 12 is placed: the first action heading home that
		// gives a location fills homePackPosition and returns that location, and otherwise -1 is
		// returned. With a target, the target's own position is looked up instead.
		if (toPack == -1) {
			int card1 = Pack.getCard(fromPack);
			if (UCard.getValue(card1) == 12) {
				int place = -1;
				Iterator<FlyAction> i = actions.iterator();
				while (i.hasNext()) {
					FlyAction a = i.next();
					if (a.toName != 5)
						continue;

					place = searchToHomePackLocation(space, card1, a);
					if (place != -1) {
						homePackPosition.set(a.toX, a.toY, a.toName, false);
						return place;
					}
				}
				return place;
			}
		} else
			return packLocation(space, homePackPosition, toPack, false);

		return -1;
	}

	private static int searchToHomePackLocation(GameSpace space, int card1,
													FlyAction a) {
		int place;
		// A toY of -1 means no home slot was chosen, so the home blank stands for the location.
		if (a.toY == -1)
			place = space.homeBlank;
		else {
			PackList pl = PacksFactory.getHomeList(space.packs);
			place = pl.get(a.toY);
		}

		return place;
	}

	public static int packLocation(GameSpace space, FlyAction fromPosition,
			int pack, boolean click) {
		// Packs are matched by getCardNDeck, and the stored pack that matches is returned rather
		// than the argument. Real packs are searched in columns, home, closed deck, then open
		// deck, each list stopping at its first -1, and the first match sets fromPosition. Blank
		// packs are matched against the space's blanks, with column blank i standing for column i.
		int f = Pack.getCardNDeck(pack);

		if (!Pack.isBlank(pack)) {
			PackList columnList = PacksFactory.getColumnList(space.packs);
			for (int x = 0; x < 28; ++x) {
				columnList.setColumn(x);
				for (int y = 0; y < columnList.size(); ++y) {
					int p = columnList.get(y);
					if (p == -1)
						break;

					if (f == Pack.getCardNDeck(p)) {
						fromPosition.set(x, y, 6, click);
						return p;
					}
				}
			}

			PackList homeList = PacksFactory.getHomeList(space.packs);
			for (int y = 0; y < homeList.size(); ++y) {
				int p = homeList.get(y);
				if (p == -1)
					break;

				if (f == Pack.getCardNDeck(p)) {
						fromPosition.set(0, y, 5, click);
					return p;
				}
			}

			PackList closedDeckList = PacksFactory.getClosedDeckList(space.packs);
			for (int y = 0; y < closedDeckList.size(); ++y) {
				int p = closedDeckList.get(y);
				if (p == -1)
					break;

				if (f == Pack.getCardNDeck(p)) {
					fromPosition.set(0, y, 7, click);
					return p;
				}
			}

			PackList openDeckList = PacksFactory.getOpenDeckList(space.packs);
			for (int y = 0; y < openDeckList.size(); ++y) {
				int p = openDeckList.get(y);
				if (p == -1)
					break;

				if (f == Pack.getCardNDeck(p)) {
					fromPosition.set(0, y, 8, click);
					return p;
				}
			}
		} else {
			int[] blackBlanks = space.columnBlanks;
			for (int i = 0; i < blackBlanks.length; ++i) {
				if (f == Pack.getCardNDeck(blackBlanks[i])) {
					fromPosition.set(i, 0, 6, click);
					return blackBlanks[i];
				}
			}

			if (f == Pack.getCardNDeck(space.homeBlank)) {
				fromPosition.set(0, 0, 5, click);
				return space.homeBlank;
			} else if (f == Pack.getCardNDeck(space.closedDeckBlank)) {
				fromPosition.set(0, 0, 7, click);
				return space.closedDeckBlank;
			} else if (f == Pack.getCardNDeck(space.openDeckBlank)) {
				fromPosition.set(0, 0, 8, click);
				return space.openDeckBlank;
			}
		}

		// When nothing matches, fromPosition is left unchanged and the argument itself is
		// returned.
		Log.w(TAG, "Location not found pack " + pack);

		return pack;
	}
}

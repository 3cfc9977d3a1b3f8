package ru.belnotra.atlas.android.game.solitaire;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.aima.environment.UCard;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

public class SearchTools {

	private static final String TAG = "solitaire.SearchTools";

	/**
	 * Find card position to GameSpace and initialize FlyAction source.
	 * 
	 * @param game
	 *            Game project.
	 * @param action
	 *            Animation object.
	 * @param pack
	 *            Card for find.
	 * @param test
	 *            Flag passed to FlyAction.set.
	 * @return Founded card.
	 */
	public static int packLocation(GameSpace game, FlyAction action, int pack,
			boolean test) {
		int number = Pack.getCardNDeck(pack);
		if (!Pack.isBlank(pack)) {
			PackList columns = PacksFactory.getColumnList(game.packs);
			// Seven tableau columns are scanned first, then the four home piles, the closed deck
			// and the open deck; the first card whose deck number matches wins, and the area code
			// passed to set is 6, 5, 7 or 8 accordingly.
			for (int i = 0; i < 7; i++) {
				columns.setColumn(i);
				for (int j = 0; j < columns.size(); j++) {
					int pk = columns.get(j);
					// если пакетов больше нет
					if (pk == -1) {
						// A -1 entry ends the occupied part of a pile, so nothing after it is
						// examined.
						break;
					}
					if (number == Pack.getCardNDeck(pk)) {
						action.set(i, j, 6, test);
						return pk;
					}
				}
			}
			PackList dHome = PacksFactory.getHomeList(game.packs);
			for (int i = 0; i < 4; i++) {
				dHome.setColumn(i);
				for (int j = 0; j < dHome.size(); j++) {
					int pk = dHome.get(j);
					// если пакетов больше нет
					if (pk == -1) {
						break;
					}
					if (number == Pack.getCardNDeck(pk)) {
						action.set(i, j, 5, test);
						return pk;
					}
				}
			}
			PackList cDeck = PacksFactory.getClosedDeckList(game.packs);
			for (int j = 0; j < cDeck.size(); j++) {
				int pk = cDeck.get(j);
				// если пакетов больше нет
				if (pk == -1) {
					break;
				}
				if (number == Pack.getCardNDeck(pk)) {
					action.set(0, j, 7, test);
					return pk;
				}
			}
			PackList dOpen = PacksFactory.getOpenDeckList(game.packs);
			for (int j = 0; j < dOpen.size(); j++) {
				int pk = dOpen.get(j);
				// если пакетов больше нет
				if (pk == -1) {
					break;
				}
				if (number == Pack.getCardNDeck(pk)) {
					action.set(0, j, 8, test);
					return pk;
				}
			}
		} else {
			// Blank placeholders are matched only against their own arrays, so a blank is never
			// found among real cards and the reverse.
			for (int i = 0; i < game.columnBlanks.length; i++) {
				if (number == Pack.getCardNDeck(game.columnBlanks[i])) {
					action.set(i, 0, 6, test);
					return game.columnBlanks[i];
				}
			}
			for (int i = 0; i < game.homeBlanks.length; i++) {
				if (number == Pack.getCardNDeck(game.homeBlanks[i])) {
					action.set(i, 0, 5, test);
					return game.homeBlanks[i];
				}
			}
			if (number == Pack.getCardNDeck(game.closedDeckBlank)) {
				action.set(0, 0, 7, test);
				return game.closedDeckBlank;
			}
			if (number == Pack.getCardNDeck(game.openDeckBlank)) {
				action.set(0, 0, 8, test);
				return game.openDeckBlank;
			}
		}
		Log.w(TAG, "Location not found pack " + pack);
		// When nothing matches, the input itself is returned after the warning, so callers always
		// get a value back and the action is left as it was.
		return pack;

	}

	/**
	 * При нажатии на закрытой колоде.
	 * 
	 * @param dCloseds
	 *            Колода.
	 * @param n
	 *            Размер анимации.
	 * @param actions
	 *            Получаемый список действий.
	 */
	public static void getResponseToClick(int[] dCloseds, int n,
			List<FlyAction> actions) {
		PackList cDeck = PacksFactory.getClosedDeckList(dCloseds);
		if (cDeck.get(0) == -1) {
			return;
		}
		int k = 0;
		// At most n cards move, taken from the top of the closed deck downward; for example 24
		// cards and n = 3 gives indexes 23, 22 and 21.
		for (int i = cDeck.getPackCount() - 1; i > -1 && k < n; k++, i--) {
			FlyAction fa = new FlyAction(0, i, 0, -1, 7, 8);
			// Drawn face up; undo turns it face down again.
			fa.fromFace = 2;
			fa.toFace = 1;
			actions.add(fa);
		}
	}

	/**
	 * Перемещает все пакеты из открытой колоды в закрытую.
	 * 
	 * @param dOpens
	 *            Открытая колода.
	 * @param actions
	 *            Получаемый список действий.
	 */
	public static void getOpenDeckActions(int[] dOpens,
			ArrayList<FlyAction> actions) {
		PackList dOpen = PacksFactory.getOpenDeckList(dOpens);
		if (dOpen.get(0) == -1) {
			return;
		}
		int k = 0;
		// Walking from the top means the last open card becomes the first closed one, so the order
		// is reversed; k numbers the target slots 0, 1, 2 and so on.
		for (int i = dOpen.size() - 1; i > -1; i--) {
			if (dOpen.get(i) != -1) {
				FlyAction fa = new FlyAction(0, i, 0, k++, 8, 7);
				fa.fromFace = 1;
				fa.toFace = 2;
				actions.add(fa);
			}
		}
	}

	/**
	 * Вызов getSubPacks для разных колод.
	 * 
	 * @param game
	 *            Колоды.
	 * @param action
	 *            Из какой колоды.
	 * @param card
	 *            Взятая карта.
	 * @param subPacks
	 *            Получаемый список.
	 */
	public static void getSubPacks(int[] game, FlyAction action, int card,
			List<Integer> subPacks) {
		switch (action.fromName) {
		case 5:
		case 8:
			getSubOtherPacks(game, action, card, subPacks);
			break;
		case 6:
			getSubColumnsPacks(game, action.fromX, card, subPacks);
			break;
		default:
		}
	}

	/**
	 * Вызов getFromPacks для разных колод.
	 * 
	 * @param game
	 *            Колоды.
	 * @param action
	 *            Из какой колоды.
	 * @param actions
	 *            Получаемый список действий.
	 */
	public static void getFromPacks(int[] game, FlyAction action,
			List<FlyAction> actions) {
		switch (action.fromName) {
		case 5:
		case 8:
			actions.add(action.clone());
			break;
		case 6:
			getFromColumnsPacks(game, action, actions);
			break;
		default:
		}
	}

	/**
	 * Вызов getToPacks для разных колод.
	 * 
	 * @param game
	 *            Колоды.
	 * @param action
	 *            В какие колоды.
	 * @param actions
	 *            Получаемый список действий.
	 */
	public static void getToPacks(int[] game, FlyAction action,
			List<FlyAction> actions) {
		switch (action.toName) {
		case 5:
			getToHomePacks(game, action, actions);
			break;
		case 6:
			getToColumnsPacks(game, action, actions);
			break;
		case 7:
		case 8:
			// Moves onto either deck are never allowed, so every candidate is dropped.
			actions.clear();
			break;
		default:
		}
	}

	/**
	 * Создает все возможные автоматически действий.
	 * 
	 * @param cLines
	 *            Левые колоды.
	 * @param dHome
	 *            Правые колоды.
	 * @param actions
	 *            Получаемый список действий.
	 */
	public static void createAutoActions(List<PackList> cLines,
			PackList dHome, List<FlyAction> actions) {
		// после каждого хода поиск начинается заново
		search: while (true) {
			// поиск слева направо
			for (PackList cLine : cLines) {
				for (int i = 0; i < cLine.columnSize(); i++) {
					cLine.setColumn(i);
					int size = cLine.getPackCount();
					if (size == 0) {
						continue;
					}
					// size now holds the index of the top card of the column.
					size--;
					int card = Pack.getCard(cLine.get(size));
					for (int j = 0; j < dHome.columnSize(); j++) {
						dHome.setColumn(j);
						int sizeDHome = dHome.getPackCount();
						if (sizeDHome == 0) {
							// An empty home pile accepts only a card of value 0.
							if (UCard.getValue(card) == 0) {
								dHome.add(card);
								cLine.remove(size);
								actions.add(new FlyAction(i, size, j, 0, cLine
										.getColumnName(), 5));
								// After any move the whole scan starts again from the left,
								// because the move may have uncovered a new playable card.
								continue search;
							}
						} else {
							sizeDHome--;
							int card2 = Pack.getCard(dHome.get(sizeDHome));
							int type = UCard.getSuit(card2);
							int value2 = UCard.getValue(card2);
							if (UCard.getSuit(card) != type) {
								continue;
							}
							if (UCard.getValue(card) - value2 != 1) {
								continue;
							}
							// A card above the lowest value is moved only when no home pile of the
							// other colour is lower than its predecessor, and an empty pile counts
							// as 0. For example, with a 3 on top of a home pile and a 2 on an
							// other-colour pile, the 4 stays in its column.
							if (value2 > 0) {
								int min = value2;
								for (int k = 0; k < dHome.columnSize(); k++) {
									dHome.setColumn(k);
									int sizeD = dHome.getPackCount();
									if (sizeD == 0) {
										min = 0;
									} else {
										int card3 = Pack
												.getCard(dHome.get(sizeD - 1));
										if (UCard.compareColor(card3, card2)) {
											continue;
										}
										min = Math.min(min, UCard.getValue(card3));
									}
								}
								if (value2 - min > 0) {
									continue;
								}
							}
							// The inner loop moved the home cursor, so it has to be put back on
							// pile j before adding.
							dHome.setColumn(j);
							dHome.add(card);
							cLine.remove(size);
							actions.add(new FlyAction(i, size, j, sizeDHome + 1,
									cLine.getColumnName(), 5));
							continue search;
						}
					}
				}
			}
			// Reached only when a full pass finds no move.
			return;
		}
	}

	/**
	 * Определяет куда поместить карту из-за карты в колоде в место.
	 * 
	 * @param gameSpace
	 *            Игровой контекст. Колоды.
	 * @param card
	 *            Карта для перемещения.
	 * @param toPack
	 *            Место куда нужно сложить карту.
	 * @param actions
	 *            Cписок возможных ходов (для определения доступных ходов).
	 * @param action
	 *            Сюда записывается ход (действие). а именно, куда можно
	 *            положить или -1, если нет доступных ходов.
	 * @return На куда класть.
	 */
	public static int searchToPackLocation(GameSpace gameSpace, int card,
			int toPack, List<FlyAction> actions, FlyAction action) {
		if (toPack != -1) {
			// A known target is simply located; otherwise a target is searched among the candidate
			// actions.
			return packLocation(gameSpace, action, toPack, false);
		}
		card = Pack.getCard(card);
		PackList packs = PacksFactory.getPackList(gameSpace.packs,
				action.fromX, action.fromName);
		int number = packs.getPackCount();
		// Only the top card of its pile may go home, so home targets are tried only when fromY is
		// the last index, and before any column.
		boolean isTakeLastCard = ((number - 1) == action.fromY);
		int l = -1;
		// сначала ходы в дом, затем в колонки
		for (FlyAction fa : actions) {
			if (fa.toName == 5 && isTakeLastCard) {
				if ((l = searchToHomePackLocation(gameSpace, card, fa)) != -1) {
					action.set(fa.toX, fa.toY, fa.toName, false);
					return l;
				}
			}
		}
		for (FlyAction fa : actions) {
			if (fa.toName == 6) {
				if ((l = searchToColumnPackLocation(gameSpace, card, fa)) != -1) {
					action.set(fa.toX, fa.toY, fa.toName, false);
					return l;
				}
			}
		}
		return l;
	}

	/**
	 * Проверяет, можно ли положить в определенное место карту.
	 * 
	 * @param gameSpace
	 *            Игровой контекст. Колоды.
	 * @param card
	 *            Карта.
	 * @param action
	 *            Действие ( описывает и положение куда положить).
	 * @return Если можно, то позицию, иначе -1.
	 */
	private static int searchToHomePackLocation(GameSpace gameSpace, int card,
			FlyAction action) {
		if (action.toY == -1) {
			if (UCard.getValue(card) == 0) {
				return gameSpace.homeBlanks[action.toX];
			}
			return -1;
		}
		int k = PacksFactory
				.getHomeList(gameSpace.packs, action.toX).get(action.toY);
		int card2 = Pack.getCard(k);
		boolean isEqualsSuit = UCard.compareSuit(card, card2);
		int v2 = UCard.getValue(card2);
		int v1 = UCard.getValue(card);
		if (!isEqualsSuit || (v1 - v2) != 1) {
			return -1;
		}
		return k;
	}

	/**
	 * Проверяет, можно ли положить в определенное место карту.
	 * 
	 * @param gameSpace
	 *            Игровой контекст. Колоды.
	 * @param card
	 *            Карта.
	 * @param action
	 *            Действие ( описывает и положение куда положить).
	 * @return Если можно, то позицию, иначе -1.
	 */
	private static int searchToColumnPackLocation(GameSpace gameSpace, int card,
			FlyAction action) {
		if (action.toY == -1) {
			// An empty column takes only a card of value 12.
			if (UCard.getValue(card) == 12) {
				return gameSpace.columnBlanks[action.toX];
			}
			return -1;
		}
		int k = PacksFactory.getColumnList(gameSpace.packs, action.toX).get(
				action.toY);
		int card2 = Pack.getCard(k);

		// The names are crossed: v1 is the target card and v2 the moved card, so the target must
		// be exactly one higher and of the other colour.
		boolean isRedColor = (UCard.getColor(card) != UCard.getColor(card2));
		int v1 = UCard.getValue(card2);
		int v2 = UCard.getValue(card);
		if (!isRedColor || (v1 - v2) != 1) {
			return -1;
		}
		return k;
	}

	/**
	 * Составляет подпакеты у пакетов в колоне. Собирает все старшие пакеты, в
	 * том числе и взятый пакет.
	 * 
	 * @param game
	 *            Колоды.
	 * @param column
	 *            Где находится первейший пакет.
	 * @param pack
	 *            Взятый пакет.
	 * @param subCards
	 *            Получаемый список.
	 */
	private static void getSubColumnsPacks(int[] game, int column, int pack,
			List<Integer> subCards) {
		// Only packs carrying flag 8192 are collected; any other pack yields an empty list.
		if (pack == -1 || !Pack.isFlag(pack, 8192)) {
			return;
		}
		PackList cLine = PacksFactory.getColumnList(game, column);
		int index = cLine.indexOf(pack);
		if (index < 0) {
			Log.e(TAG, "error getSubCards card no found "
					+ UCard.getCardName(Pack.getCard(pack)));
			return;
		}
		// Everything from the taken pack up to the top of the column is collected, since the cards
		// above it move together.
		for (int i = cLine.getPackCount(); index < i; index++) {
			subCards.add(cLine.get(index));
		}
	}

	/**
	 * Составляет подпакеты у пакетов из открытой и верхних колод. Собирает
	 * только взятый пакет.
	 * 
	 * @param game
	 *            Колоды.
	 * @param action
	 *            Откуда взяли пакет.
	 * @param pack
	 *            Взятый пакет.
	 * @param subCards
	 *            Получаемый список.
	 */
	private static void getSubOtherPacks(int[] game, FlyAction action,
			int pack, List<Integer> subCards) {
		if (pack == -1 || !Pack.isFlag(pack, 8192)) {
			return;
		}
		PackList packs = PacksFactory.getPackList(game, action.fromX,
				action.fromName);
		int c = packs.getPackCount();
		if (c == 0) {
			return;
		}
		// From a home pile or the open deck, only the top card can be taken.
		if (action.fromY == (c - 1)) {
			subCards.add(pack);
		}
	}

	private static void getFromColumnsPacks(int[] game, FlyAction action,
			List<FlyAction> actions) {
		PackList cLines = PacksFactory.getColumnList(game, action.fromX);
		if (cLines.get(0) == -1) {
			return;
		}
		int lp = -1;
		for (int i = 0; i < cLines.size(); i++) {
			lp = cLines.get(i);
			if (lp == -1) {
				break;
			}
			// Every flagged pack in the column becomes a separate candidate with its own fromY.
			if (Pack.isFlag(lp, 8192)) {
				FlyAction fa = action.clone();
				fa.fromY = i;
				actions.add(fa);
			}
		}
	}

	private static void getToColumnsPacks(int[] game, FlyAction action,
			List<FlyAction> actions) {
		PackList cLines = PacksFactory.getColumnList(game, action.toX);
		if (cLines.get(0) == -1) {
			// For an empty target column only the first candidate is checked: a value of 12 keeps
			// the whole run, with stacking slots 0, 1, 2 and so on; any other value clears the
			// list.
			FlyAction faFirst = actions.get(0);
			PackList cFroms = PacksFactory.getPackList(game, faFirst.fromX,
					faFirst.fromName);
			int card = Pack.getCard(cFroms.get(faFirst.fromY));
			if (UCard.getValue(card) != 12) {
				actions.clear();
			} else {
				for (int i = 0, k = 0; i < actions.size(); i++) {
					FlyAction fa = actions.get(i);
					fa.toY = k++;
				}
			}
			return;
		}
		int size = cLines.getPackCount();
		int i = size - 1;
		int toPack = Pack.getCard(cLines.get(i));

		PackList cFroms = PacksFactory.getPackList(game, action.fromX,
				action.fromName);
		FlyAction fa = null;
		int fromPack = -1;
		boolean isCompare = false;
		for (int j = 0; j < actions.size(); j++) {
			fa = actions.get(j);
			fromPack = Pack.getCard(cFroms.get(fa.fromX, fa.fromY));
			// Once one candidate fits the top card, all later ones are kept too, stacking at
			// consecutive slots; candidates before the first fit are removed, and j steps back
			// after each removal so that no entry is skipped.
			if (!isCompare) {
				isCompare = (UCard.getColor(fromPack) != UCard.getColor(toPack))
						&& UCard.getValue(toPack) - UCard.getValue(fromPack) == 1;
			}
			if (isCompare) {
				fa.toY = size++;
			} else {
				actions.remove(j);
				j--;
			}
		}
	}

	private static void getToHomePacks(int[] game, FlyAction action,
			List<FlyAction> actions) {
		FlyAction faLast = actions.get(actions.size() - 1);
		actions.clear();
		// Only a move of the same card that the last candidate describes can go home; in every
		// other case the list is left empty.
		if (action.fromName != faLast.fromName || action.fromX != faLast.fromX
				|| action.fromY != faLast.fromY) {
			return;
		}
		int card = Pack.getCard(PacksFactory.getPackList(game, action.fromX,
				action.fromName).get(action.fromY));

		PackList dHome = PacksFactory.getHomeList(game, faLast.toX);
		int card2 = dHome.get(0);
		if (card2 != -1) {
			card2 = dHome.get(dHome.getPackCount() - 1);
			card2 = Pack.getCard(card2);
		}

		// On an empty pile card2 stays -1; the value check then relies on what getValue returns
		// for -1, and the suit test is skipped.
		if (UCard.getValue(card) - UCard.getValue(card2) == 1
				&& (card2 == -1 || UCard.compareSuit(card, card2))) {
			if (card2 == -1) {
				faLast.toY = -1;
			} else {
				faLast.toY++;
			}
			actions.add(faLast);
		}
	}

}

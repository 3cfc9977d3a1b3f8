/*
 * Static helpers for a three-player trick-taking game. They estimate how many tricks a hand takes,
 * turn that estimate and the held marriages into a bid score, find a trick's winner, and pack the
 * table into a LeadGame board seen from one seat. calculateTricks is the core: supposeMasterScore
 * builds on it, getMaxScoreAuction prepares a hand and calls supposeMasterScore, and checkAllMy
 * compares its result with the hand size. Most list-reading methods call store() on entry and
 * restore() on their return paths, including early ones. Marriages travel as an int mask: the low
 * four bits are suits and ACE_MARRIAGE_MASK sits above them.
 */
package ru.belnotra.atlas.android.game.thousand.search;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseArray;

import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.Random;

import ru.belnotra.atlas.android.aima.environment.BoardList;
import ru.belnotra.atlas.android.aima.environment.NumericList;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.aima.environment.UCard;
import ru.belnotra.atlas.android.game.GameUtil;
import ru.belnotra.atlas.android.game.thousand.ScoreSheet;
import ru.belnotra.atlas.android.game.thousand.TPlayMechanics;
import ru.belnotra.atlas.android.game.thousand.environment.Contract;
import ru.belnotra.atlas.android.game.thousand.environment.GameSpace;
import ru.belnotra.atlas.android.game.thousand.environment.LeadBoardListFactory;
import ru.belnotra.atlas.android.game.thousand.environment.LeadGame;
import ru.belnotra.atlas.android.game.thousand.environment.PacksFactory;
import ru.belnotra.atlas.android.util.Utilites;

public class Tools {

	private static final String TAG = "Tools";

	/**
	 * One bit per suit 0..3, used both as a request mask and as a result mask by marriageFlags and
	 * marriageCount.
	 */
	public static final int MARRIAGE_MASK = 0xF;
	/**
	 * The bit just above the four suit bits, so it never collides with a suit flag.
	 */
	public static final int ACE_MARRIAGE_MASK = 0x10;
	/**
	 * tricksBySuit holds trick counts for suits 0..3 and the marriage mask in slot 4, so any array
	 * passed in needs at least five elements.
	 */
	public static final int MARRIAGES_FLAGS_INDEX = 4;
	/**
	 * Ranks per suit; it sizes the per-suit weight arrays and bounds the trump total checked under
	 * forbiddenTrumps4.
	 */
	public static final int ONESUIT_SIZE = 6;
	public static final String LEAD_CACHE_KEY = "LEAD_CACHE";

	/**
	 * Estimates numPlayer's tricks by comparing, suit by suit, their card weights against the
	 * pooled weights of every other column. A trumpSuit of -1 lets ContractExplain.hasTrump pick
	 * trumps as suits are visited. When tricksBySuit is given, slots 0..3 receive per-suit wins
	 * and slot 4 the marriage mask.
	 */
	public static int calculateTricks(@NonNull Contract rule, @NonNull PackList cards,
	                                  @Nullable PackList movesList, final int playerSize, final int numPlayer, final int leadPlayer, int trumpSuit,
	                                  int numCardDrawing, @Nullable int[] tricksBySuit) {

		// The known trump is flagged before counting, so it appears in the mask even when no trick
		// falls in that suit.
		if (tricksBySuit != null) {
			Arrays.fill(tricksBySuit, 0);
			if (trumpSuit != -1)
				tricksBySuit[MARRIAGES_FLAGS_INDEX] |= (1 << trumpSuit);
		}

		cards.store();

		if (movesList != null)
			movesList.store();

		if (trumpSuit != -1 && numPlayer != leadPlayer && rule.forbiddenTrumps4()) {
			cards.setColumn(numPlayer);
			final int n = cards.getPackCount();
			// count is the number of trump cards in the hand, so n > count means the hand also
			// holds another suit.
			final int count = NumericList.calculateSuit(cards, trumpSuit);
			if (n > count) {
				if (movesList == null) {
					Log.e(TAG, "movesList is null");
					cards.restore();
					return 0;
				}

				movesList.setColumn(-1);
				// Trumps seen neither in the hand nor in movesList column -1. If any remain, the
				// estimate is 0. Example: 2 in hand and 3 played give 6 - 5 = 1, so the method
				// returns 0.
				final int possible = ONESUIT_SIZE - (count + NumericList.calculateSuit(movesList, trumpSuit));
				if (possible > 0) {
					cards.restore();
					movesList.restore();
					return 0;
				}
			}
		}

		if (tricksBySuit != null) {
			cards.setColumn(numPlayer);
			// Four value-0 cards set the ace-marriage flag when hasTrumps1 holds or containsCard
			// finds 9 with suit -1.
			if (rule.hasTrumps3() && NumericList.calculateValue(cards, 0) == 4)
				if (rule.hasTrumps1() || NumericList.containsCard(cards, 9, -1))
					tricksBySuit[MARRIAGES_FLAGS_INDEX] |= ACE_MARRIAGE_MASK;
		}

		final SparseArray<int[]> suitCards = new SparseArray<>(4),
				otherSuitCards = new SparseArray<>(4);
		for (int i = 0; i < 4; ++i) {
			final int[] temp = new int[ONESUIT_SIZE];
			final int[] other = new int[ONESUIT_SIZE];
			suitCards.put(i, temp);
			otherSuitCards.put(i, other);
			Arrays.fill(temp, -1);
			Arrays.fill(other, -1);
		}

		for (int i1 = 0; i1 < playerSize; ++i1) {

			cards.setColumn(i1);

			for (int j1 = 0; j1 < cards.size(); ++j1) {
				final int packValue = cards.get(j1);
				if (packValue == -1) continue;

				final int cardValue = Pack.getCard(packValue);
				final int suitValue = UCard.getSuit(cardValue);
				// Shifts the getValueQKA rank down by 8 into 0..5; a rank outside 8..13 would
				// index past the six-slot arrays.
				final int ranking = UCard.getValueQKA(cardValue) - (ONESUIT_SIZE + 2);

				// Every column except numPlayer is pooled into one opponent, so the comparison
				// ignores which opponent holds a card.
				if (i1 == numPlayer)
					suitCards.get(suitValue)[ranking] = ContractExplain.getCardWeight(cardValue);
				else
					otherSuitCards.get(suitValue)[ranking] = ContractExplain.getCardWeight(cardValue);
			}
		}
		int tricks = 0;
		int suit;
		// without a trump the suits are checked from 0 and the trump is looked for on the way
		int trumpSuit0;
		// trumpSuit0 stays 1 for the whole scan, so each visited suit that differs from the
		// current trumpSuit asks hasTrump again and may replace trumpSuit.
		if (trumpSuit == -1) {
			suit = 0;
			trumpSuit0 = 1;
		} else {
			suit = trumpSuit;
			trumpSuit0 = 0;
		}

		cards.setColumn(numPlayer);
		// Whether the hand holds any value-0 card; together with numCardDrawing > 0 it forms the
		// flag passed to hasTrump.
		boolean hasFirstCard = NumericList.containsCard(cards, 0, -1);

		// Visits each suit once, starting at the trump (or 0) and wrapping from suit 3 back to 0.
		for (int j2 = 0; j2 < 4; ++j2) {
			final int[] myHand = suitCards.get(suit);
			final int[] hisHand = otherSuitCards.get(suit);
			int myHandPos = -1;
			int hisHandPos = -1;

			// The ascending sort puts the -1 empty slots first and the highest weight at index 5;
			// the loops below find the lowest real card's index, or 5 for an empty suit.
			Arrays.sort(myHand);
			Arrays.sort(hisHand);

			for (int i2 = 0; i2 < ONESUIT_SIZE; ++i2) {
				if (hisHand[i2] > -1) {
					hisHandPos = i2;
					break;
				}
			}
			if (hisHandPos == -1) hisHandPos = ONESUIT_SIZE - 1;
			for (int i3 = 0; i3 < ONESUIT_SIZE; ++i3) {
				if (myHand[i3] > -1) {
					myHandPos = i3;
					break;
				}
			}
			if (myHandPos == -1) myHandPos = ONESUIT_SIZE - 1;

			if (trumpSuit0 != 0) {
				if (suit != trumpSuit) {
					trumpSuit = ContractExplain.hasTrump(rule, cards, suit, (numCardDrawing > 0) || hasFirstCard);
					if (tricksBySuit != null && trumpSuit != -1)
						tricksBySuit[MARRIAGES_FLAGS_INDEX] |= (1 << trumpSuit);
				}
			}

			// Each side's top card meets the other's. Example: weights 5 and 9 against 7 win
			// twice, 9 over 7 and then 5 over the empty -1.
			while ((myHand[ONESUIT_SIZE - 1] > -1) || (hisHand[ONESUIT_SIZE - 1] > -1)) {

				if (myHand[ONESUIT_SIZE - 1] > hisHand[ONESUIT_SIZE - 1]) {
					if (tricksBySuit != null)
						++tricksBySuit[suit];
					++tricks;
					// Clearing index 5 and re-sorting moves the new -1 to the front, which shifts
					// the player's lowest card up one slot; myHandPos follows it. The opponent's
					// lowest card is cleared in place, so its next card sits at hisHandPos + 1
					// without a sort.
					myHand[ONESUIT_SIZE - 1] = -1;
					Arrays.sort(myHand);
					if (myHandPos < ONESUIT_SIZE - 1)
						++myHandPos;
					hisHand[hisHandPos] = -1;
					if (hisHandPos < ONESUIT_SIZE - 1)
						++hisHandPos;
					continue;
				}

				// In the trump suit, losing the top card costs a trick and the player sheds their
				// lowest card; in any other suit, the first loss ends that suit.
				if (suit == trumpSuit) {
					--tricks;
					hisHand[ONESUIT_SIZE - 1] = -1;
					Arrays.sort(hisHand);
					if (hisHandPos < ONESUIT_SIZE - 1)
						++hisHandPos;
					myHand[myHandPos] = -1;
					if (myHandPos < ONESUIT_SIZE - 1)
						++myHandPos;

				} else break;
			}
			suit = (suit < 3) ? ++suit : 0;
		}
		cards.restore();

		if (movesList != null)
			movesList.restore();

		// Trump losses can drive the count below zero, so it is clamped to 0.
		return tricks < 0 ? 0 : tricks;
	}

	/**
	 * Возвращает битовую маску марьяжей, найденных в картах.
	 * <p>
	 * Биты 0..3 - марьяжи по мастям (проверяются, если в маске есть биты MARRIAGE_MASK),
	 * ACE_MARRIAGE_MASK - четыре карты значения 0 (проверяется, если этот бит есть в маске,
	 * и правила контракта это допускают).
	 *
	 * @param rule      {@link Contract}
	 * @param cards     карты
	 * @param trumpSuit маска проверяемых марьяжей
	 * @return битовая маска найденных марьяжей
	 */
	public static int marriageFlags(Contract rule, List<Integer> cards, final int trumpSuit) {
		int flags = 0;

		// Runs when any suit bit is requested, then tests all four suits, not only the requested
		// ones.
		if ((trumpSuit & MARRIAGE_MASK) > 0)
			for (int suit = 0; suit < 4; ++suit)
				if (NumericList.containsCards(cards, 11, suit, 12, suit))
					flags |= (1 << suit);

		if (((trumpSuit & ACE_MARRIAGE_MASK) > 0) && rule.hasTrumps3()
				&& NumericList.calculateValue(cards, 0) == 4
				&& (rule.hasTrumps1() || NumericList.containsCard(cards, 9, -1)))
			flags |= ACE_MARRIAGE_MASK;

		return flags;
	}

	public static int supposeMasterScore(@NonNull Contract rule, @NonNull PackList cards, int numCardDrawing, final int dealer, int numPlayer, int scoreBonus, @NonNull int[] tricksBySuit) {
		// Calls calculateTricks with no trump and with the player as its own trump setter, so the
		// forbiddenTrumps4 exit is skipped and hasTrump marks candidate suits in slot 4. dealer is
		// passed as calculateTricks' player count, so it sets how many columns are scanned.
		calculateTricks(rule, cards, null, dealer, numPlayer, numPlayer, -1, numCardDrawing, tricksBySuit);
		cards.setColumn(numPlayer);

		int maxTrumpTricks = 0;
		int maxTrumpSuit = -1;
		int maxTrumpMark = 0;
		int freeTricks = 0;
		int markByTrumps = 0;

		for (int i = 0; i < 4; ++i) {

			final int suitTricks = tricksBySuit[i];
			if ((tricksBySuit[MARRIAGES_FLAGS_INDEX] & (1 << i)) == 0) {
				freeTricks += suitTricks;
				continue;
			}

			final int mark0 = ContractExplain.getSuitTrumpWeight(rule, i);
			// When containsCard finds 0 in a flagged suit, that suit's tricks count as free and
			// its weight is added directly.
			if (NumericList.containsCard(cards, 0, i)) {
				freeTricks += suitTricks;
				markByTrumps += mark0;
				continue;
			}

			// The remaining flagged suits compete for a single trump by weight plus trick score.
			// scoreBonus 0 keeps approximateTrickToScore free of randomness here.
			final int mark1 = mark0 + approximateTrickToScore(suitTricks, 0);
			if (mark1 > maxTrumpMark) {
				// A displaced candidate has its mask bit toggled off and its count zeroed, so
				// callers see only the winner; its tricks are not added to freeTricks.
				if (maxTrumpSuit != -1) {
					tricksBySuit[MARRIAGES_FLAGS_INDEX] ^= (1 << maxTrumpSuit);
					tricksBySuit[maxTrumpSuit] = 0;
				}
				maxTrumpSuit = i;
				maxTrumpTricks = suitTricks;
				maxTrumpMark = mark1;
			}
		}

		// Example: 2 free tricks plus 3 in the chosen suit with bonus 0 give 50, and then the
		// chosen suit's weight is added.
		final int mark2 = markByTrumps + approximateTrickToScore(freeTricks + maxTrumpTricks, scoreBonus);
		int mark = maxTrumpSuit != -1 ? mark2 + ContractExplain.getSuitTrumpWeight(rule, maxTrumpSuit) : mark2;

		if ((tricksBySuit[MARRIAGES_FLAGS_INDEX] & ACE_MARRIAGE_MASK) > 0)
			mark += ContractExplain.getCardTrumpWeight(rule, UCard.getCard(0, 2));
		return mark;
	}

	/**
	 * С вероятностью 1/2 добавляет в колонку игрока miserHand случайные карты других игроков,
	 * число попыток ограничено.
	 *
	 * @param playerList  {@link PackList}
	 * @param playerSize  количество игроков в раскладе
	 * @param miserHand   игрок, которому добавляются карты
	 * @return false, если карты не добавлялись
	 */
	public static boolean approximateAddCard(PackList playerList, final int playerSize, final int miserHand) {
		final Random random = new Random();
		if (0 == Utilites.rnd(random, 0, 1)) return false;
		playerList.store();

		// A single budget of 1000 covers every pick and add. Once it is spent the filters stop, so
		// the chosen column may be miserHand and the added value may be -1.
		int i = 1000;
		while (true) {
			final int gamer = Utilites.rnd(random, 0, playerSize - 1);
			--i;
			if (gamer == miserHand && i > 0) continue;

			int addCard;
			do {
				addCard = playerList.get(gamer, Utilites.rnd(random, 0, playerList.size() - 1));
				--i;
			} while (addCard == -1 && i > 0);

			playerList.setColumn(miserHand);
			playerList.add(addCard);
			--i;
			// Adding stops once size() is at most getPackCount() or the budget is gone; either way
			// the method returns true.
			if (playerList.size() <= playerList.getPackCount() || i <= 0) {
				playerList.restore();
				return true;
			}
		}
	}

	/**
	 * With a positive scoreBonus, a random draw decides whether the bonus is kept. Examples: 3
	 * tricks give 30 plus bonus, 6 give 70 plus bonus, 8 or more give 120 without bonus, and 0 or
	 * fewer give 0.
	 */
	public static int approximateTrickToScore(int tricks, int scoreBonus) {
		if (scoreBonus > 0) {
			final int i = Utilites.rnd(new Random(), 0, 1);
			if (i == 0) scoreBonus = 0;
		}
		int mark = 0;
		if (tricks > 0 && tricks < 6)
			mark = scoreBonus + tricks * 10;
		else if (tricks == 6)
			mark = scoreBonus + 70;
		else if (tricks == 7)
			mark = scoreBonus + 90;
		else if (tricks > 7)
			mark = 120;

		return mark;
	}

	/**
	 * Возвращает номер игрока, берущего взятку: старшая карта козырной масти,
	 * а без козыря - масти первой карты взятки.
	 */
	public static int whsTrick(@NonNull final GameSpace gs) {
		// In row gs.rowMove the first pass takes the highest-weighted trump card. If no trump was
		// played, or there is no trump, the loop repeats with suit0, the suit read before the
		// loop. The result is a column index.
		final PackList movesList = PacksFactory.getMovesList(gs.packs, gs.playerBeginDrawing);
		final int suit0 = UCard.getSuit(Pack.getCard(movesList.get(gs.rowMove)));
		movesList.store();
		int hisSuit = gs.suitTrump;
		int number = -1;
		while (true) {
			if (hisSuit != -1) {
				int res = -1;
				for (int k = 0; k < gs.playerSize; ++k) {
					final int card = Pack.getCard(movesList.get(k, gs.rowMove));
					if (UCard.getSuit(card) == hisSuit) {
						int mark = ContractExplain.getCardWeight(card);
						if (res < mark) {
							number = k;
							res = mark;
						}
					}
				}
			}
			if (number != -1) {
				movesList.restore();
				return number;
			}
			hisSuit = suit0;
		}
	}

	/**
	 * Same rule as the GameSpace overload, but reading row numCardDrawing: myTrump is tried first,
	 * then hisSuit.
	 */
	public static int whsTrick(@NonNull final NumericList movesList, final int hisSuit, int myTrump,
	                           final int numCardDrawing, final int playerSize) {
		int number = -1;
		movesList.store();
		while (true) {
			if (myTrump != -1) {
				int res = -1;
				for (int k = 0; k < playerSize; ++k) {
					final int card = Pack.getCard(movesList.get(k, numCardDrawing));
					if (UCard.getSuit(card) == myTrump) {
						int mark = ContractExplain.getCardWeight(card);
						if (res < mark) {
							number = k;
							res = mark;
						}
					}
				}
			}
			if (number != -1) {
				movesList.restore();
				return number;
			}
			myTrump = hisSuit;
		}
	}

	public static boolean checkAllMy(TPlayMechanics program, int currentPlayer) {
		final GameSpace gs = program.gs;
		// Only evaluated before any card of the current trick is played.
		if (gs.numCardDrawing != 0) return false;
		final Contract rule = program.getContract();

		PackList handList = PacksFactory.getPlayerList(gs.packs, currentPlayer);
		int n = handList.getPackCount();
		// True when calculateTricks credits one trick per card in the hand. gs.rowMove goes in as
		// the drawn-card count and playerSetTramp as the trump setter.
		int t = calculateTricks(rule, handList, PacksFactory.getMovesList(gs.packs),
				gs.playerSize, currentPlayer, gs.playerSetTramp, gs.suitTrump, gs.rowMove, null);
		return (n == t);
	}

	/**
	 * Максимальное слово для игрока: 0, если при штрафных правилах его счёт за прошлый раунд
	 * ниже порога getFines1(), 420 при hasTrumps2(), иначе {@link #getMaxWord}.
	 *
	 * @param rule       {@link Contract}
	 * @param scoreSheet лист счета
	 *
	 * {@link ScoreSheet}
	 */
	public static int getMaxWordLimitations(GameSpace gs, Contract rule, ScoreSheet scoreSheet, int gamer) {
		int numRound = gs.numRound;
		int maxWord = 0;

		if (rule.hasFines1()) {
			// The fine check reads the previous round's score, so at round 0 the sheet is asked
			// for round -1.
			--numRound;
			if (scoreSheet.getScore(numRound, gamer) < rule.getFines1())
				return maxWord;
		}

		if (rule.hasTrumps2())
			maxWord = 420;
		else {
			maxWord = getMaxWord(gs, rule, gamer);
		}
		return maxWord;
	}

	public static int getMaxWord(GameSpace gs, Contract rule, int gamer) {
		// The base of 120 grows by the suit weight for each suit holding both 12 and 11. Under
		// hasTrumps3 it also grows by the UCard.getCard(0, 2) weight for four value-0 cards;
		// unlike marriageFlags, hasTrumps1 and card 9 are not checked.
		int maxWord = 120;

		PackList cards = PacksFactory.getPlayerList(gs.packs, gamer);

		for (int trump = 0; trump < 4; ++trump) {
			if (NumericList.containsCards(cards, 12, trump, 11, trump))
				maxWord += ContractExplain.getSuitTrumpWeight(rule, trump);
		}
		if (rule.hasTrumps3() && NumericList.calculateValue(cards, 0) == 4) {
			maxWord += ContractExplain.getCardTrumpWeight(rule, UCard.getCard(0, 2));
		}
		return maxWord;
	}

	public static int getMinScore(TPlayMechanics program, int gamer) {
		final GameSpace gs = program.gs;
		// Every player except the round's first has a floor of 40; that player's floor is
		// gs.valueTender.
		int minScore = 40;
		if (gs.playerBeginRound == gamer)
			minScore = gs.valueTender;
		return minScore;
	}

	public static boolean isMarriageBySuit(int marriages, int suit) {
		return (marriages & (1 << suit)) > 0;
	}

	/**
	 * Counts only the requested categories. Example: marriages with bits 0, 1 and
	 * ACE_MARRIAGE_MASK give 2 for MARRIAGE_MASK and 3 for MARRIAGE_MASK | ACE_MARRIAGE_MASK.
	 */
	public static int marriageCount(int marriages, int trumpSuit) {
		int count = 0;
		if ((trumpSuit & MARRIAGE_MASK) > 0) {
			for (int i = 0; i < 4; ++i) {
				if ((marriages & (1 << i)) > 0)
					++count;
			}
		}
		if ((trumpSuit & ACE_MARRIAGE_MASK) > 0) {
			if ((marriages & ACE_MARRIAGE_MASK) > 0)
				++count;
		}
		return count;
	}

	/**
	 * Создаёт {@link LeadGame} с позициями игроков относительно игрока, делающего ход.
	 */
	public static LeadGame createThousandLeadGame(GameSpace gs, Contract rule, int maxPlayerCount) {
		// Seats are converted so that the moving player is position 0; rowMove is passed as
		// dealer.
		final int perspective = gs.playerMove;
		final int trumpSuit = gs.suitTrump;
		final int tender = convertRelatively(gs.playerBeginRound, perspective);
		final int lead = convertRelatively(gs.playerBeginDrawing, perspective);

		final int numCardDrawing = gs.numCardDrawing;
		final byte[] leadBoard = new byte[54];
		final int dealer = gs.rowMove;

		cardsToLeadBoard(leadBoard, gs.packs, perspective);

		final int setTramp = convertRelatively(gs.playerSetTramp, perspective);

		return new LeadGame(rule, leadBoard, tender, lead, numCardDrawing, dealer, trumpSuit, setTramp);
	}

	/**
	 * Clears the board to -1, then walks three columns. The perspective player's cards and cards
	 * flagged 131072 go to their owner's VISIBLE column; all other cards go into one shared CRD
	 * list that keeps no owner. Each player's played cards go to their relative TRICK column,
	 * stored as card values.
	 */
	private static void cardsToLeadBoard(byte[] leadBoard, int[] packs, int perspective) {
		int i;
		Arrays.fill(leadBoard, (byte) -1);

		PackList CARDS = PacksFactory.getPlayerList(packs);
		PackList MOVES = PacksFactory.getMovesList(packs);
		BoardList VISIBLE = LeadBoardListFactory.getVisibleList(leadBoard);
		BoardList CRD = LeadBoardListFactory.getCardsList(leadBoard, 3);
		BoardList TRICK = LeadBoardListFactory.getTrickList(leadBoard);

		int index;
		int card;
		int relativePosition;
		for(int j = 0; j < 3; ++j) {
			CARDS.setColumn(j);

			relativePosition = convertRelatively(j, perspective);
			for(i = 0; i < CARDS.size(); ++i) {
				index = CARDS.get(i);
				if(index == -1) continue;
				card = Pack.getCard(index);

				if(relativePosition == 0 || Pack.isFlag(index, 131072)) {
					VISIBLE.setColumn(relativePosition);
					VISIBLE.add(card);
				} else {
					CRD.add(card);
				}
			}

			TRICK.setColumn(relativePosition);
			MOVES.setColumn(j);
			for(i = 0; i < MOVES.size(); ++i) {
				index = MOVES.get(i);
				if(index == -1) continue;
				card = Pack.getCard(index);
				TRICK.add(card);
			}
		}
	}

	/**
	 * Возвращает номер игрока gamer относительно игрока fromPlayer при трёх игроках
	 * (0 - сам fromPlayer).
	 */
	public static int convertRelatively(int gamer, int fromPlayer) {
		// Valid for seats 0..2: gamer 0 seen from 2 gives 1, and gamer 2 seen from 0 gives 5 - 3 =
		// 2.
		int result = gamer - fromPlayer + 3;
		if(result > 2) result -= 3;
		return result;
	}

	/**
	 * Округляет счёт до числа, кратного 5 (остатки 3 и 4 - вверх).
	 */
	public static int roundScore(int score) {
		// Java's remainder keeps the dividend's sign, so negative scores always take the first
		// branch. Examples: 13 gives 15, 12 gives 10, -7 gives -5 and -3 gives 0.
		int s0 = score % 5;
		return s0 < 3 ? score - s0 : score - s0 + 5;
	}

	/**
	 * Returns the pack value, not the card value, of the suit's lowest-weighted card, or -1 if the
	 * suit is absent; on equal weights the earlier card wins.
	 */
	public static int getMinPackBySuit(List<Integer> cards, int suit) {
		int min = Integer.MAX_VALUE;
		int packValue = -1;

		for (int i = 0; i < cards.size(); ++i) {
			int packValue0 = cards.get(i);
			if (packValue0 == -1) continue;
			int cardValue0 = Pack.getCard(packValue0);
			int suit0 = UCard.getSuit(cardValue0);
			if (suit0 != suit) continue;

			int mark = ContractExplain.getCardWeight(cardValue0);
			if (min > mark) {
				packValue = packValue0;
				min = mark;
			}
		}
		return packValue;
	}

	/**
	 * Index of the first BitSet with bit 18 set, or -1 if none has it.
	 */
	public static int getPlayerHiddenCards(BitSet[] cardsByPlayer) {
		int i;
		for (i = 0; i < cardsByPlayer.length; ++i) {
			if (cardsByPlayer[i].get(18))
				return i;
		}
		return -1;
	}

	/**
	 * Builds the hand to score for the given perspective, then returns supposeMasterScore's
	 * estimate. Cases 1 and 2 work on packs.clone(), so added cards stay out of the caller's
	 * array; the PacksFactory store and restore calls bracket both returns.
	 */
	public static int getMaxScoreAuction(@NonNull TPlayMechanics program, @NonNull int[] packs, int currentPlayer,
	                                     int perspective, int scoreBonus, @NonNull int[] tricksBySuit) {
		boolean mightPlay = false;
		final GameSpace gs = program.gs;
		final Contract rule = program.getContract();

		PacksFactory.storePlayerList();
		PacksFactory.storeMovesList();

		PackList playerList;
		switch (perspective) {
			case 1:
				// Perspective 1 scores the next player: row 0 of move columns 0..2 is added to
				// their hand, and approximateAddCard may add random cards.
				int gamer = GameUtil.nextPlayer(gs.playerSize, currentPlayer);
				PackList movesList = PacksFactory.getMovesList(packs);
				playerList = PacksFactory.getPlayerList(packs.clone(), gamer);
				for (int i = 0; i < 3; ++i)
					playerList.add(movesList.get(i, 0));
				Tools.approximateAddCard(playerList, gs.playerSize, currentPlayer);
				playerList.setColumn(0);
				playerList.setColumn(currentPlayer);

				break;
			// Perspective 2 scores the current player's hand with row 0 of the moves added, and
			// enables the early exit below.
			case 2:
				movesList = PacksFactory.getMovesList(packs);
				playerList = PacksFactory.getPlayerList(packs.clone(), currentPlayer);
				for (int i = 0; i < 3; ++i)
					playerList.add(movesList.get(i, 0));
				mightPlay = true;
				break;
			default:
				playerList = PacksFactory.getPlayerList(packs, currentPlayer);
		}

		if (mightPlay &&
				!NumericList.containsCard(playerList, 0, -1) && !rule.hasTrumps1()) {
			PacksFactory.restorePlayerList();
			PacksFactory.restoreMovesList();
			return 0;
		}
		// gs.rowMove fills numCardDrawing, and gs.playerSize fills the dealer slot, which sets how
		// many columns are scanned.
		int mark = supposeMasterScore(rule, playerList, gs.rowMove, gs.playerSize, currentPlayer, scoreBonus, tricksBySuit);

		PacksFactory.restorePlayerList();
		PacksFactory.restoreMovesList();
		return mark;
	}
}

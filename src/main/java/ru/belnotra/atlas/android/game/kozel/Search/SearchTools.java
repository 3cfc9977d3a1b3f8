/*
 * Static helpers for the Kozel card game that read the hands and the moves table stored in a
 * GameSpace through PacksFactory lists, where -1 marks an empty slot and Pack.getCard extracts the
 * card. The moves table is laid out row by row: the card of seat i in trick row r sits at index r
 * * playerSize + i. checkToMove validates a proposed card against the rules of the current phase.
 * The choosers searchLastTrumpLead1 and searchLastTrumpLead2 return cards that pass the matching
 * checkLastTrumpLead1 and checkLastTrumpLead2 rules. searchLead delegates the lead decision to a
 * KozelIDMS search over a LeadGame.
 */
package ru.belnotra.atlas.android.game.kozel.Search;

import java.util.List;

import ru.belnotra.atlas.android.aima.environment.MoveAction;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.aima.environment.UCard;
import ru.belnotra.atlas.android.game.kozel.Util;
import ru.belnotra.atlas.android.game.kozel.environment.Contract;
import ru.belnotra.atlas.android.game.kozel.environment.GameSpace;
import ru.belnotra.atlas.android.game.kozel.environment.LeadGame;
import ru.belnotra.atlas.android.game.kozel.environment.LeadState;
import ru.belnotra.atlas.android.game.kozel.environment.PacksFactory;

public class SearchTools {
	private static final String TAG = "SearchTools";

	/**
	 * Returns the seat index, not the play order, of the card that takes the current trick, or -1
	 * if no card qualifies. Only cards with weight 10 or more, or cards of the leading suit, can
	 * win, and the highest weight among them wins.
	 */
	public static int whsTrick(final GameSpace gameSpace, final Contract contract) {
		final int playerSize = gameSpace.playerSize;
		final int numRow = gameSpace.rowMove;
		final PackList list = PacksFactory.getMovesList(gameSpace.packs);
		final int pBeginDrawing = gameSpace.playerBeginDrawing;

		int card, curWeight, curSuit;
		// Slot of the card that opened this row; with playerSize 4, rowMove 2 and
		// playerBeginDrawing 1 it is 2 * 4 + 1 = 9.
		final int lastIdx = numRow * playerSize + pBeginDrawing;
		final int leadingSuit = UCard.getSuit(Pack.getCard(list.get(lastIdx)));

		int whs = -1;
		int maxWeight = -1;
		for (int i = 0; i < playerSize; i++) {
			card = Pack.getCard(list.get(numRow * playerSize + i));
			curWeight = contract.getCardWeight(card, gameSpace.suitTrump);
			curSuit = UCard.getSuit(card);
			// Strict comparison, so on equal weights the lower seat index wins. Example: weights 5
			// (lead suit), 12 (other suit), 7 (lead suit) give seat 1.
			if ((curWeight >= 10 || (leadingSuit == curSuit))
				&& (maxWeight < curWeight)) {
				whs = i;
				maxWeight = curWeight;
			}
		}

		return whs;
	}

	public static void updateExcludedCards(final GameSpace gameSpace, final Contract contract) {
		int card;

		final int trumpSuit = gameSpace.suitTrump;
		final int playerSize = gameSpace.playerSize;

		final PackList moves = PacksFactory.getMovesList(gameSpace.packs);
		card = Pack.getCard(moves.get(gameSpace.rowMove * playerSize + gameSpace.playerBeginDrawing));
		final int leadingSuit = UCard.getSuit(card);
		final boolean leadingByTrump = contract.isTrump(card, trumpSuit);

		for (int i = 0; i < playerSize; i++) {
			if (i == gameSpace.playerBeginDrawing)
				continue;

			card = Pack.getCard(moves.get(gameSpace.rowMove * playerSize + i));
			final boolean byTrump = contract.isTrump(card, trumpSuit);

			if (!leadingByTrump) {
				final int suit = UCard.getSuit(card);
			}
		}
	}

	/**
	 * Chooses the card to play by iterative deepening under the time limit and returns its
	 * location as reported by the start state. The method is synchronized on the class, so
	 * concurrent calls run one after another.
	 */
	public synchronized static int searchLead(final GameSpace gameSpace, final Contract contract, final int timeLimit) {
		final LeadGame game = Util.createKozelLeadGame(gameSpace, contract);
		final LeadState startState = game.getInitialState();
		// The search returns short utilities, which can never reach Integer.MAX_VALUE, so
		// hasSafeWinner never ends deepening early; deepening stops only on timeout or once the
		// whole tree fits in the depth limit.
		final KozelIDMS search = KozelIDMS.createFor(game, Integer.MAX_VALUE, timeLimit);
		search.setLogEnabled(false);

		final List<MoveAction> actions = startState.getMoveActions();
		final int actionsSize = actions.size();
		// An empty action list means no legal card, which the search cannot handle, so the board
		// is dumped into the exception text.
		if (actionsSize == 0) {
			String message = "searchLead action size = 0" + gameSpace.numericToString() + "\n\n" + gameSpace.boardToString();
			throw new RuntimeException(message);
		}

		MoveAction moveAction;

		// A single legal move needs no search and no time.
		if (actionsSize > 1) {
			final long startTime = System.currentTimeMillis();
			moveAction = (MoveAction) search.makeDecision(startState);
		} else {
			moveAction = actions.get(0);
		}

		final int r = startState.getCardLocation(moveAction);

		return r;
	}

	/**
	 * Returns the first trump in the moving player's hand, scanning slots in order.
	 */
	public synchronized static int searchLastTrumpLead1(final GameSpace gameSpace, final Contract contract) {
		final int playerMove = gameSpace.playerMove;
		final int trumpSuit = gameSpace.suitTrump;

		final PackList list = PacksFactory.getPlayerList(gameSpace.packs, playerMove);
		int card = -1;

		for (int i = 0; i < list.size(); i++) {
			final int value = list.get(i);
			if (value != -1) {
				card = Pack.getCard(value);
				if (contract.isTrump(card, trumpSuit))
					return card;
			}
		}

		// With no trump, this is the last non-empty card scanned, or -1 if the hand is empty.
		return card;
	}

	/**
	 * Prefers the non-trump with the most points, which satisfies checkLastTrumpLead2 whenever the
	 * hand holds a non-trump.
	 */
	public synchronized static int searchLastTrumpLead2(final GameSpace gameSpace, final Contract contract) {
		final int playerMove = gameSpace.playerMove;
		final int trumpSuit = gameSpace.suitTrump;

		final PackList list = PacksFactory.getPlayerList(gameSpace.packs, playerMove);
		int cardMax = -1;
		int cardPoint;
		int pointMax = Integer.MIN_VALUE;

		for (int i = 0; i < list.size(); i++) {
			final int value = list.get(i);
			if (value != -1) {
				final int card = Pack.getCard(value);
				if (!contract.isTrump(card, trumpSuit)) {
					cardPoint = contract.getCardPoint(card);
					// Strictly greater, so among equal points the earliest slot is kept.
					if (cardPoint > pointMax) {
						cardMax = card;
						pointMax = cardPoint;
					}
				}
			}
		}

		// Every card held is a trump here, so the one with the lowest weight is given up; the
		// result stays -1 for an empty hand.
		if (cardMax == -1) {
			int weight = Integer.MAX_VALUE;

			for (int i = 0; i < list.size(); i++) {
				final int value = list.get(i);
				if (value != -1) {
					final int card = Pack.getCard(value);
					final int weigth1 = contract.getCardWeight(card, trumpSuit);
					if (weigth1 < weight) {
						cardMax = card;
						weight = weigth1;
					}
				}
			}
		}

		return cardMax;
	}

	/**
	 * True when the player holds a non-trump card of the given suit, which obliges them to follow
	 * that suit.
	 */
	private static boolean checkSuitExcTrump(final GameSpace gameSpace, final Contract contract, final int playerIndex, final int suit) {
		final int trumpSuit = gameSpace.suitTrump;

		final PackList list = PacksFactory.getPlayerList(gameSpace.packs, playerIndex);

		for (int i = 0; i < list.size(); i++) {
			int value = list.get(i);
			value = Pack.getCard(value);

			if (value != -1) {
				if (!contract.isTrump(value, trumpSuit)) {
					int suit1 = UCard.getSuit(value);

					if (suit1 == suit)
						return true;
				}
			}
		}

		return false;
	}

	private static boolean checkSimple(final GameSpace gameSpace, final Contract contract, final int playerIndex) {
		final int trumpSuit = gameSpace.suitTrump;

		int value;
		final PackList list = PacksFactory.getPlayerList(gameSpace.packs, playerIndex);

		for (int i = 0; i < list.size(); i++) {
			value = list.get(i);
			value = Pack.getCard(value);

			if (value != -1) {
				if (!contract.isTrump(value, trumpSuit)) {
					return true;
				}
			}
		}

		return false;
	}

	private static boolean checkTrump(final GameSpace gameSpace, final Contract contract, final int playerIndex) {
		final int trumpSuit = gameSpace.suitTrump;

		int value;
		final PackList list = PacksFactory.getPlayerList(gameSpace.packs, playerIndex);

		for (int i = 0; i < list.size(); i++) {
			value = list.get(i);
			value = Pack.getCard(value);

			if (value != -1) {
				if (contract.isTrump(value, trumpSuit)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Picks the suit in which the player holds the most cards and returns its number from 0 to 3.
	 * Ties go to the lower suit number, and a hand with no cards yields suit 0. Example: counts 2,
	 * 3, 3, 1 give suit 1.
	 */
	public static int chooseTrump(final GameSpace gameSpace, final Contract contract, final int playerIndex) {
		int c;
		int max = 0;
		int trump = 0;

		for (int suit = 0; suit < 4; suit++) {
			// Passing -1 as the trump suit counts cards as if no suit were trump, although
			// Contract.isTrump may still treat some cards as trumps.
			c = calculateSimpleCard(gameSpace, contract, playerIndex, suit, -1);
			if (c > max) {
				trump = suit;
				max = c;
			}
		}

		return trump;
	}

	/**
	 * Counts non-empty slots holding a card that Contract.isTrump reports as trump for the given
	 * suit.
	 */
	public static int calculateTrumpCard(final GameSpace gameSpace, final Contract contract, final int playerIndex, final int trumpSuit) {
		final PackList list = PacksFactory.getPlayerList(gameSpace.packs, playerIndex);
		int card;
		int count;

		count = 0;
		for (int i = 0; i < list.size(); i++) {
			card = list.get(i);
			if (card != -1) {
				card = Pack.getCard(card);

				if (contract.isTrump(card, trumpSuit)) {
					count++;
				}
			}
		}

		return count;
	}

	private static int calculateSimpleCard(final GameSpace gameSpace, final Contract contract, final int playerIndex, final int checkedSuit, final int trumpSuit) {
		final PackList list = PacksFactory.getPlayerList(gameSpace.packs, playerIndex);
		int card;
		int count;
		int suit;

		count = 0;
		for (int i = 0; i < list.size(); i++) {
			card = list.get(i);
			if (card != -1) {
				card = Pack.getCard(card);
				suit = UCard.getSuit(card);

				if (checkedSuit == suit) {
					if (!contract.isTrump(card, trumpSuit)) {
						count++;
					}
				}
			}
		}

		return count;
	}

	/**
	 * Phases other than 3, 16 and 17 impose no restriction, so any card is accepted.
	 */
	public static boolean checkToMove(final GameSpace gameSpace, final Contract contract, final int value, final int playerIndex, final int gamePhase) {
		boolean result = true;

		switch (gamePhase) {
			case 3: // lead
				result = checkLead(gameSpace, contract, value, playerIndex);
				break;

			case 16: // last hand play 1
				result = checkLastTrumpLead1(gameSpace, contract, value, playerIndex);
				break;

			case 17: // last hand play 2
				result = checkLastTrumpLead2(gameSpace, contract, value, playerIndex);
				break;
		}

		return result;
	}

	/**
	 * Applies the lead and follow rules to the proposed card. A restriction applies only when the
	 * player actually holds a card that satisfies it; otherwise any card is allowed.
	 */
	private static boolean checkLead(final GameSpace gameSpace, final Contract contract, final int value, final int playerIndex) {
		boolean good = false;

		int card = Pack.getCard(value);
		final int suit = UCard.getSuit(card);
		int rank = UCard.getValue(card);
		final int gameRound = gameSpace.numRound;

		// The very first card of the game: when general3 is 1 only the card with suit 1 and rank 0
		// may open, otherwise anything may.
		if (gameRound == 0 && gameSpace.rowMove == 0 && gameSpace.numCardDrawing == 0) {
			if (contract.getGeneral3() == 1) {
				if ((suit == 1) && (rank == 0))
					good = true;
			} else {
				good = true;
			}
		} else {

			final int trumpSuit = gameSpace.suitTrump;

			if (gameSpace.numCardDrawing == 0) { // Заходит
				// The dealer and the player that nextTeamPlayer returns for the dealer may lead
				// any card; other players must lead a non-trump if they hold one.
				if (gameSpace.playerDealing == playerIndex
						|| contract.nextTeamPlayer(gameSpace.playerDealing) == playerIndex) {
					good = true;
				} else {
					if (checkSimple(gameSpace, contract, playerIndex)) {
						good = !contract.isTrump(card, trumpSuit);
					} else {
						good = true;
					}
				}
			} else {
				// Following: after a trump lead a trump is required if held; after a non-trump
				// lead a non-trump of the lead suit is required if held.
				final PackList list = PacksFactory.getMovesList(gameSpace.packs);
				final int leadCard = Pack.getCard(list.get(gameSpace.rowMove * gameSpace.playerSize + gameSpace.playerBeginDrawing));

				final int leadSuit = UCard.getSuit(leadCard);
				if (contract.isTrump(leadCard, trumpSuit)) {
					if (checkTrump(gameSpace, contract, playerIndex)) {
						good = contract.isTrump(card, trumpSuit);
					} else {
						good = true;
					}
				} else {
					if (checkSuitExcTrump(gameSpace, contract, playerIndex, leadSuit)) {
						good = (leadSuit == suit) && !contract.isTrump(card, trumpSuit);
					} else {
						good = true;
					}
				}
			}
		}

		return good;
	}

	/**
	 * If the player holds any trump, only a trump is accepted.
	 */
	private static boolean checkLastTrumpLead1(final GameSpace gameSpace, final Contract contract, final int value, final int playerIndex) {
		boolean good = true;
		final int card = Pack.getCard(value);

		if (checkTrump(gameSpace, contract, playerIndex))
			good = contract.isTrump(card, gameSpace.suitTrump);

		return good;
	}

	/**
	 * If the player holds any non-trump, only a non-trump is accepted.
	 */
	private static boolean checkLastTrumpLead2(final GameSpace gameSpace, final Contract contract, final int value, final int playerIndex) {
		boolean good = true;
		final int card = Pack.getCard(value);

		if (checkSimple(gameSpace, contract, playerIndex))
			good = !contract.isTrump(card, gameSpace.suitTrump);

		return good;
	}
}

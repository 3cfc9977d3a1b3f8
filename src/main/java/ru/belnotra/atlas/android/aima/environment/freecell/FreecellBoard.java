/*
 * Holds a FreeCell layout as a 9-by-21 byte grid of card codes. Column x 0 holds four free cells
 * in rows 0-3 and four home cells in rows 4-7, and columns 1-8 are tableau columns filled from row
 * 0 downward. getActions asks getRules for candidate target slots for a card, keeps the ones whose
 * rule accepts it, and returns moveCardTo actions; moveCard then applies one of them. Each home
 * cell keeps only its top card, so its suit and the next value it needs are read from that single
 * byte. The copy constructor and equals work on the whole grid, so search states can be cloned and
 * compared.
 */
package ru.belnotra.atlas.android.aima.environment.freecell;

import aima.core.agent.Action;
import aima.core.util.datastructure.XYLocation;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import ru.belnotra.atlas.android.aima.environment.CardAction;
import ru.belnotra.atlas.android.aima.environment.UCard;

public class FreecellBoard {
	
	private static final String TAG = "FreecellBoard";
	
	static final String[] suitName = {"c", "d", "h", "s"};
	static final String[] valueName = {"A","2","3","4","5","6","7","8","9","10","J","Q","K"};
	static final String emptyName = "ee";
	
	/**
	 * HOME is also the x index of the cell column, and STORE is the offset of the first tableau
	 * column when dealing.
	 */
	static final int HOME = 0;
	static final int STORE = 1;
	static final int COLUMN = 2;
	static final int MAXCARDS = 52;
	static final int MAXCOL = 9;
	static final int MAXPOS = 21;
	
	byte[][] cards = new byte[MAXCOL][MAXPOS];
	
	public FreecellBoard() {
		clear();
	}
	
	/**
	 * Copies every row, so moves on the new board leave other unchanged.
	 */
	public FreecellBoard(FreecellBoard other) {
		for (int i = 0; i < MAXCOL; i++) {
			System.arraycopy(other.cards[i], 0, cards[i], 0, MAXPOS);
		}
	}
	
	/**
	 * Deals all 52 codes into the eight tableau columns. It overwrites slots without clearing
	 * them, so it expects a cleared board.
	 */
	public void shuffle() {
		byte[] array = new byte[MAXCARDS];
		for (int i = 0; i < MAXCARDS; i++) {
			array[i] = (byte) i;
		}
		
		// Because the seed is constant, each call deals the same layout.
		long seed = 1L;
		
		Log.d(TAG, "Seed=" + seed);
		
		Random rand = new Random(seed);
		
		int currentsize = MAXCARDS;
		for (int i = 0; i < MAXCARDS; i++) {
			// Draws from the first currentsize unused codes, then moves the last unused code into
			// the drawn slot, so no code is dealt twice.
			int index = rand.nextInt(Integer.MAX_VALUE) % currentsize;
			// Card i goes to column i%8+1, row i/8, so columns 1-4 get seven cards and columns 5-8
			// get six.
			cards[(i % 8) + STORE][i / 8] = array[index];
			currentsize--;
			array[index] = array[currentsize];
		}
		
		printBoard();
		
	}
	
	public void printBoard() {
		Log.d(TAG, "---- Cells ----");
		for (int i = 0; i < MAXPOS; i++) {
			Log.d(TAG, "(pos=" + i + ")  " + getCardName(cards[STORE][i]) + " " + getCardName(cards[STORE+1][i]) + " "
				+ getCardName(cards[STORE+2][i]) + " " + getCardName(cards[STORE+3][i]) + " " + getCardName(cards[STORE+4][i]) + " "
				+ getCardName(cards[STORE+5][i]) + " " + getCardName(cards[STORE+6][i]) + " " + getCardName(cards[STORE+7][i]));
		}
		Log.d(TAG, "---- store + home ----");
		Log.d(TAG, getCardName(cards[HOME][0]) + " " + getCardName(cards[HOME][1]) + " " + getCardName(cards[HOME][2]) + " "
				+ getCardName(cards[HOME][3]) + " " + getCardName(cards[HOME][4]) + " " + getCardName(cards[HOME][5]) + " "
				+ getCardName(cards[HOME][6]) + " " + getCardName(cards[HOME][7]));
	}
	
	public static String getCardName(byte card) {
		if (card == UCard.EMPTY) return emptyName;
		
		int suit = UCard.getSuit(card);
		int value = UCard.getValue(card);
		
		return valueName[value] + suitName[suit];
	}
	
	public void clear() {
		for (int i = 0; i < MAXCOL; i++) {
			for (int j = 0; j < MAXPOS; j++) {
				cards[i][j] = UCard.EMPTY;
			}
		}
	}
	
	public boolean canMoveCard(XYLocation start, XYLocation end) {
		return true;
	}
	
	public Collection<Action> getActions(XYLocation c) {
		Collection<Action> actions = new ArrayList<Action>();
		byte card = getCardAt(c);
		
		Collection<Rule> fuzzyGetRules = getRules(c);

		for (Rule rule : fuzzyGetRules) {
			if (rule.compare(card)) actions.add(new CardAction("moveCardTo", c, rule.loc));
		}
		
		return actions;
	}
	
	/**
	 * A card can move only from a free cell (x 0, rows 0-3) or from the bottom of a column, where
	 * the next row is empty or past the grid. Home cards never move.
	 */
	public boolean hasMoveCard(XYLocation c) {
		if (getCardAt(c) == UCard.EMPTY) return false;
		int x = c.getXCoOrdinate();
		int y = c.getYCoOrdinate();
		if (x == 0) return (y < 4);
		y++;
		return (y >= MAXPOS || getCardAt(new XYLocation(x, y)) == UCard.EMPTY);
	}
	
	public void moveCard(XYLocation start, XYLocation end) {
			byte card = getCardAt(start);
			// Because the card is removed before it is added, a move onto the same location keeps
			// the card.
			removeCardAt(start);
			addCardAt(end, card);
	}
	
	/**
	 * There is no bounds check, so locations must lie within the 9-by-21 grid.
	 */
	public byte getCardAt(XYLocation location) {
			return cards[location.getXCoOrdinate()][location.getYCoOrdinate()];
	}
	
	public void addCardAt(XYLocation location, byte card) {
			cards[location.getXCoOrdinate()][location.getYCoOrdinate()] = card;
	}
	
	public void removeCardAt(XYLocation location) {
			cards[location.getXCoOrdinate()][location.getYCoOrdinate()] = UCard.EMPTY;
	}
	
	private boolean cardExistsAt(int x, int y) {
			return cards[x][y] != UCard.EMPTY;
	}
	
	public boolean cardExistsAt(XYLocation location) {
		return cardExistsAt(location.getXCoOrdinate(), location.getYCoOrdinate());
	}
	
	
	/**
	 * Lists occupied cells column by column, top row first.
	 */
	public List<XYLocation> getCardPositions() {
		List<XYLocation> cPositions = new ArrayList<XYLocation>();
		for (int x = 0; x < MAXCOL; x++) {
			for (int y = 0; y < MAXPOS; y++) {
				if (cardExistsAt(x, y)) {
					cPositions.add(new XYLocation(x, y));
				}
			}
		}
		return cPositions;
	}
	
	
	@Override
	public int hashCode() {
		int hashCode = 17;
		List<XYLocation> cpList = getCardPositions();
		for (XYLocation loc : cpList) {
			hashCode = loc.hashCode() * 37;
		}
		return hashCode;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		FreecellBoard other = (FreecellBoard) o;
		// Two boards are equal only when all 189 cells hold the same code.
		for (int i = 0; i < MAXCOL; i++) {
			for (int j = 0; j < MAXPOS; j++) {
				if (cards[i][j] != other.cards[i][j]) return false;
			}
		}
		return true;
	}
	
	
	/**
	 * A candidate target for the moving card. loc is the target slot, card is the code on or next
	 * to it, and value is the value the moving card needs, with -1 meaning any.
	 */
	abstract class Rule {
		
		XYLocation loc;
		
		byte card;
		
		int value;
		
		Rule(XYLocation loc, byte card, int value) {
			this.loc = loc;
			this.card = card;
			this.value = value;
		}
		
		Rule(XYLocation loc) {
			this(loc, UCard.EMPTY, -1);
		}
		
		abstract boolean compare(byte card2);
		
	}
	
	class RuleColumn extends Rule {
		
		int color;
		
		RuleColumn(XYLocation loc) {
			super(loc);
		}

		RuleColumn(XYLocation loc, byte card, int value, int color) {
			super(loc, card, value);
			this.color = color;
		}
		
		@Override
		boolean compare(byte card2) {
			if (card == card2) {
				return false;
			} else if (value == -1) {
				return (UCard.getValue(card2) != 0);
			} else {
				return (color == UCard.getColor(card2) && value == UCard.getValue(card2));
			}
		}
		
	}
	
	class RuleStore extends Rule {

		RuleStore(XYLocation loc) {
			super(loc);
		}
		
		@Override
		boolean compare(byte card2) {
			if (card == card2) {
				return false;
			} else {
				return (UCard.getValue(card2) != 0);
			}
		}
		
	}
	
	class RuleHome extends Rule {
		
		int suit;
		
		RuleHome(XYLocation loc, byte card, int value, int suit) {
			super(loc, card, value);
			this.suit = suit;
		}

		@Override
		boolean compare(byte card2) {
			if (card == card2) {
				return false;
			} else {
				return (suit == UCard.getSuit(card2) && value == UCard.getValue(card2));
			}
		}
		
	}
	
	/**
	 * The goal is reached once each of the four home cells, rows 4-7, holds a king.
	 */
	boolean isGoal() {
		int count = 0;
		for (int i = HOME + 4; i < HOME + 8; i++) {
			if (UCard.getValue(cards[HOME][i]) == UCard.KING) count++;
		}
		if (count > 0) Log.d(TAG, "isGoal " + count);
		return count == 4;
	}
	
	/**
	 * i from 0 to 3 maps to the home cells in rows 4-7, while getCardStoreAt reads the free cells
	 * in rows 0-3 directly.
	 */
	public byte getCardHomeAt(int i) {
		return cards[HOME][i+4];
	}
	
	public byte getCardStoreAt(int i) {
		return cards[HOME][i];
	}
	
	/**
	 * Builds one column rule per column that may take the card, one store rule and four home rules for the card at c.
	 */
	public Collection<Rule> getRules(XYLocation c) {
		ArrayList<Rule> rules = new ArrayList<Rule>();
		byte card;
		int value;
		
		// A card in a home cell gets no rules, because none of the blocks below run for it.
		int region = getRegion(c);
		
		if (region != HOME) {
			
			// every column that can take a card yields a column rule
			for (int i = 1; i < MAXCOL; i++) {
				// Scans for the first empty row j, which is where a moved card would land; a full
				// column gives no rule.
				for (int j = 0; j < MAXPOS; j++) {
					
					XYLocation toloc = new XYLocation(i, j);
					card = getCardAt(toloc);
					
					if (card != UCard.EMPTY) continue;
					// An empty row 0 means the column is empty, so it gets an unconstrained rule.
					if (j == 0 && card == UCard.EMPTY) {
						rules.add(new RuleColumn(toloc));
						break;
					}
					
					// Otherwise the card in row j-1 is the column's bottom card. Decrementing j
					// does no harm because every path below breaks.
					card = getCardAt(new XYLocation(i, --j));
					value = UCard.getValue(card);
					
					// A deuce would need an ace below it and an ace needs nothing lower, so
					// neither gets a rule.
					if (value != 0 && value != 1) {
						int color = UCard.getColor(card);
						// color ^ 1 swaps RED 1 and BLACK 0, so the rule asks for the opposite
						// colour.
						rules.add(new RuleColumn(toloc, card, value - 1, color ^ 1));
						break;
					}
					
					break;
				}
			}
			
		}
		
		// Only tableau cards may go to a free cell, and only the first empty one is offered.
		if (region == COLUMN) {
			for (int i = 0; i < 4; i++) {
				XYLocation toloc = new XYLocation(0, i);
				card = getCardAt(toloc);
				if (card == UCard.EMPTY) {
					rules.add(new RuleStore(toloc));
					break;
				}
			}
		}
		
		if (region != HOME) {
			for (int i = HOME + 4; i < HOME + 8; i++) {
				XYLocation toloc = new XYLocation(0, i);
				card = getCardAt(toloc);
				// An empty home cell gives getValue -1, so the required value is 0, an ace; a cell
				// holding 3h (value 2) asks for 4h.
				value = UCard.getValue(card) + 1;
				// i - 4 fixes each cell's suit: rows 4-7 take clubs, diamonds, hearts and spades.
				rules.add(new RuleHome(toloc, card, value, i - 4));
			}
		}
		
		return rules;
		
	}
	
	/**
	 * Any x above 0 is the tableau; in x 0, rows 0-3 are free cells and the rest are home.
	 */
	int getRegion(XYLocation loc) {
		if (loc.getXCoOrdinate() > 0) return COLUMN;
		else if (loc.getYCoOrdinate() < 4) return STORE;
		return HOME;
	}
}

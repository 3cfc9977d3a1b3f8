/*
 * Encodes a playing card as one int, value times four plus suit, so the suit is the remainder and
 * the value the quotient; -1 marks an empty slot. Helpers turn codes into short names such as
 * "10h" and back, test colour and suit, and map values to the ranking weights of several games. gs
 * packs parsed codes into bytes, which works because every code g can return lies between -1 and
 * 51.
 */
package ru.belnotra.atlas.android.aima.environment;

import java.util.Iterator;
import java.util.List;

import ru.belnotra.atlas.android.util.Utilites;

public class UCard {
	public static final int DECK_SIZE_52 = 52;
	public static final int DECK_SIZE_24 = 24;
	public static final int DECK_SIZE_32 = 32;
	
	public static final byte EMPTY = -1;
	public static final int FIRST_CARD = 0;
	
	public static final int RED = 1;
	public static final int BLACK = 0;
	
	public static final int CLUB = 0;
	public static final int DIAMOND = 1;
	public static final int HEART = 2;
	public static final int SPADE = 3;
	
	/**
	 * Value 0 and suit 1 give code 1.
	 */
	public static final int ACE_DIAMOND = UCard.getCard(0, 1);
	
	public static final int ACE = 0;
	public static final int DEUCE = 1;
	public static final int THREE = 2;
	public static final int FOUR = 3;
	public static final int FIVE = 4;
	public static final int SIX = 5;
	public static final int SEVEN = 6;
	public static final int EIGHT = 7;
	public static final int NINE = 8;
	public static final int TEN = 9;
	public static final int JACK = 10;
	public static final int QUEEN = 11;
	public static final int KING = 12;
	
	public static final int LAST_CARD = 51;
	
	public static final int[] SUIT_CDHS = new int[] {0, 1, 2, 3};
	
	public static final int[] DECK_6TJQKA = new int[] {0, 5, 9, 10, 11, 12};
	public static final int[] DECK_7TJQKA = new int[] {0, 6, 9, 10, 11, 12};
	public static final int[] DECK_689TJQKA = new int[] {0, 5, 7, 8, 9, 10, 11, 12};
	public static final int[] DECK_789TJQKA = new int[] {0, 6, 7, 8, 9, 10, 11, 12};
	
	public static final int[] VALUE_ATKQJ9 = new int[] {0, 9, 12, 11, 10, 8};
	
	/**
	 * Value 10 and suit 0 give code 40.
	 */
	public static final int JACK_CLUB = UCard.getCard(10, 0);
	
	
	static final String[] suitName = {"c", "d", "h", "s"};
	static final String[] valueName = {"A","2","3","4","5","6","7","8","9","10","J","Q","K"};
	static final String emptyName = "ee";
	
	
	
	public static String getCardName(int card) {
		if (card == EMPTY) return emptyName;
		// Codes of 52 and above are named "bl", which also keeps the lookups below inside the name
		// tables.
		if (card >= DECK_SIZE_52) return "bl";
		
		int suit = UCard.getSuit(card);
		int value = UCard.getValue(card);
		
		return valueName[value] + suitName[suit];
	}
	
	
	public static String getCardName(List<Integer> cards) {
		StringBuilder result = new StringBuilder("[");
		if (cards != null) {
			Iterator<Integer> i = cards.iterator();
			while (i.hasNext()) {
				// Each element is passed through Pack.getCard before it is named.
				result.append(getCardName(Pack.getCard(i.next())));
				if (i.hasNext())
					result.append(",");
			}
		} else
			result.append("null");
		result.append("]");
		return result.toString();
	}
	
	
	public static int getColor(int card) {
		// Diamonds (1) and hearts (2) are red; clubs, spades and any other suit value give BLACK.
		return (getSuit(card) == DIAMOND || getSuit(card) == HEART) ? RED : BLACK;
	}
	
	
	public static boolean compareColor(int card, int card2) {
		return (getColor(card) == getColor(card2));
	}
	
	
	public static boolean compareSuit(int card, int card2) {
		return (getSuit(card) == getSuit(card2));
	}
	
	
	/**
	 * Example: code 38 gives suit 38 % 4 = 2, hearts, and value 38 / 4 = 9, a ten. For EMPTY,
	 * Java's remainder gives -1.
	 */
	public static int getSuit(int card) {
		return card % 4;
	}
	
	
	public static int getValue(int card) {
		if (card == EMPTY) return -1;
		return card / 4;
	}
	
	
	/**
	 * Moves the ace from 0 to 13 so it ranks above the king; other values are unchanged.
	 */
	public static int getValueQKA(int card) {
		return convertAceValue(getValue(card));
	}
	
	
	public static int getSolitaireWeight(int card) {
		if (card == EMPTY) return -1;
		int value = getValue(card);
		// Ranks the ace low: ace gives 1 and king 13.
		return ++value;
	}
	
	
	public static int getDurakWeight(int card) {
		if (card == EMPTY) return -1;
		int value = getValue(card);
		// The ace ranks highest, at 14, one above the king's 13.
		if (value == 0) return 14;
		return ++value;
	}
	
	public static int getNineWeight(int card) {
		if (card == EMPTY) return -1;
		int value = getValue(card);
		// Ace and six give 32, seven and king 16, eight and queen 8, jack 4, ten 2 and nine 1;
		// deuce through five give -1.
		switch (value) {
		case 0:
			return 32;
		case 5:
			return 32;
		case 6:
			return 16;
		case 7:
			return 8;
		case 8:
			return 1;
		case 9:
			return 2;
		case 10:
			return 4;
		case 11:
			return 8;
		case 12:
			return 16;
		default:
			return -1;
		}
	}
	
	
	private static int convertAceValue(int value) {
		return (value == 0) ? 13 : value;
	}
	
	
	public static int getCard(int value, int suit) {
		// If either part failed to parse, the result is EMPTY rather than a mixed code.
		if (value == -1 || suit == -1) return -1;
		return value * 4 + suit;
	}
	
	
	/**
	 * Parses by substring search, so the first value name and the first suit name found in table
	 * order win. Example: "10h" contains none of A or 2 to 9, so it matches "10" (value 9) and "h"
	 * (suit 2), giving 38. A name missing either part gives -1.
	 */
	public static int g(String s0) {
		if (Utilites.isEmptyOrNull(s0) || s0.equalsIgnoreCase(emptyName)) return EMPTY;
		int suit, value;
		
		value = -1;
		for (int i = 0; i < valueName.length; ++i) {
			if (s0.contains(valueName[i])) {
				value = i;
				break;
			}
		}
		
		suit = -1;
		for (int i = 0; i < suitName.length; ++i) {
			if (s0.contains(suitName[i])) {
				suit = i;
				break;
			}
		}
		
		return getCard(value, suit);
	}
	
	
	public static byte[] gs(String s) {
		String[] cardNames = Utilites.split(s, ",");
		byte[] result = new byte[cardNames.length];
		for (int i = 0; i < cardNames.length; ++i) {
			int code = UCard.g(cardNames[i]);
			// The cast keeps every code intact, since -1 to 51 fits in a byte.
			result[i] = (byte) code;
		}
		return result;
	}
}

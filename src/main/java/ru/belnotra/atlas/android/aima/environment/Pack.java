/*
 * Packs a card and its state into one int: the low 8 bits hold the card, the next 4 bits the deck,
 * bits 12, 13, 14, 17 and 20 are flags, and bits 24 to 27 carry a linked player. The getters mask
 * these fields out, and the setters return a new int rather than changing their argument. A pack
 * of -1 means no card and passes through getCard and getCardNDeck unchanged.
 */
package ru.belnotra.atlas.android.aima.environment;

import java.util.Collection;

public class Pack
{
    public static final int MAX_CARD_COUNT = 52;

    public static final int MASK_CARD        = 255;                 // = 00000000000000000000000011111111

    public static final int FLAG_VIS         = 4096;                // видна или не видна карта
    public static final int FLAG_FACE        = 8192;                // карта выложена рубашкой или рожей
    public static final int FLAG_SEL         = 16384;               // выбрана или не выбрана карта
    public static final int FLAG_NOTICED     = 131072;              // показано, что карта видна другому игроку
    public static final int FLAG_HORIZONTAL  = 1048576;             // карта лежит горизонтально

    public static final int MASK_CARD_N_DECK = 4095;                // 111111111111
    public static final int MASK_LINKED_PLAYER = 251658240;           // = 00001111000000000000000000000000

    /**
     * -1 is not blank, because getCard returns it as is.
     */
    public static boolean isBlank(int pack)
    {
        int card = getCard(pack);
        return card >= 52;
    }

    /**
     * A null collection gives "[]"; each element is shown by toString(int) and joined with ", ".
     */
    public static String toString(Collection<Integer> cards)
    {
        String result = "[";
        if (cards != null)
        {
            boolean comma = false;
            for (int c : cards)
            {
                if (comma)
                    result += ", ";
                result += toString(c);
                comma = true;
            }
        }
        return result += "]";
    }

    public static String toString(int pack)
    {
        return "f:" + flagToString(pack, FLAG_FACE) + " c:" + UCard.getCardName(getCard(pack));
    }

    static String flagToString(int pack, int flag)
    {
        return isFlag(pack, flag) ? "1" : "0";
    }

    public static int getCard(int pack)
    {
        if (pack == -1)
            return pack;
        return pack & MASK_CARD;
    }

    public static int getCardNDeck(int pack)
    {
        if (pack == -1)
            return pack;
        return pack & MASK_CARD_N_DECK;
    }

    public static int getLinkedPlayer(int pack)
    {
        return (pack & MASK_LINKED_PLAYER) >>> 24;
    }

    /**
     * Example: deck 2 and card 5 give (2 << 8) | 5 = 517; getCard(517) is 5 and getCardNDeck(517)
     * is 517. Deck numbers above 15 reach bit 12, which is FLAG_VIS.
     */
    public static int getPack(int deckName, int card)
    {
        return (deckName << 8) | card;
    }

    public static boolean isFlag(int pack, int flag)
    {
        return (pack & flag) > 0;
    }

    public static int setAttr(int pack, int flag, boolean val)
    {
        return val ? pack | flag : pack & ~flag;
    }

    /**
     * Clears bits 24 to 27, then writes the low 4 bits of playerI there. Example: player 1 on 517
     * gives 517 + 16777216 = 16777733, and getLinkedPlayer returns 1.
     */
    public static int setLinkedPlayer(int pack, int playerI)
    {
        int p = pack & 0b11110000111111111111111111111111;
        return p | ((playerI << 24) & MASK_LINKED_PLAYER);
    }
}

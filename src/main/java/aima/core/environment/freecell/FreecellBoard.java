/*
 * Models a Freecell position as a 9×21 byte grid and works out the legal card moves from it for a
 * search. Column 0 holds four free (store) cells at positions 0–3 and four home piles, one per
 * suit, at positions 4–7. Columns 1–8 are tableau piles filled from position 0 down, so a pile's
 * movable card is the one with the highest index. A card byte is rank*4+suit. getActions asks
 * getRules for every cell that might take the card at a location, keeps those whose Rule.compare
 * accepts it and wraps each as a CardAction for moveCard to apply. isGoal reads the static
 * goalValue that shuffle sets.
 */
package aima.core.environment.freecell;

import aima.core.agent.Action;
import aima.core.util.datastructure.XYLocation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FreecellBoard
{
  private final static String TAG = "FreecellBoard";
  static final String emptyName = "ee";
  /**
   * Static, so every board shares one value; shuffle sets it to 12, the king's rank, and until
   * then it is 0, the ace's rank.
   */
  static int goalValue;
  static final String[] suitNames = new String[] { "c", "d", "h", "s" };
  static final String[] valueNames = new String[] { "A", "2", "3", "4", "5",
      "6", "7", "8", "9", "10", "J", "Q", "K" };
  /**
   * Marks an empty cell; card codes lie in 0–51, so it never matches a card.
   */
  static final byte empty = -1;
  static final int BLACK = 0, RED = 1;
  /**
   * Suit codes index suitNames and equal card % 4.
   */
  static final int CLUB = 0, DIAMOND = 1, HEART = 2, SPADE = 3;
  static final int ACE = 0, DEUCE = 1, KING = 12, MAXCOL = 9,
      MAXPOS = 21, MAXCARDS = 52;
  /**
   * Region codes from getRegion; getRules also uses STORE as the first tableau column index.
   */
  final static int HOME = 0, STORE = 1, COLUMN = 2;
  /**
   * Indexed [column][position]; column 0 is store 0–3 plus home 4–7, and columns 1–8 are the
   * tableau.
   */
  byte[][] cards = new byte[MAXCOL][MAXPOS];
  Logger logger = Logger.getLogger(TAG);

  public FreecellBoard()
  {
    clear();
  }

  /**
   * Copies each of the nine rows, so a later move on either board leaves the other unchanged.
   */
  public FreecellBoard(FreecellBoard cloneboard)
  {
    for (int i = 0; i < MAXCOL; i++)
    {
      System.arraycopy(cloneboard.cards[i], 0, cards[i], 0, MAXPOS);
    }
  }

  /**
   * Ends with the setupCards2 layout on the board, because clear() empties the dealt grid before
   * that layout is placed; goalValue becomes 12 and the board is printed.
   */
  public void shuffle()
  {
    int MaxCount = 52;
    byte cards[] = new byte[MaxCount];

    for (int i = 0; i < MaxCount; i++)
    {
      cards[i] = (byte)i;
    }

    int seed = 1;

    logger.log(Level.ALL, "Seed=" + seed);

    Random rand = new Random(seed);

    int pos = MaxCount;
    for (int i = 0; i < MaxCount; i++)
    {
      int r = (rand.nextInt(Integer.MAX_VALUE)) % pos;
      this.cards[1 + (i % 8)][i / 8] = cards[r];
      pos -= 1;
      cards[r] = cards[pos];
    }
    clear();
    goalValue = setupCards2();
    printBoard();
  }

  /**
   * @param col
   *          column,
   * @param pos
   *          position: coordinates of the card
   * @param card
   *          name of the card
   */
  void placeCard(int col, int pos, String card)
  {
    // getCard maps an unknown rank or suit to 0, so a mistyped name places an ace or a club.
    cards[col][pos] = (byte)getCard(card);
  }

  /**
   * Places all 52 cards with no randomness: columns 1–4 get seven cards and columns 5–8 get six.
   * It returns getValue(51) = 12, the rank isGoal waits for.
   */
  public int setupCards()
  {
    placeCard(1, 0, "Kc");
    placeCard(2, 0, "Kd");
    placeCard(3, 0, "Kh");
    placeCard(4, 0, "Ks");
    placeCard(5, 0, "Qc");
    placeCard(6, 0, "Qd");
    placeCard(7, 0, "Qh");
    placeCard(8, 0, "Qs");

    placeCard(1, 1, "Jc");
    placeCard(2, 1, "Jd");
    placeCard(3, 1, "Jh");
    placeCard(4, 1, "Js");
    placeCard(5, 1, "10c");
    placeCard(6, 1, "10d");
    placeCard(7, 1, "10h");
    placeCard(8, 1, "10s");

    placeCard(1, 2, "9c");
    placeCard(2, 2, "9d");
    placeCard(3, 2, "9h");
    placeCard(4, 2, "9s");
    placeCard(5, 2, "8c");
    placeCard(6, 2, "8d");
    placeCard(7, 2, "8h");
    placeCard(8, 2, "8s");

    placeCard(1, 3, "7c");
    placeCard(2, 3, "7d");
    placeCard(3, 3, "7h");
    placeCard(4, 3, "7s");
    placeCard(5, 3, "6c");
    placeCard(6, 3, "6d");
    placeCard(7, 3, "6h");
    placeCard(8, 3, "6s");

    placeCard(1, 4, "5c");
    placeCard(2, 4, "5d");
    placeCard(3, 4, "5h");
    placeCard(4, 4, "5s");
    placeCard(5, 4, "4c");
    placeCard(6, 4, "4d");
    placeCard(7, 4, "4h");
    placeCard(8, 4, "4s");

    placeCard(1, 5, "3c");
    placeCard(2, 5, "3d");
    placeCard(3, 5, "3h");
    placeCard(4, 5, "3s");
    placeCard(5, 5, "Ac");
    placeCard(6, 5, "Ad");
    placeCard(7, 5, "Ah");
    placeCard(8, 5, "As");

    placeCard(1, 6, "2c");
    placeCard(2, 6, "2d");
    placeCard(3, 6, "2h");
    placeCard(4, 6, "2s");

    return getValue((byte)getCard("Ks"));
  }

  /**
   * Same deal as setupCards except row 5, where the aces sit in columns 1–4 and the threes in
   * columns 5–8; shuffle uses this layout.
   */
  public int setupCards2()
  {
    placeCard(1, 0, "Kc");
    placeCard(2, 0, "Kd");
    placeCard(3, 0, "Kh");
    placeCard(4, 0, "Ks");
    placeCard(5, 0, "Qc");
    placeCard(6, 0, "Qd");
    placeCard(7, 0, "Qh");
    placeCard(8, 0, "Qs");

    placeCard(1, 1, "Jc");
    placeCard(2, 1, "Jd");
    placeCard(3, 1, "Jh");
    placeCard(4, 1, "Js");
    placeCard(5, 1, "10c");
    placeCard(6, 1, "10d");
    placeCard(7, 1, "10h");
    placeCard(8, 1, "10s");

    placeCard(1, 2, "9c");
    placeCard(2, 2, "9d");
    placeCard(3, 2, "9h");
    placeCard(4, 2, "9s");
    placeCard(5, 2, "8c");
    placeCard(6, 2, "8d");
    placeCard(7, 2, "8h");
    placeCard(8, 2, "8s");

    placeCard(1, 3, "7c");
    placeCard(2, 3, "7d");
    placeCard(3, 3, "7h");
    placeCard(4, 3, "7s");
    placeCard(5, 3, "6c");
    placeCard(6, 3, "6d");
    placeCard(7, 3, "6h");
    placeCard(8, 3, "6s");

    placeCard(1, 4, "5c");
    placeCard(2, 4, "5d");
    placeCard(3, 4, "5h");
    placeCard(4, 4, "5s");
    placeCard(5, 4, "4c");
    placeCard(6, 4, "4d");
    placeCard(7, 4, "4h");
    placeCard(8, 4, "4s");

    placeCard(1, 5, "Ac");
    placeCard(2, 5, "Ad");
    placeCard(3, 5, "Ah");
    placeCard(4, 5, "As");
    placeCard(5, 5, "3c");
    placeCard(6, 5, "3d");
    placeCard(7, 5, "3h");
    placeCard(8, 5, "3s");

    placeCard(1, 6, "2c");
    placeCard(2, 6, "2d");
    placeCard(3, 6, "2h");
    placeCard(4, 6, "2s");

    return getValue((byte)getCard("Ks"));
  }

  /**
   * Prints the tableau one line per position across columns 1–8, then the eight column-0 cells,
   * store 0–3 followed by home 4–7.
   */
  public void printBoard()
  {
    System.out.println("---- Cells ----");
    for (int i = 0; i < MAXPOS; i++)
    {
      System.out.println("(pos=" + i + ")  "
          + getCardName(this.cards[HOME + 1][i]) + " "
          + getCardName(this.cards[HOME + 2][i]) + " "
          + getCardName(this.cards[HOME + 3][i]) + " "
          + getCardName(this.cards[HOME + 4][i]) + " "
          + getCardName(this.cards[HOME + 5][i]) + " "
          + getCardName(this.cards[HOME + 6][i]) + " "
          + getCardName(this.cards[HOME + 7][i]) + " "
          + getCardName(this.cards[HOME + 8][i]));
    }
    System.out.println("---- store + home ----");
    System.out.println(getCardName(this.cards[0][0]) + " "
        + getCardName(this.cards[0][1]) + " " + getCardName(this.cards[0][2])
        + " " + getCardName(this.cards[0][3]) + " "
        + getCardName(this.cards[0][4]) + " " + getCardName(this.cards[0][5])
        + " " + getCardName(this.cards[0][6]) + " "
        + getCardName(this.cards[0][7]));
  }

  /**
   * Example: 51 gives value 12 and suit 3, so "Ks"; 0 gives "Ac".
   */
  public static String getCardName(byte card)
  {
    if (card == -1)
    {
      return emptyName;
    }

    int s = getSuit(card);
    int v = getValue(card);

    return valueNames[v] + suitNames[s];
  }

  public void clear()
  {
    for (int i = 0; i < MAXCOL; i++)
    {
      for (int j = 0; j < MAXPOS; j++)
      {
        cards[i][j] = empty;
      }
    }
  }

  /**
   * An empty loc yields no actions, since each rule rejects -1 through its card match or its suit
   * or rank test.
   */
  public Collection<Action> getActions(XYLocation loc)
  {
    ArrayList<Action> list = new ArrayList<Action>();
    byte card = getCardAt(loc);

    for (Rule Rule : getRules(loc))
    {
      if (Rule.compare(card))
      {
        list.add(new CardAction(CardAction.MOVE_CARD, loc, Rule.loc));
      }
    }

    return list;
  }

  /**
   * Only the top card of a pile may move. A store card (column 0, positions 0–3) always can and a
   * home card (positions 4–7) never can. A tableau card can only when the cell below it is empty
   * or it sits at the last position, 20.
   */
  public boolean hasMoveCard(XYLocation loc)
  {
    if (getCardAt(loc) == empty)
    {
      return false;
    }

    int x = loc.getXCoOrdinate();
    int y = loc.getYCoOrdinate();

    if (x == HOME)
    {
      return y < 4 ? true : false;
    }

    return (y + 1) >= MAXPOS
        ? true
        : getCardAt(new XYLocation(x, y + 1)) == empty;
  }

  /**
   * Removes before adding, so moving a card onto its own cell leaves it there. No legality check
   * is made here; destinations are meant to come from getActions.
   */
  public void moveCard(XYLocation loc, XYLocation newLoc)
  {
    byte card = getCardAt(loc);

    removeCardAt(loc);
    addCardAt(newLoc, card);
  }

  public byte getCardAt(XYLocation loc)
  {
    return cards[loc.getXCoOrdinate()][loc.getYCoOrdinate()];
  }

  public void addCardAt(XYLocation loc, byte card)
  {
    cards[loc.getXCoOrdinate()][loc.getYCoOrdinate()] = card;
  }

  public void removeCardAt(XYLocation loc)
  {
    cards[loc.getXCoOrdinate()][loc.getYCoOrdinate()] = empty;
  }
 
  private boolean cardExistsAt(int col, int pos)
  {
    return cards[col][pos] != empty;
  }
 
  public boolean cardExistsAt(XYLocation loc)
  {
    return cardExistsAt(loc.getXCoOrdinate(), loc.getYCoOrdinate());
  }

  /**
   * Scans column by column, so occupied locations come out in column-major order.
   */
  public List<XYLocation> getCardPositions()
  {
    List<XYLocation> cardPositions = new ArrayList<XYLocation>();
    for (int col = 0; col < MAXCOL; col++)
    {
      for (int pos = 0; pos < MAXPOS; pos++)
      {
        if (cardExistsAt(col, pos))
        {
          cardPositions.add(new XYLocation(col, pos));
        }
      }
    }
    return cardPositions;
  }

  /**
   * Depends only on which cells are occupied and never on the cards in them, so boards that equals
   * treats as equal hash alike.
   */
  @Override
  public int hashCode()
  {
    final int PRIME = 37;
    int result = 17;
    for (XYLocation loc : getCardPositions())
    {
      result = loc.hashCode() * PRIME;
    }
    return result;
  }

  /**
   * Compares all 9×21 cells; a subclass instance never equals a plain board because the classes
   * must match exactly.
   */
  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (!(o != null && getClass() == o.getClass()))
    {
      return false;
    }
    final FreecellBoard other = (FreecellBoard)o;
    for (int col = 0; col < MAXCOL; col++)
    {
      for (int pos = 0; pos < MAXPOS; pos++)
      {
        if (cards[col][pos] != other.cards[col][pos])
        {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * One candidate destination. loc is the target cell, card is the card the target builds on
   * (empty if none) and value is the rank it requires, or -1 if no rank is required.
   */
  abstract class Rule
  {
    XYLocation loc;
    byte card;
    int value;

    Rule(XYLocation nloc, byte ncard, int nvalue)
    {
      loc = nloc;
      card = ncard;
      value = nvalue;
    }

    Rule(XYLocation nloc)
    {
      this(nloc, empty, -1);
    }

    /**
     * Each subclass first rejects ncard equal to card, so an empty source never matches a rule
     * built over an empty cell.
     */
    abstract boolean compare(byte ncard);
  }
 
  class RuleStore extends Rule
  {
    RuleStore(XYLocation nloc)
    {
      super(nloc);
    }

    /**
     * The store rule's card is always empty, so this accepts any real card except an ace.
     */
    boolean compare(byte ncard)
    {
      if (card == ncard)
      {
        return false;
      }
      if (getValue(ncard) == ACE)
      {
        return false;
      }
      return true;
    }
  }
 
  class RuleHome extends Rule
  {
    int suit;

    RuleHome(XYLocation nloc, byte ncard, int nvalue, int nsuit)
    {
      super(nloc, ncard, nvalue);
      suit = nsuit;
    }

    /**
     * Needs the rule's suit and the next rank. A diamonds home (suit 1) holding 2d (byte 5, rank
     * 1) has value 2, so only 3d (byte 9) passes. An empty home has value 0 and takes only that
     * suit's ace.
     */
    boolean compare(byte ncard)
    {
      if (card == ncard)
      {
        return false;
      }
      if (suit != getSuit(ncard) || value != getValue(ncard))
      {
        return false;
      }
      return true;
    }
  }

  class RuleColumn extends Rule
  {
    int color;

    RuleColumn(XYLocation nloc)
    {
      super(nloc);
    }

    RuleColumn(XYLocation nloc, byte ncard, int nvalue, int ncolor)
    {
      super(nloc, ncard, nvalue);
      color = ncolor;
    }

    /**
     * An empty-column rule (value -1) accepts any non-ace; otherwise the card must have the rule's
     * colour and rank.
     */
    boolean compare(byte ncard)
    {
      if (card == ncard)
      {
        return false;
      }
      if (value == -1 && getValue(ncard) != ACE)
      {
        return true;
      }
      if (color != getColor(ncard) || value != getValue(ncard))
      {
        return false;
      }
      return true;
    }
  }

  /**
   * Destinations depend on the source region. A tableau or store card may go to the first free
   * cell of each tableau column and to each home pile, and only a tableau card may also go to the
   * store. A card in a home pile gets no rules.
   */
  public Collection<Rule> getRules(XYLocation loc)
  {

    ArrayList<Rule> list = new ArrayList<Rule>();

    int region = getRegion(loc);

    if (region != HOME)
    {
      // every column that can take a card yields a rule
      for (int i = STORE; i < MAXCOL; i++)
      {
        int k = 0;
        // Only the first empty cell of each column counts, and a full column of 21 cards adds
        // nothing.
        for (; k < MAXPOS; k++)
        {
          XYLocation nloc = new XYLocation(i, k);
          byte value = getCardAt(nloc);

          if (value == empty)
          {
            // Taken when the empty cell has a card above it (k > 0); otherwise the column is
            // empty.
            if (k != 0 || value != empty)
            {
              XYLocation pnloc = new XYLocation(i, k - 1);
              byte pvalue = getCardAt(pnloc);
              int pn = getValue(pvalue);
              // No rule is made over an ace or a deuce, so an ace never lands on a tableau card.
              if (pn == ACE || pn == DEUCE)
              {
                break;
              }
              int pc = getColor(pvalue);

              // ~ then & 1 flips 0 and 1. With top card 7h (byte 26, rank 6, RED 1), ~1 = -2 and
              // -2 & 1 = 0, BLACK, so the rule wants rank 5 in black: 6c or 6s.
              pc = ~pc;
              pc = 1 & pc;
              list.add(new RuleColumn(nloc, pvalue, pn - 1, pc));
              break;
            }

            list.add(new RuleColumn(nloc));
            break;
          }
        }
      }
    }

    if (region == COLUMN)
    {
      for (int i = 0; i < 4; i++)
      {
        XYLocation nloc = new XYLocation(0, i);

        // Stops at the first free store cell, so a tableau card gets at most one store move.
        if (getCardAt(nloc) == empty)
        {
          list.add(new RuleStore(nloc));
          break;
        }
      }
    }

    if (region != HOME)
    {
      // Home cells 4–7 map to suits 0–3 through k. An empty home gives getValue(-1) + 1 = 0, so
      // only that suit's ace qualifies.
      for (int k, i = 4; i < 8; i++)
      {
        k = i - 4;
        XYLocation nloc = new XYLocation(0, i);

        byte lc = getCardAt(nloc);
        int n = getValue(lc);
        n += 1;

        list.add(new RuleHome(nloc, lc, n, k));
      }

    }

    return list;
  }

  /**
   * Any x > 0 is a tableau column; in column 0, positions 0–3 are the store and the rest are home.
   */
  int getRegion(XYLocation loc)
  {
    int x = loc.getXCoOrdinate();
    int y = loc.getYCoOrdinate();

    if (x > 0)
    {
      return COLUMN;
    }
    if (y < 4)
    {
      return STORE;
    }
    return HOME;
  }

  /**
   * Diamonds and hearts are RED; anything else, including the -1 suit of an empty cell, is BLACK.
   */
  public static int getColor(byte card)
  {
    int s = getSuit(card);

    if (s == DIAMOND || s == HEART)
    {
      return RED;
    }

    return BLACK;
  }

  /**
   * Java's % keeps the sign, so the empty marker -1 gives suit -1, which matches no real suit.
   */
  public static int getSuit(byte card)
  {
    return card % 4;
  }

  /**
   * Example: 38 / 4 = 9, the rank "10".
   */
  public static int getValue(byte card)
  {
    if (card == empty)
    {
      return -1;
    }
    return card / 4;
  }

  /**
   * The last character is the suit and the rest the rank, both matched ignoring case: "10h" gives
   * v 9, s 2, code 38. An empty string makes substring throw.
   */
  public static int getCard(String name)
  {
    int v, s;
    String cc = name.substring(0, name.length() - 1);
    String ss = name.substring(name.length() - 1, name.length());

    for (v = 0; v < valueNames.length; v++)
    {
      if (valueNames[v].equalsIgnoreCase(cc))
      {
        break;
      }
    }
    if (v >= valueNames.length)
    {
      v = 0;
    }

    for (s = 0; s < suitNames.length; s++)
    {
      if (suitNames[s].equalsIgnoreCase(ss))
      {
        break;
      }
    }
    if (s >= suitNames.length)
    {
      s = 0;
    }

    return getCard(v, s);
  }

  /**
   * Goal when all four home cells hold a card of rank goalValue; with goalValue at 12 that means a
   * king in every home cell.
   */
  boolean isGoal()
  {
    int value = this.goalValue;
    int suits = 0;
    for (int i = 0; i < 4; i++)
    {
      if (getValue(cards[HOME][i + 4]) == value)
      {
        suits++;
      }
    }
    if (suits > 0)
    {
      logger.log(Level.ALL, "isGoal " + suits);
    }
    if (suits == 4)
    {
      return true;
    }
    return false;
  }

  /**
   * i is 0–3, the same suit index the home rules use.
   */
  public byte getCardHomeAt(int i)
  {
    return cards[0][i + 4];
  }

  public byte getCardStoreAt(int i)
  {
    return cards[0][i];
  }

  /**
   * Inverse of getValue and getSuit: 12 * 4 + 3 = 51 for "Ks".
   */
  public static int getCard(int value, int suit)
  {
    return value * 4 + suit;
  }

  public boolean canMoveCard(XYLocation fromXY, XYLocation toXY)
  {
    return true;
  }
}

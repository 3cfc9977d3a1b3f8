/*
 * Abstract search state for trick play in "Thousand", for three players numbered relative to the
 * player who moves first. All cards live in one byte board read through subclass views: visible
 * hands, a shared pool of unseen opponent cards, and per-player trick columns. getMoveActions
 * lists the legal plays, move applies one (marriage declarations, trick winner, points, turn
 * order), and getUtility reads the accumulated points. Contract rules sit in static fields, so
 * every constructor call rewrites them for all live states.
 */
package ru.belnotra.atlas.android.game.thousand.environment;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import ru.belnotra.atlas.android.aima.environment.BoardList;
import ru.belnotra.atlas.android.aima.environment.MoveAction;
import ru.belnotra.atlas.android.aima.environment.NumericList;
import ru.belnotra.atlas.android.aima.environment.UCard;
import ru.belnotra.atlas.android.game.thousand.search.ContractExplain;

/**
 * Состояние розыгрыша "Тысячи" для поиска: три игрока относительно ходящего (0), свои карты
 * видны, карты соперников лежат в общем пуле (PLAYER_X). Козырь меняется по ходу (марьяжи),
 * поэтому он хранится в каждом состоянии.
 */
public abstract class State implements Cloneable {
    /**
     * Log tag for this class.
     */
    private static final String TAG = "State";

    /**
     * Marks a board slot whose card has been played.
     */
    static final byte EMPTY = -1;

    public static final int PLAYER_0 = 0;
    public static final int PLAYER_1 = 1;
    public static final int PLAYER_2 = 2;
    /**
     * Column of the shared unseen pool; getCardsList resolves it to the invisible view.
     */
    public static final int PLAYER_X = LeadBoardListFactory.PLAYER_X;

    public static final int PLAYER_SIZE = 3;

    /**
     * Static fields: the most recently constructed state sets the rules for all states, and clones
     * keep them because clone does not run the constructor.
     */
    protected static Contract sContract;
    protected static boolean sTrumps1;
    protected static boolean sTrumps3;
    protected static boolean sFreeTrump;

    /**
     * Relative index; move advances it around the three seats.
     */
    protected int mPlayerToMove;
    protected int mRowMove;
    protected int mPlayerBeginDrawing;
    protected int mNumCardDrawing;
    protected int mSuitTrump;
    protected int mPlayerSetTrump;

    /**
     * Points earned during the search per relative player: trick card weights plus marriage
     * bonuses.
     */
    protected short[] mPoints;

    /**
     * Kept by reference in the constructor; only clone makes a private copy.
     */
    protected byte[] mBoard;

    public boolean terminal;

    /**
     * Правила договора читаются один раз и хранятся статически для всех состояний поиска.
     */
    public State(Contract contract, byte[] board, int playerBeginDrawing, int numCardDrawing,
                 int rowMove, int suitTrump, int playerSetTrump) {
        sContract = contract;
        sTrumps1 = contract.hasTrumps1();
        sTrumps3 = contract.hasTrumps3();
        sFreeTrump = contract.forbiddenTrumps4();

        mBoard = board;
        // Seats are relative to the mover, so the search always starts with player 0 to move.
        mPlayerToMove = PLAYER_0;
        mPlayerBeginDrawing = playerBeginDrawing;
        mNumCardDrawing = numCardDrawing;
        mRowMove = rowMove;
        mSuitTrump = suitTrump;
        mPlayerSetTrump = playerSetTrump;

        mPoints = new short[PLAYER_SIZE];
        // A state that starts past the last trick is already terminal; in LeadState, rowMove 8 is
        // terminal.
        terminal = rowMove > getEndRound();
    }

    public int getPlayerToMove() {
        return mPlayerToMove;
    }

    /**
     * Raw points of that relative player; no difference with the other players is computed.
     */
    public int getUtility(int player) {
        return mPoints[player];
    }

    /**
     * Returns an empty list for a terminal state.
     */
    public List<MoveAction> getMoveActions() {
        List<MoveAction> list = new ArrayList<>();
        if (terminal) {
            return list;
        }

        BoardList visibleList = getVisibleList(mPlayerToMove);
        for (int i = 0; i < visibleList.size(); i++) {
            int card = visibleList.get(i);
            if (card != EMPTY && checkMove(card)) {
                // From the mover's own hand slot i into the mover's trick column at the current
                // row.
                list.add(new MoveAction(mPlayerToMove, i, mPlayerToMove, mRowMove));
            }
        }
        // Only an opponent still missing known cards may draw from the pool; player 0 never does.
        if (hasInvisibleList(getVisibleList(mPlayerToMove))) {
            BoardList invisibleList = getInvisibleList(mPlayerToMove);
            for (int i = 0; i < invisibleList.size(); i++) {
                int card = invisibleList.get(i);
                if (card != EMPTY && checkMove(card)) {
                    // Same destination as a hand play, but taken from pool slot i.
                    list.add(new MoveAction(PLAYER_X, i, mPlayerToMove, mRowMove));
                }
            }
        }

        // A non-terminal state with no legal play is logged together with the full state dump.
        if (list.isEmpty()) {
            Crashlytics.log("State getMoveActions. " + toString());
        }
        return list;
    }

    /**
     * Кладёт карту во взятку; заход дамой или королём при второй карте пары объявляет марьяж
     * (козырь и его очки), заход тузом при ещё трёх тузах - тузовый марьяж. Третья карта
     * закрывает взятку: очки получает взявший, он и заходит дальше.
     */
    public void move(MoveAction ma) {
        if (terminal) {
            return;
        }

        final int player = mPlayerToMove;
        // The slot is read and emptied before declareTrump re-initializes the shared visible view.
        // Because the played card is already gone, a led ace is counted only against the other
        // aces still in hand.
        BoardList list = getCardsList(ma.fromX);
        final int card = list.get(ma.fromY);
        list.set(ma.fromY, (int) EMPTY);

        // Only the card that leads a trick can declare a marriage.
        if (mNumCardDrawing == 0) {
            declareTrump(player, card);
        }

        getTrickList(ma.toX).set(ma.toY, card);

        // The third card (index 2) closes the trick: the winner takes its points, then leads the
        // next trick.
        if (mNumCardDrawing == PLAYER_SIZE - 1) {
            final int winner = whsTrick();
            mPoints[winner] += calculateTrick();
            mPlayerToMove = winner;
            mPlayerBeginDrawing = winner;
            mNumCardDrawing = 0;
            // Closing the last trick makes the state terminal; rowMove is still incremented, for
            // example from 7 to 8.
            if (mRowMove == getEndRound()) {
                terminal = true;
            }
            mRowMove++;
        } else {
            // Turn passes around the table: seat 2 is followed by seat 0.
            mPlayerToMove = (mPlayerToMove + 1) % PLAYER_SIZE;
            mNumCardDrawing++;
        }
    }

    private void declareTrump(int player, int card) {
        // A lead in the first trick (row 0) declares nothing unless the contract enables it.
        if (mRowMove == 0 && !sTrumps1) {
            return;
        }
        final int value = UCard.getValue(card);
        final int suit = UCard.getSuit(card);
        final BoardList hand = getVisibleList(player);
        switch (value) {
            case UCard.QUEEN:
            case UCard.KING:
                // A queen needs the king of its suit, and a king needs the queen, still in the
                // same hand.
                final int pair = value == UCard.QUEEN ? UCard.KING : UCard.QUEEN;
                if (NumericList.containsCard(hand, pair, suit)) {
                    // The declarer scores the suit's weight, and the trump switches to that suit.
                    mPoints[player] += ContractExplain.getSuitTrumpWeight(sContract, suit);
                    mSuitTrump = suit;
                    mPlayerSetTrump = player;
                }
                break;
            case UCard.ACE:
                // Three other aces still in hand make an ace marriage: the declarer scores the
                // card's weight and no suit is trump.
                if (sTrumps3 && NumericList.calculateValue(hand, UCard.ACE) == 3) {
                    mPoints[player] += ContractExplain.getCardTrumpWeight(sContract, card);
                    mSuitTrump = -1;
                    mPlayerSetTrump = player;
                }
                break;
        }
    }

    /**
     * Взятку берёт старший козырь, а без козырей - старшая карта масти захода.
     */
    private int whsTrick() {
        final BoardList trick = getTrickList();
        // The led suit comes from the card of the player who started the trick, in the current
        // row.
        final int ledSuit = UCard.getSuit(trick.get(mPlayerBeginDrawing, mRowMove));
        int winner = -1;
        int best = -1;
        boolean trumpFound = false;
        for (int p = 0; p < PLAYER_SIZE; p++) {
            final int card = trick.get(p, mRowMove);
            final int suit = UCard.getSuit(card);
            final boolean isTrump = mSuitTrump != -1 && suit == mSuitTrump;
            // Cards outside the led suit that are not trumps never win; once a trump is found,
            // only other trumps count.
            if (!isTrump && (trumpFound || suit != ledSuit)) {
                continue;
            }
            final int weight = ContractExplain.getCardWeight(card);
            // The first trump takes the lead whatever its weight; after that a card must weigh
            // more. The lead card always qualifies, so winner is never -1. Example: a heart is
            // led, a higher heart takes over, then any trump wins.
            if (isTrump && !trumpFound || weight > best) {
                trumpFound |= isTrump;
                best = weight;
                winner = p;
            }
        }
        return winner;
    }

    /**
     * Trick points are the sum of the weights of the three cards in the current row, the same
     * weights used to rank the cards.
     */
    private int calculateTrick() {
        final BoardList trick = getTrickList();
        int points = 0;
        for (int p = 0; p < PLAYER_SIZE; p++) {
            points += ContractExplain.getCardWeight(trick.get(p, mRowMove));
        }
        return points;
    }

    /**
     * Соперник ходящего может брать карты из пула, пока его видимых и сыгранных карт меньше
     * восьми.
     */
    private boolean hasInvisibleList(BoardList visibleList) {
        // Example: an opponent with 2 shown cards and 3 played cards has 5 known cards, fewer than
        // 8, so the pool is open to them.
        final int column = visibleList.getColumn();
        if (column == PLAYER_0) {
            return false;
        }
        final int count = NumericList.calculateCard(visibleList)
                + NumericList.calculateCard(getTrickList(column));
        return count < LeadBoardListFactory.MAX_CARDS;
    }

    /**
     * Заходить можно любой картой; иначе - в масть захода, без неё козырем (если козырь
     * объявлен и правила обязывают), иначе любой картой.
     */
    private boolean checkMove(int card) {
        // Any card may lead a trick.
        if (mNumCardDrawing == 0) {
            return true;
        }
        final int ledSuit = UCard.getSuit(getTrickList(mPlayerBeginDrawing).get(mRowMove));
        final int suit = UCard.getSuit(card);
        if (holdsSuit(ledSuit)) {
            return suit == ledSuit;
        }
        // With no led-suit card, a trump must be played only if trump is set, the contract flag is
        // off, and the player holds a trump.
        if (mSuitTrump != -1 && !sFreeTrump && holdsSuit(mSuitTrump)) {
            return suit == mSuitTrump;
        }
        return true;
    }

    /**
     * For an opponent, a suit counts as held if it appears in their visible cards or, while the
     * pool is open to them, anywhere in the pool.
     */
    private boolean holdsSuit(int suit) {
        BoardList list = getVisibleList(mPlayerToMove);
        if (NumericList.containsSuit(list, suit)) {
            return true;
        }
        return hasInvisibleList(list) && NumericList.containsSuit(getInvisibleList(mPlayerToMove), suit);
    }

    /**
     * Код карты (0..51) в месте, откуда её берёт ход.
     */
    public int getAimaCard(MoveAction ma) {
        // Reads the card without moving it; used to rank moves.
        return getCardsList(ma.fromX).get(ma.fromY);
    }

    /**
     * По возрастанию веса карты; компаратор не возвращает 0, чтобы карты равного веса не
     * схлопывались в TreeSet.
     */
    Collection<MoveAction> orderActions(List<MoveAction> moves) {
        // The weakest card comes first; equal weights keep their insertion order.
        TreeSet<MoveAction> ordered = new TreeSet<>((a1, a2) ->
                ContractExplain.getCardWeight(getAimaCard(a1)) < ContractExplain.getCardWeight(getAimaCard(a2)) ? -1 : 1);
        ordered.addAll(moves);
        return ordered;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on the board: states with equal boards compare equal even when
        // their points, trump or mover differ.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        return Arrays.equals(mBoard, ((State) obj).mBoard);
    }

    @Override
    public int hashCode() {
        // Hashes the board only, matching equals.
        return Arrays.hashCode(mBoard);
    }

    /**
     * Shows the per-trick counters, trump, declarer, mover and leader.
     */
    public String stateToString() {
        return "State: rowMove[" + mRowMove + "] numCardDrawing[" + mNumCardDrawing + "] suitTrump["
                + mSuitTrump + "] playerSetTrump[" + mPlayerSetTrump + "] playerToMove[" + mPlayerToMove
                + "] playerBeginDrawing[" + mPlayerBeginDrawing + "]";
    }

    /**
     * Shows hands 0..2, then the pool, then trick columns 0..2.
     */
    public String boardToString() {
        StringBuilder sb = new StringBuilder("Board: ");
        for (int p = 0; p < PLAYER_SIZE; p++) {
            sb.append(UCard.getCardName(getVisibleList(p)));
        }
        sb.append(UCard.getCardName(getCardsList(PLAYER_X)));
        for (int p = 0; p < PLAYER_SIZE; p++) {
            sb.append(UCard.getCardName(getTrickList(p)));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return stateToString() + "\n" + boardToString() + "\nScores: " + Arrays.toString(mPoints);
    }

    /**
     * Hand of a relative player; LeadState gives seat 0 8 slots and seats 1 and 2 3 slots each.
     */
    protected abstract BoardList getVisibleList(int player);

    /**
     * Unseen-card pool; in LeadState it is empty for seat 0.
     */
    protected abstract BoardList getInvisibleList(int player);

    protected abstract BoardList getTrickList(int player);

    protected abstract BoardList getTrickList();

    /**
     * Resolves a MoveAction source column, including PLAYER_X.
     */
    protected abstract BoardList getCardsList(int column);

    /**
     * Index of the last trick; move stops the search after it.
     */
    protected abstract int getEndRound();
}

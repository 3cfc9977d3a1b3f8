/*
 * Models one position of a trick-taking card game for a move search. Subclasses supply the board
 * through the abstract list getters, and this class keeps the turn, the trick counters and the
 * scores. `getMoveActions` builds the legal moves with `checkMove` and its hand-scanning helpers.
 * `move` plays one move onto the trick row and, on the last card of a trick, finds the winner,
 * scores the trick and may set `terminal`. The static fields are shared by every instance and
 * overwritten by each constructor call, so building a new State changes the contract, trump and
 * round seen by all existing ones.
 */
package ru.belnotra.atlas.android.game.kozel.environment;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import ru.belnotra.atlas.android.aima.environment.BoardList;
import ru.belnotra.atlas.android.aima.environment.MoveAction;
import ru.belnotra.atlas.android.aima.environment.NumericList;
import ru.belnotra.atlas.android.aima.environment.UCard;

public abstract class State implements Cloneable {
	private static final String TAG = "State";
	private static final boolean DEBUG = false;

    /**
     * Written into a hand slot by `move` once its card is played; every scan of a hand skips slots
     * holding it.
     */
    static final byte EMPTY = -1;

    public static final int PLAYER_0 = 0;
    public static final int PLAYER_1 = 1;
    public static final int PLAYER_2 = 2;
    public static final int PLAYER_3 = 3;
    /**
     * Used as the source row of moves taken from the invisible list.
     */
    public static final int PLAYER_X = 4;

    /**
     * Static, so they hold the values passed to the most recent constructor call.
     */
    protected static int sNumRound;
    protected static int sSuitTrump;
    protected static int sPlayerSetTrump;
    protected static int sPlayerSize;
    
    protected static Contract sContract;

    protected int mPlayerToMove;
    /**
     * Index of the current trick row; `move` increments it after each finished trick.
     */
    protected int mRowMove;
    protected int mPlayerBeginDrawing;
    /**
     * Number of cards already played in the current trick, from 0 to `sPlayerSize - 1`; the card
     * played at `sPlayerSize - 1` resolves the trick.
     */
    protected int mNumCardDrawing;

    /**
     * One score per player, sized by the contract's player count; teammates end up holding the
     * same total.
     */
    protected short[] mPoints;
    
    /**
     * Equality and hashing look only at this array, so states with equal boards but different
     * scores or turns compare equal.
     */
    protected byte[] mBoard;
    
    public boolean terminal;
    
    public State(Contract contract, byte[] boardGame, byte[] cards, int numRound,
    		int playerBeginDrawing, int numCardDrawing, int rowMove, int suitTrump, int playerSetTrump) {
    	sContract = contract;
    	sNumRound = numRound;
        sSuitTrump = suitTrump;
        sPlayerSetTrump = playerSetTrump;
        
    	sPlayerSize = contract.playerSize();

        // The array is stored by reference, so the caller's array and this state share the same
        // board.
        mBoard = boardGame;

        // The mover always starts at `PLAYER_0`, whatever `playerBeginDrawing` says.
        mPlayerToMove = PLAYER_0;
        mRowMove = rowMove;
        mPlayerBeginDrawing = playerBeginDrawing;
        mNumCardDrawing = numCardDrawing;

        mPoints = new short[sPlayerSize];

        terminal = false;
    }

    public String stateToString() {
        StringBuilder sb = new StringBuilder();
        sb.append("State: ");
        sb.append(" numRound[").append(sNumRound).append("]");
        sb.append(" rowMove[").append(mRowMove).append("]");
        sb.append(" numCardDrawing[").append(mNumCardDrawing).append("]");
        sb.append(" suitTrump[").append(sSuitTrump).append("]");
        sb.append(" playerSetTrump[").append(sPlayerSetTrump).append("]");
        sb.append(" playerToMove[").append(mPlayerToMove).append("]");
        sb.append(" playerBeginDrawing[").append(mPlayerBeginDrawing).append("]");
        return sb.toString();
    }

    public String boardToString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Board: ");

        List<BoardList> list = new ArrayList<>();
        list.add(getVisibleList());
        list.add(getInvisibleList());
        list.add(getTrickList());

        // Prints each non-empty column of the visible, invisible and trick lists as a bracketed,
        // comma-separated group of card names.
        for (BoardList numericList : list) {
            for (int i = 0; i < 4; i++) {
                numericList.setColumn(i);
                if (numericList.size() == 0)
                    continue;
                sb.append("[");
                for (int column = 0; column < numericList.size(); column++) {
                    sb.append(UCard.getCardName(numericList.get(column)));
                    if (column == numericList.size() - 1)
                        break;
                    sb.append(",");
                }
                sb.append("]");
                if (numericList.getColumn() == PLAYER_X)
                    break;
            }
        }

        return sb.toString();
    }

    public String scoresToString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Scores: ");
        // Prints the first four score entries.
        for (int i = 0; i < 4; i++) {
            sb.append(mPoints[i]).append(" ");
        }
        return sb.toString();
    }

    public int getPlayerToMove() {
        return mPlayerToMove;
    }

    public int getUtility(int player) {
        return mPoints[player];
    }

    /**
     * `fromX`/`fromY` pick the source list and slot, and `toX`/`toY` the trick column and row. For
     * four players, the cards played at counts 0, 1 and 2 only advance the mover and the counter.
     * The card played at count 3 resolves the trick.
     */
    public void move(MoveAction ma) {
        if (terminal) {
        	return;
        }

        int playerToMove = ma.fromX;
        int column = ma.fromY;
        BoardList list = getCardsList(playerToMove);
        int temp = list.get(column);
        list.set(column, (int) EMPTY);

        list = getTrickList(ma.toX);
        list.set(ma.toY, temp);

        if (mNumCardDrawing == sPlayerSize - 1) {
            int playerWhs, result;
            boolean kocherga;

            // Points the trick list at the leader's column, so the next `get` reads the led card
            // in this row and passes its suit to `whsTrick`.
            list.setColumn(mPlayerBeginDrawing);
            playerWhs = whsTrick(UCard.getSuit(list.get(mRowMove)));
            result = calculateTrick();
            // A result at or above `maxKocherga` wipes every score and gives the whole result to
            // the trick winner; otherwise the result is added to the winner's total.
            kocherga = result >= sContract.maxKocherga();
            if (kocherga) {
                Arrays.fill(mPoints, (short) 0);
                mPoints[playerWhs] = (short) result;
            } else {
                mPoints[playerWhs] += result;
            }
            // team mates share the score
            mPoints[sContract.nextTeamPlayer(playerWhs)] = mPoints[playerWhs];

            // Runs before `mRowMove++`, so the end-of-round check sees the row that was just
            // finished.
            analyzeUtility(kocherga);

            // The trick winner leads the next trick, in the next row, with the counter reset.
            mPlayerToMove = playerWhs;
            mPlayerBeginDrawing = mPlayerToMove;
            mRowMove++;
            mNumCardDrawing = 0;
        } else {
            mPlayerToMove++;
            mNumCardDrawing++;
            // Wraps the turn, e.g. with four players, player 3 is followed by 0.
            if (mPlayerToMove >= sPlayerSize)
                mPlayerToMove = 0;
        }
    }

    /**
     * Column 0 never gets an invisible list. If `calculateCard` of the visible list is 0, the
     * invisible list is used. Otherwise it is used only while the visible count plus the same
     * count for that player's trick column stays below the length of `deckValues`.
     */
    private boolean hasInvisibleList(BoardList boardList) {
        int column = boardList.getColumn();
        if (column == 0)
            return false;
        int valueCard = NumericList.calculateCard(boardList);
        if (valueCard == 0) {
            return true;
        }
        valueCard += NumericList.calculateCard(getTrickList(column));
        return valueCard < sContract.deckValues().length;
    }

    /**
     * `mm` is the led suit. Weights of 10 or more compete whatever their suit; lower weights
     * compete only in the led suit. The strict `<` gives ties to the lowest column. Example: led
     * suit 2 with weights 3 (suit 2), 12, 7 (suit 1), 5 (suit 2) gives column 1. Returns -1 if no
     * card qualifies.
     */
    private int whsTrick(int mm) {
        int card, value, suit;
        int max = -1, whs = -1;

        BoardList list = getTrickList();
        for (int column = 0; column < sPlayerSize; column++) {
            card = list.get(column, mRowMove);
            value = sContract.getCardWeight(card, sSuitTrump);
            suit = UCard.getSuit(card);

            // weights below 10 are non-trump cards, which only count in the led suit
            if (value < 10)
                if (mm != suit) continue;

            if (max < value) {
                max = value;
                whs = column;
            }
        }

        return whs;
    }

    /**
     * Sums `getCardPoint` over the row's cards. It records the column holding suit 0 value 11 in
     * `jackTeam`, and suit 0 value 6 or 5 in `sixTeam`.
     */
    private int calculateTrick() {
        int card, value, suit;
        int sixTeam = -1, jackTeam = -1;
        int kocherga;

        kocherga = 0;

        BoardList list = getTrickList();
        for (int column = 0; column < sPlayerSize; column++) {
            card = list.get(column, mRowMove);
            suit = UCard.getSuit(card);
            value = UCard.getValue(card);

            if (suit == 0) {
                if (value == 11) {
                    jackTeam = column;
                } else if (value == 6 || value == 5) {
                    sixTeam = column;
                }
            }
            kocherga += sContract.getCardPoint(card);
        }

        // both cards played by opposing teams ends the round
        if (sixTeam != -1 && jackTeam != -1) {
            // When both are present in non-partner columns, the sum is replaced with
            // `maxKocherga`, which `move` then treats as kocherga.
            if (sContract.nextTeamPlayer(sixTeam) != jackTeam) {
                kocherga = sContract.maxKocherga();
            }
        }

        return kocherga;
    }

    private void analyzeUtility(boolean kocherga) {
        boolean flag;

        flag = false;
        if (kocherga) {
            flag = true;
        } else if (mRowMove == getEndRound()) {
            flag = true;
        }
        if (flag) {
            terminal = true;
        }
    }
    
    public List<MoveAction> getMoveActions() {
        List<MoveAction> list = new ArrayList<>();
        
        // A row past the end of the round yields an empty list after logging the state.
        if (mRowMove > getEndRound()) {
        	Crashlytics.log("State getMoveActions1. " + toString());
        	return list;
        }

        BoardList visibleList = getVisibleList(mPlayerToMove);

        // On the very first card of round 0 with `getGeneral3() == 1`, holding `ACE_DIAMOND` in
        // the visible hand makes it the only legal move.
        if (sNumRound == 0 && mNumCardDrawing == 0 && mRowMove == 0 && sContract.getGeneral3() == 1) {
            int position = visibleList.indexOf(UCard.ACE_DIAMOND);
            if (position != -1) {
                list.add(new MoveAction(mPlayerToMove, position, mPlayerToMove, mRowMove));
                return list;
            }
        }

        boolean firstStep = mNumCardDrawing == 0 && mRowMove == 0;

        for (int column = 0; column < visibleList.size(); column++) {
            int card = visibleList.get(column);
            if (card == EMPTY)
                continue;
            // On the opening lead of any round, trumps are skipped while the mover still holds a
            // non-trump.
            if ((firstStep && sContract.isTrump(card, sSuitTrump)) && checkSimple())
                continue;
            if (checkMove(card)) {
                list.add(new MoveAction(mPlayerToMove, column, mPlayerToMove, mRowMove));
            }
        }
        // Moves from the invisible list use `PLAYER_X` as their source row, so `move` takes the
        // card from that list.
        if (hasInvisibleList(visibleList)) {
            visibleList = getInvisibleList(mPlayerToMove);
            for (int column = 0; column < visibleList.size(); column++) {
                int card = visibleList.get(column);
                if (card == EMPTY)
                    continue;
                if (checkMove(card)) {
                    list.add(new MoveAction(PLAYER_X, column, mPlayerToMove, mRowMove));
                }
            }
        }

        // An empty result is only logged; callers receive the empty list.
        if (list.isEmpty()) {
        	Crashlytics.log("State getMoveActions3. " + toString());
        }

        return list;
    }
    
    /**
     * Returns the card value at the move's source slot, which `Comparator123` weighs.
     */
    public int getCardLocation(MoveAction ma) {
    	return getCardsList(ma.fromX).get(ma.fromY);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        // Requires the exact same subclass, so different subclasses never compare equal even with
        // equal boards.
        if (obj.getClass() != getClass())
            return false;
        State other = (State) obj;
        return Arrays.equals(mBoard, other.mBoard);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(mBoard);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(sContract.toString()).append("\n");
        sb.append(stateToString()).append("\n");
        sb.append(boardToString()).append("\n");
        sb.append(scoresToString());
        return sb.toString();
    }

    protected abstract BoardList getVisibleList(int player);

    protected abstract BoardList getInvisibleList(int player);

    protected abstract BoardList getVisibleList();

    protected abstract BoardList getInvisibleList();

    protected abstract BoardList getTrickList(int playerToMove);

    protected abstract BoardList getCardsList(int playerToMove);

    protected abstract BoardList getTrickList();

    protected abstract int getEndRound();
    
    /**
     * Sorts moves by ascending card weight. The comparator never returns 0, so the set keeps every
     * move, and a move tying an earlier one on weight goes after it.
     */
    Collection<MoveAction> orderActions(List<MoveAction> moves) {
        TreeSet<MoveAction> orderedActions = new TreeSet<>(new Comparator123(true));
        orderedActions.addAll(moves);
        return orderedActions;
    }
    
    /**
     * Returns whether a card may be played now. It follows the same first-card rule as
     * `getMoveActions` (only suit 1 value 0 when `getGeneral3() == 1`, else anything), then the
     * lead rules, then the follow rules. Any case not restricted falls through to `true`.
     */
    private boolean checkMove(int card) {
        int suitPlayer = UCard.getSuit(card);

        if (sNumRound == 0 && mRowMove == 0 && mNumCardDrawing == 0) {
            if (sContract.getGeneral3() == 1) {
                if (suitPlayer == 1 && UCard.getValue(card) == 0) {
                    return true;
                }
                return false;
            } else {
                return true;
            }
        }

        if (mNumCardDrawing == 0) {
            // When leading, a player outside the trump-setting team may lead a trump only if they
            // hold no non-trump.
            if (sPlayerSetTrump == mPlayerToMove || sContract.nextTeamPlayer(sPlayerSetTrump) == mPlayerToMove) {
                // the team that set the trump may lead any card
            } else if (checkSimple()) {
                return !sContract.isTrump(card, sSuitTrump);
            }
        } else {
            // The card the leader played in this row decides what following players must play.
            int cardPlayerBeginDrawing = getTrickList(mPlayerBeginDrawing).get(mRowMove);
            int suitPlayerBeginDrawing = UCard.getSuit(cardPlayerBeginDrawing);

            if (sContract.isTrump(cardPlayerBeginDrawing, sSuitTrump)) {
                // A trump lead must be answered with a trump if the mover holds one.
                if (checkTrump()) {
                    return sContract.isTrump(card, sSuitTrump);
                }
            } else {
                // A plain lead must be followed with a non-trump of that suit if the mover holds
                // one; a trump of that suit does not count.
                if (checkSuitExcTrump(suitPlayerBeginDrawing)) {
                    return suitPlayerBeginDrawing == suitPlayer && !sContract.isTrump(card, sSuitTrump);
                }
            }
        }
        return true;
    }

    /**
     * Returns true when the mover holds a non-trump of `suitBegin`. It scans the visible hand
     * first, then the invisible list only when `hasInvisibleList` allows it, the same pattern as
     * `checkSimple` and `checkTrump`.
     */
    private boolean checkSuitExcTrump(int suitBegin) {
        BoardList list = getVisibleList(mPlayerToMove);
        for (int column = 0; column < list.size(); column++) {
            int card = list.get(column);
            if (card == EMPTY)
                continue;
            if (sContract.isTrump(card, sSuitTrump))
                continue;
            if (UCard.getSuit(card) == suitBegin)
                return true;
        }

        if (hasInvisibleList(list)) {
            list = getInvisibleList(mPlayerToMove);
            for (int column = 0; column < list.size(); column++) {
                int card = list.get(column);
                if (card == EMPTY)
                    continue;
                if (sContract.isTrump(card, sSuitTrump))
                    continue;
                if (UCard.getSuit(card) == suitBegin)
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the mover holds any non-trump card in either list.
     */
    private boolean checkSimple() {
        BoardList list = getVisibleList(mPlayerToMove);
        for (int column = 0; column < list.size(); column++) {
            int card = list.get(column);
            if (card == EMPTY)
                continue;
            if (!sContract.isTrump(card, sSuitTrump))
                return true;
        }

        if (hasInvisibleList(list)) {
            list = getInvisibleList(mPlayerToMove);
            for (int column = 0; column < list.size(); column++) {
                int card = list.get(column);
                if (card == EMPTY)
                    continue;
                if (!sContract.isTrump(card, sSuitTrump))
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the mover holds any trump card in either list.
     */
    private boolean checkTrump() {
        BoardList list = getVisibleList(mPlayerToMove);
        for (int column = 0; column < list.size(); column++) {
            int card = list.get(column);
            if (card == EMPTY)
                continue;
            if (sContract.isTrump(card, sSuitTrump))
                return true;
        }
        if (hasInvisibleList(list)) {
            list = getInvisibleList(mPlayerToMove);
            for (int column = 0; column < list.size(); column++) {
                int card = list.get(column);
                if (card == EMPTY)
                    continue;
                if (sContract.isTrump(card, sSuitTrump))
                    return true;
            }
        }
        return false;
    }

    /**
     * Orders moves by the weight of the card each one would play, using the current trump. It
     * never reports two moves as equal: equal weights return 1 in both directions.
     */
    private class Comparator123 implements java.util.Comparator<MoveAction> {
        boolean ascending;

        private Comparator123(boolean ascending) {
            this.ascending = ascending;
        }

        @Override
        public int compare(MoveAction o1, MoveAction o2) {
            int value1 = sContract.getCardWeight(getCardLocation(o1), sSuitTrump);
            int value2 = sContract.getCardWeight(getCardLocation(o2), sSuitTrump);

            if (ascending) {
                return value1 < value2 ? -1 : 1;
            } else {
                return value1 > value2 ? -1 : 1;
            }
        }
    }
    
    
}

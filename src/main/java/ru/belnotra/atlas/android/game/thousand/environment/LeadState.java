/*
 * Puts the abstract State search state onto the LeadBoardListFactory board layout. clone
 * deep-copies the board and the points, so each search child changes only its own copy. Every list
 * getter goes through the factory's shared static views, which are re-initialized on each call.
 */
package ru.belnotra.atlas.android.game.thousand.environment;

import java.util.Arrays;

import ru.belnotra.atlas.android.aima.environment.BoardList;

public class LeadState extends State {

    /**
     * Log tag for this state class.
     */
    private static final String TAG = "ThousandLeadState";

    /** Последняя (восьмая) взятка раздачи. */
    private static final int END_ROUND = LeadBoardListFactory.MAX_CARDS - 1;

    /**
     * Passes all arguments to State, which keeps the board array itself and does not copy it.
     */
    public LeadState(Contract contract, byte[] board, int playerBeginDrawing, int numCardDrawing,
                     int rowMove, int suitTrump, int playerSetTrump) {
        super(contract, board, playerBeginDrawing, numCardDrawing, rowMove, suitTrump, playerSetTrump);
    }

    @Override
    public LeadState clone() {
        // If cloning fails, the trace is printed and null is returned.
        LeadState clone = null;
        try {
            clone = (LeadState) super.clone();
            // super.clone is shallow: the board and the points must not be shared with the parent.
            clone.mBoard = Arrays.copyOf(mBoard, mBoard.length);
            clone.mPoints = Arrays.copyOf(mPoints, mPoints.length);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }

    /**
     * Column PLAYER_X (3) resolves to the unseen-card pool; columns 0..2 resolve to visible hands.
     */
    @Override
    protected BoardList getCardsList(int column) {
        return LeadBoardListFactory.getCardsList(mBoard, column);
    }

    @Override
    protected BoardList getTrickList(int column) {
        return LeadBoardListFactory.getTrickList(mBoard, column);
    }

    /**
     * The trick view in column 0; State reads it with (column, row) pairs.
     */
    @Override
    protected BoardList getTrickList() {
        return LeadBoardListFactory.getTrickList(mBoard);
    }

    @Override
    protected BoardList getVisibleList(int column) {
        return LeadBoardListFactory.getVisibleList(mBoard, column);
    }

    @Override
    protected BoardList getInvisibleList(int column) {
        return LeadBoardListFactory.getInvisibleList(mBoard, column);
    }

    /**
     * The last trick is row 7, so a state whose rowMove is 8 is terminal.
     */
    @Override
    protected int getEndRound() {
        return END_ROUND;
    }
}

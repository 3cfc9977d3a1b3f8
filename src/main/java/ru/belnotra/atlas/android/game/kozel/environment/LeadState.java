/*
 * Specialises State to the lead board layout. Every list accessor resolves through
 * LeadBoardListFactory against this state's own mBoard, and clone copies mBoard and mPoints, so
 * search branches don't share those arrays. The constructor stores the last round index as
 * deckValues().length − 1, so a deck of 32 values gives 31.
 */
package ru.belnotra.atlas.android.game.kozel.environment;

import java.util.Arrays;

import ru.belnotra.atlas.android.aima.environment.BoardList;

public class LeadState extends State {
    
    private static final String TAG = "ThousandLeadState";
    
    /**
     * Static, so constructing a LeadState with a different contract changes getEndRound for every
     * existing instance.
     */
    static int sEndRound;

    @SuppressWarnings("unused")
    public LeadState(Contract contract, byte[] board, byte[] trump, int deltaRow, int round,
            int player, int move, int playerPrevious, int numDrawing) {
        
        super(contract, board, trump, deltaRow, round,
            player, move, playerPrevious, numDrawing);
        
        sEndRound = contract.deckValues().length - 1;
    }
    
    /**
     * The two copyOf calls give the clone its own board and points; otherwise a move on the clone
     * would write into its parent's arrays. If cloning fails, the stack trace is printed and null
     * is returned.
     */
    @Override
    public LeadState clone() {
        LeadState clone = null;

        try {
            clone = (LeadState) super.clone();
            
            clone.mBoard  = Arrays.copyOf(mBoard, mBoard.length);
            clone.mPoints = Arrays.copyOf(mPoints, mPoints.length);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return clone;
    }
    
    /**
     * Each accessor hands back the factory's single shared view, re-pointed at this board, so a
     * list obtained earlier from any state now reads this one.
     */
    @Override
    protected BoardList getCardsList(int column) {        
        return LeadBoardListFactory.getCardsList(mBoard, column);
    }
    
    @Override
    protected BoardList getTrickList(int column) {
        return LeadBoardListFactory.getTrickList(mBoard, column);
    }
    
    @Override
    protected BoardList getTrickList() {
        return LeadBoardListFactory.getTrickList(mBoard);
    }
    
    @Override
    protected BoardList getVisibleList(int column) {
        return LeadBoardListFactory.getVisibleList(mBoard, column);
    }
    
    @Override
    protected BoardList getVisibleList() {
        return LeadBoardListFactory.getVisibleList(mBoard);
    }
    
    @Override
    protected BoardList getInvisibleList(int column) {
        return LeadBoardListFactory.getInvisibleList(mBoard, column);
    }
    
    @Override
    protected BoardList getInvisibleList() {
        return LeadBoardListFactory.getInvisibleList(mBoard);
    }
    
    @Override
    protected int getEndRound() {
        return sEndRound;
    }
}

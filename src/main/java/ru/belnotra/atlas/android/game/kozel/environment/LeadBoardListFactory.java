/*
 * Maps named regions of a flat byte board of BOARD_SIZE (67) entries onto BoardList views for
 * visible cards, hidden cards and trick columns. Each getter lazily creates one shared view of its
 * kind, then re-points it with init at the given board and column. A returned list is therefore
 * only valid until the next call to the same getter, and two columns of one kind can't be held at
 * once. Layout: visible 0–10, invisible 11–34, tricks 35–66.
 */
package ru.belnotra.atlas.android.game.kozel.environment;

import ru.belnotra.atlas.android.aima.environment.BoardList;

public class LeadBoardListFactory {
    
    public static final int MAX_CARDS = 8;
    public static final int MAX_INVISIBLE_CARDS_PLAYER_1_2 = 24;
    
    public static final int MAX_VISIBLE_CARDS_PLAYER_1_2 = 1;
    
    public static final int BOARD_SIZE = 67;
    
    private static BoardList sVisibleList;
    
    private static BoardList sInvisibleList;
    
    private static BoardList sTrickList;
    
    public static BoardList getTrickList(byte[] board, int column) {
        if(sTrickList == null) {
            sTrickList = new TrickColumn();
        }
        
        sTrickList.init(board, column);
        
        return sTrickList;
    }
    
    public static BoardList getTrickList(byte[] board) {
        return getTrickList(board, 0);
    }
    
    public static BoardList getVisibleList(byte[] board, int column) {
        if(sVisibleList == null) {
            sVisibleList = new VisibleColumn();
        }
        
        sVisibleList.init(board, column);
        
        return sVisibleList;
    }
    
    public static BoardList getVisibleList(byte[] board) {
        return getVisibleList(board, 0);
    }
    
    public static BoardList getInvisibleList(byte[] board, int column) {
        if(sInvisibleList == null) {
            sInvisibleList = new InvisibleColumn();
        }
        
        sInvisibleList.init(board, column);
        
        return sInvisibleList;
    }
    
    public static BoardList getInvisibleList(byte[] board) {
        return getInvisibleList(board, 0);
    }
    
    /**
     * Column 4 is routed to the hidden-card region, initialised with column 1 so that it starts at
     * 11 and holds 24 entries. Columns 0–3 go to the visible view.
     */
    public static BoardList getCardsList(byte[] board, int column) {
        if(column == 4)
            return getInvisibleList(board, 1);
        else
            return getVisibleList(board, column);
    }
    
    /**
     * Trick column c starts at 35 + c*8. For example, column 2 covers 51–58, and column 3 covers
     * 59–66, ending exactly at BOARD_SIZE.
     */
    private static class TrickColumn extends BoardList {
        
        public static final int COLUMN_START_INDEX = 35;
        
        @Override
        protected int getColumnStartIndex() {
            return COLUMN_START_INDEX + (mCol * MAX_CARDS);
        }

        @Override
        public int size() {
            return MAX_CARDS;
        }     
    }
    
    /**
     * Column 0 holds 8 cards from index 0. Any column c ≥ 1 holds one card at 8 + (c − 1), so
     * column 3 reads index 10, just before the hidden region.
     */
    private static class VisibleColumn extends BoardList {

        @Override
        public int size() {
            return (mCol == 0)? MAX_CARDS: MAX_VISIBLE_CARDS_PLAYER_1_2;
        }

        @Override
        protected int getColumnStartIndex() {
            if(mCol == 0) return 0;
            else return (MAX_CARDS + ((mCol - 1) * MAX_VISIBLE_CARDS_PLAYER_1_2));
        }        
    }
    
    /**
     * Every nonzero column maps to the same 24 slots at 11–34, while column 0 is an empty view.
     * getColumn reports 4 whatever column init received, matching the id getCardsList accepts.
     */
    private static class InvisibleColumn extends BoardList {
        
        public static final int COLUMN_START_INDEX = 11;

        @Override
        public int size() {
            return (mCol == 0)? 0: MAX_INVISIBLE_CARDS_PLAYER_1_2;
        }

        @Override
        protected int getColumnStartIndex() {
            if(mCol == 0) return 0;
            else return COLUMN_START_INDEX;
        }

        @Override
        public int getColumn() {
            return 4;
        }
    }
}

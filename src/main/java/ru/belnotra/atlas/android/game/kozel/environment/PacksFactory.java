/*
 * Indexes a 64-int packs array through shared PackList views: four player columns of 8 rows at
 * indices 0–31, and one moves column of 32 rows at 32–63. getPackList picks a view by id: 0 gives
 * players, 1 gives moves, and any other id gives null. Each view is created on first use, then
 * re-pointed with init on every call; release drops both so the next getter builds fresh ones. The
 * toString methods turn each stored value into a card with Pack.getCard and name it with UCard.
 */
package ru.belnotra.atlas.android.game.kozel.environment;

import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.aima.environment.UCard;

public class PacksFactory {
    
    public static final int PACKS_SIZE = 64;
    
    public static final int MAX_MOVES_ROWS = 32;
    public static final int MAX_PLAYER_ROWS = 8;
    public static final int MAX_PLAYER = 4;
    
    private static PackList sMovesList;
    private static PackList sPlayerList;
    
    /**
     * Clears both cached views; the next getter call recreates them.
     */
    public static void release() {
        sMovesList = null;
        sPlayerList = null;
    }
    
    /**
     * column is used only for id 0; the moves view always starts at its fixed index.
     */
    public static PackList getPackList(int packs[], int column, int id) {
        
        PackList list = null;
        
        switch(id) {
            case 0: 
                list = getPlayerList(packs, column); 
                break;
            
            case 1: 
                list = getMovesList(packs); 
                break;
        } 
        
        return list;
    }
    
    public static PackList getMovesList(int packs[]) {
        if(sMovesList == null) {
            sMovesList = new MovesColumn();
        }
        
        sMovesList.init(packs, 0);
        
        return sMovesList;
    }
    
    public static PackList getPlayerList(int packs[], int column) {
        if(sPlayerList == null) {
            sPlayerList = new PlayerColumn();
        }
        
        sPlayerList.init(packs, column);
        
        return sPlayerList;
    }
    
    public static PackList getPlayerList(int packs[]) {
        return getPlayerList(packs, 0);
    }
    
    private static class PlayerColumn extends PackList {
        
        @Override
        public int columnSize() {
            return MAX_PLAYER;
        }

        @Override
        public int size() {
            return MAX_PLAYER_ROWS;
        }
        
        @Override
        public int getColumnName() {
            return 0;
        }

        /**
         * Player column c starts at c*8, so player 3 occupies 24–31.
         */
        @Override
        protected int getColumnStartIndex() {
            return mCol * MAX_PLAYER_ROWS;
        }

        /**
         * setColumn(j) moves this shared view through every player in turn, so afterwards it is
         * left on the last player set, not on the column it was initialised with.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();

            for (int j = 0; j < MAX_PLAYER; ++j) {
                sb.append("\nPlayer ").append(j).append(": ");
                
                setColumn(j);

                if(size() != 0) {
                    sb.append("[");

                    for (int i = 0; i < size(); ++i) {
                        sb.append(UCard.getCardName(Pack.getCard(get(i))));
                        
                        if(i + 1 != size()) {
                            sb.append(",");
                        }
                    }

                    sb.append("]");
                }
            }

            return sb.toString();
        }
    }
    
    private static class MovesColumn extends PackList {
        
        /**
         * 4 × 8 = 32, directly after the player region; 32 start + 32 rows = 64 = PACKS_SIZE.
         */
        public static final int COLUMN_START_INDEX = MAX_PLAYER * MAX_PLAYER_ROWS;

        @Override
        public int size() {
            return MAX_MOVES_ROWS;
        }

        @Override
        public int columnSize() {
            return 1;
        }    
        
        @Override
        public int getColumnName() {
            return 1;
        }
        
        @Override
        protected int getColumnStartIndex() {
            return COLUMN_START_INDEX;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            int row = 0;
            
            for (int j = 0; j < MAX_PLAYER; ++j) {
                sb.append("\nPlayer ").append(j).append(": ");
                
                sb.append("[");
                
                // Row i*4 + j gives player j's i-th move, so player 1 reads rows 1, 5, 9, …, 29.
                for(int i = 0; i < MAX_PLAYER_ROWS; ++i) {
                    // moves are stored interleaved by player
                    row = (i * MAX_PLAYER) + j;
        
                    sb.append(UCard.getCardName(Pack.getCard(get(row))));
        
                    if(i + 1 != MAX_PLAYER_ROWS) {
                        sb.append(",");
                    }
                }
                
                sb.append("]");
            }

            return sb.toString();
        }
    }
}

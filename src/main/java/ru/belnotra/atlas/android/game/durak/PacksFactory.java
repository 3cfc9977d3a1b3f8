/*
 * Gives PackList views onto the flat card array of PACKS_SIZE ints, with one view class for each
 * region: up to four player columns, two move columns, the deck and the trash. Each getter keeps
 * one shared instance per region. It creates that instance on first use and re-initialises it on
 * every call, so a list returned earlier for the same region is repointed to the new packs and
 * index. release drops all four instances, and the next call then creates fresh ones.
 */
package ru.belnotra.atlas.android.game.durak;

import ru.belnotra.atlas.android.aima.environment.PackList;

public class PacksFactory
{
    
    public static PackList getPackList(int[] packs, int playerId, int column)
    {
        
        PackList l = null;
        
        // Column codes 0 to 3 match getColumnName of the player, move, deck and trash lists; any
        // other code returns null.
        switch (column) {
        case 0:
            l = getPlayerList(packs, playerId);
            break;
        case 1:
            l = getMoveList(packs, playerId);
            break;
        case 2:
            l = getDeckList(packs);
            break;
        case 3:
            l = getTrashList(packs);
            break;
        
        }
        
        return l;
    }
    
    public static void release()
    {
        sMoveList = null;
        sPlayerList = null;
        sDeckList = null;
        sTrashList = null;
    }
    
    public static PackList getMoveList(int[] packs)
    {
        return getMoveList(packs, 0);
    }
    
    public static PackList getMoveList(int[] packs, int colomn)
    {
        if (null == sMoveList) {
            sMoveList = new MoveColumn();
        }
        sMoveList.init(packs, colomn);
        return sMoveList;
    }
    
    public static PackList getPlayerList(int[] packs)
    {
        return getPlayerList(packs, 0);
    }
    
    public static PackList getPlayerList(int[] packs, int playerId)
    {
        if (null == sPlayerList) {
            sPlayerList = new PlayerColumn();
        }
        sPlayerList.init(packs, playerId);
        return sPlayerList;
    }
    
    public static PackList getDeckList(int[] packs)
    {
        if (null == sDeckList) {
            sDeckList = new DeckColumn();
        }
        sDeckList.init(packs, 0);
        return sDeckList;
    }
    
    public static PackList getTrashList(int[] packs)
    {
        if (null == sTrashList) {
            sTrashList = new TrashColumn();
        }
        sTrashList.init(packs, 0);
        return sTrashList;
    }
    
    private static PackList sMoveList;
    
    private static PackList sPlayerList;
    
    private static PackList sDeckList;
    
    private static PackList sTrashList;
    
    /**
     * 232 = 4 players × 36 + 2 move columns × 8 + 36 deck + 36 trash.
     */
    public final static int PACKS_SIZE = 232;
    
    public final static int MAX_DECK_ROWS = 36;
    
    public final static int MAX_TRASH_ROWS = 36;
    
    public final static int MAX_MOVE_ROWS = 8;
    
    public final static int MAX_PLAYER_ROWS = 36;
    
    public final static int MAX_MOVE = 2;
    
    public final static int MAX_PLAYER = 4;
    
    public final static int ATTACK_COLUMN = 0;
    
    public final static int DEFENSE_COLUMN = 1;
    
    private static class MoveColumn extends PackList
    {
        /**
         * 144, the end of the player region; MAX_DECK_ROWS*4 equals MAX_PLAYER_ROWS*MAX_PLAYER
         * because both row counts are 36.
         */
        public static final int COLUMN_START_INDEX = MAX_DECK_ROWS * 4;
        
        @Override
        public int size()
        {
            // A negative index makes the list span both move columns as 16 slots from 144; index 0
            // starts the attack column at 144 and index 1 the defense column at 152.
            return mCol < 0 ? 2 * MAX_MOVE_ROWS : MAX_MOVE_ROWS;
        }
        
        @Override
        protected int getColumnStartIndex()
        {
            return mCol < 0 ? COLUMN_START_INDEX : COLUMN_START_INDEX + mCol * MAX_MOVE_ROWS;
        }
        
        @Override
        public int columnSize()
        {
            return 2;
        }
        
        @Override
        public int getColumnName()
        {
            return 1;
        }
        
    }
    
    private static class PlayerColumn extends PackList
    {
        @Override
        protected int getColumnStartIndex()
        {
            // Player p starts at p*36, so player 3 covers slots 108 to 143.
            return mCol * MAX_PLAYER_ROWS;
        }
        
        @Override
        public int columnSize()
        {
            return MAX_PLAYER;
        }
        
        @Override
        public int getColumnName()
        {
            return 0;
        }
        
        @Override
        public int size()
        {
            return MAX_PLAYER_ROWS;
        }
    }
    
    private static class DeckColumn extends PackList
    {
        /**
         * 4*36 + 2*8 = 160, just after the move columns.
         */
        public static final int COLUMN_START_INDEX = MAX_PLAYER_ROWS * MAX_PLAYER + MAX_MOVE * MAX_MOVE_ROWS;
        
        @Override
        public int size()
        {
            return MAX_DECK_ROWS;
        }
        
        @Override
        protected int getColumnStartIndex()
        {
            return COLUMN_START_INDEX;
        }
        
        @Override
        public int columnSize()
        {
            return 1;
        }
        
        @Override
        public int getColumnName()
        {
            return 2;
        }
        
    }
    
    private static class TrashColumn extends PackList
    {
        /**
         * 160 + 36 = 196, so the trash ends at slot 231, the last slot of the array.
         */
        public static final int COLUMN_START_INDEX = MAX_PLAYER_ROWS * MAX_PLAYER + MAX_MOVE * MAX_MOVE_ROWS + MAX_DECK_ROWS;
        
        @Override
        public int size()
        {
            return MAX_TRASH_ROWS;
        }
        
        @Override
        protected int getColumnStartIndex()
        {
            return COLUMN_START_INDEX;
        }
        
        @Override
        public int columnSize()
        {
            return 1;
        }
        
        @Override
        public int getColumnName()
        {
            return 3;
        }
        
    }
}

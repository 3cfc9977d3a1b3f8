package ru.belnotra.atlas.android.game.kozel.environment;

@SuppressWarnings("unused")
public interface Contract {      

	/**
	 * The first general (3 players, team 0).
	 */
	public static final int GENERAL3_0 = 0;
	/**
	 * The second general (3 players, team 1).
	 */
	public static final int GENERAL3_1 = GENERAL3_0 + 1;
	/**
	 * The first general (4 players, team 0).
	 */
	public static final int GENERAL4_0 = 0;
	/**
	 * The second general (4 players, team 1).
	 */
	public static final int GENERAL4_1 = GENERAL4_0 + 1;
	/**
	 * The third general 1 (4 players).
	 */
	public static final int GENERAL4_2 = GENERAL4_0 + 2;
	/**
	 * The third general 2 (4 players).
	 */
	public static final int GENERAL4_3 = GENERAL4_0 + 3;        
	/**
	 * Minimum weight of a trump card.
	 */
	public static final int TRUMP_MIN_WEIGHT = 10;
        
        /**
         * Contract implementations answer rules questions for the kozel game; the GENERAL
         * constants are team indices, and the 3- and 4-player sets both start at 0, so a value
         * means nothing without the player count.
         */
        public int getTrump1();
        
        public int getGeneral3();
        
        public int getGeneral4();
        
        public boolean hasRetake1();
        
        public boolean hasRetake2();
        
        public boolean hasRetake3();
        
        public int getRetake1();
        
        /**
         * Get points for the card.
         * @param card id card [0 - the maximum value in the deck] 
         * @return points
         */
        public int getCardPoint(int card);
        
        /**
         * Get a weight of card in the game.
         * @param card id card [0 - the maximum value in the deck]
         * @param trump trump suit
         * @return a weight of the card
         */
        public int getCardWeight(int card, int trump);
        
        public boolean isTrump(int card, int trump);
        
        public int[] deckValues();
        
        public int nextPlayer(int player);
        
        public int nextTeamPlayer(int player);
        
        public int minKocherga();
        
        public int maxKocherga();
        
        public int playerSize();
        
        /**
         * Records in playerExclude which suit a player cannot hold, seen from the drawing that
         * began at beginDrawing; the array is written in place.
         */
        public void addExcludedSuit(int player, int suit, int beginDrawing, byte[] playerExclude);
        
        /**
         * Same in-place update as addExcludedSuit, but for the trump suit.
         */
        public void addExcludedTrump(int player, int trump, byte[] playerExclude);
}

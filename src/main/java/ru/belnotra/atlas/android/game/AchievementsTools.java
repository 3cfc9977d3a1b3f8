/*
 * Grants achievement credits only when play time reaches at least 70 percent of the total game
 * time.
 */
package ru.belnotra.atlas.android.game;

public class AchievementsTools {
	private static final int ACHIEVEMENT_PERCENT_TIME_GAME_NET = 70;


	public static int calculateCreditsByTime(int achievementCredits, long sumTimeGame, long playTime) {
		int rc;
		
		// E.g. 69 of 100 gives 0; 70 of 100 gives full credits; a total of 0 gives 0.
		if (   sumTimeGame <= 0L
	        || playTime * 100L / sumTimeGame < ACHIEVEMENT_PERCENT_TIME_GAME_NET) {
			rc = 0;
		} else  {
			rc = achievementCredits;
		}
		
		return rc;
	}
}

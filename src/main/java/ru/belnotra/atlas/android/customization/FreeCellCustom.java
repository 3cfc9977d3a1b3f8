/*
 * Describes the FreeCell solitaire to the shared game framework: fixed ID 5, name, icon, main
 * screen, activity and preference classes, help page, one leaderboard, achievement IDs, and two
 * remote config keys for ad counting at new game and game over. Localized strings and integers
 * come from the inherited resources handle, and the player count stays at the base default of one.
 */
package ru.belnotra.atlas.android.customization;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.freecell.FCPreferenceFrag;
import ru.belnotra.atlas.android.activities.freecell.FreeCellActivity;

public class FreeCellCustom extends GameCustom {

    /**
     * Cap returned by maxLeaderBoard for every difficulty, since the argument is ignored.
     */
    private static final int MAX_LEADER_BOARD = 1000;

    public FreeCellCustom(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getGameId() {
        return 5;
    }

    @Override
    public String getGameNameAsId() {
        return "FreeCell";
    }

    @Override
    public int getGameIcon() {
        return R.drawable.icon_15_soliter_01;
    }

    @Override
    public String getGameName() {
        return res.getString(R.string.freecell_game_name);
    }

    @Override
    public int getMainScreenId() {
        return R.id.freecell_screen;
    }

    @Override
    public Class<?> getMainActivityClass() {
        return FreeCellActivity.class;
    }

    @Override
    public Class<?> getPreferenceClass() {
        return FCPreferenceFrag.class;
    }

    @Override
    public String getHelpFileName() {
        return "help_freecell.html";
    }

    @Override
    public int maxLeaderBoard(int difficulty) {
        return MAX_LEADER_BOARD;
    }

    /**
     * A single statistic slot, matching the inherited single-player count.
     */
    @Override
    public int getStatisticSize() {
        return 1;
    }

    @Override
    public int getAchievementScoreTimeGameNet() {
        return res.getInteger(R.integer.freecell_achievement_score_time_game_net);
    }

    /**
     * Difficulty is ignored, so all FreeCell scores go to one leaderboard.
     */
    @Override
    public String getLeaderBoardId(int difficulty) {
        return res.getString(R.string.leaderboard_freecell);
    }

    @Override
    public String getAchievement100gamesId() {
        return res.getString(R.string.achievement_freecell_100_wins);
    }

    @Override
    public String getAchievementSevenDaysAWeekId() {
        return res.getString(R.string.achievement_freecell_all_week);
    }

    @Override
    public String[] getGlobalConfigKeysToLong() {

        return new String[] {
                "keyAdICountNewGameFreeCell",
                "keyAdICountGameOverFreeCell"
        };
    }
}

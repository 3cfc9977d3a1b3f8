/*
 * Describes the Thousand card game to the shared game framework: fixed ID 1, name, icon, main
 * screen, activity and preference classes, help page, per-difficulty leaderboards, achievement IDs
 * and ad-count config keys for round end and game over. Extra getters give a pass-animation period
 * from an integer resource and a time value per level.
 */
package ru.belnotra.atlas.android.customization;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.thousand.TPreferenceFrag;
import ru.belnotra.atlas.android.activities.thousand.ThousandActivity;

public class ThousandCustom extends GameCustom {

    public ThousandCustom(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getGameId() {
        return 1;
    }

    @Override
    public String getGameNameAsId() {
        return "Thousand";
    }

    @Override
    public int getGameIcon() {
        return R.drawable.icon_09_1000plus_01;
    }

    @Override
    public String getGameName() {
        return res.getString(R.string.t_game_name);
    }

    @Override
    public int getMainScreenId() {
        return R.id.thousand_screen;
    }

    @Override
    public Class<?> getMainActivityClass() {
        return ThousandActivity.class;
    }

    @Override
    public Class<?> getPreferenceClass() {
        return TPreferenceFrag.class;
    }

    @Override
    public String getHelpFileName() {
        return "help_thousand.html";
    }

    /**
     * One statistic slot per player, so this returns 3 through getMaxPlayers.
     */
    @Override
    public int getStatisticSize() {
        return getMaxPlayers();
    }

    @Override
    public int getMaxPlayers() {
        return 3;
    }

    @Override
    public int getAchievementScoreTimeGameNet() {
        return res.getInteger(R.integer.thousand_achievement_score_time_game_net);
    }

    /**
     * Difficulties 1 to 3 each have a leaderboard; 0, negative or higher values return null.
     */
    @Override
    public String getLeaderBoardId(int difficulty) {
        switch (difficulty) {
            case 1:
                return res.getString(R.string.leaderboard_thousand_beginner);
            case 2:
                return res.getString(R.string.leaderboard_thousand_intermediate);
            case 3:
                return res.getString(R.string.leaderboard_thousand_advanced);
        }
        return null;
    }

    @Override
    public String getAchievement100gamesId() {
        return res.getString(R.string.achievement_thousand_100_games);
    }

    @Override
    public String getAchievementSevenDaysAWeekId() {
        return res.getString(R.string.achievement_thousand_all_week);
    }

    @Override
    public String[] getGlobalConfigKeysToLong() {

        return new String[] {
                "keyAdICountEndRoundThousand",
                "keyAdICountGameOverThousand"
        };
    }


    /**
     * @return Период показа анимации пасса.
     */
    public int getShowPassPeriod() {
        return res.getInteger(R.integer.nine_show_pass_period);
    }

    /**
     * Levels 1, 2 and 3 give 500, 1000 and 2000; any other level falls through to 500, the same as
     * level 1.
     */
    public int getTimeLeadScan(int level) {
        switch (level) {
            case 1:
                return 500;
            case 2:
                return 1000;
            case 3:
                return 2000;
        }
        return 500;
    }



}

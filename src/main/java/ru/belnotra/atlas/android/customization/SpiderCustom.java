/*
 * Describes the Spider solitaire to the shared game framework: fixed ID 4, name, icon, main
 * screen, activity and preference classes, help page, achievement IDs and ad-count config keys for
 * new game and game over. Leaderboard selection compares the difficulty against numbers parsed
 * from the difficulty-level string resources, so the mapping follows whatever values those
 * resources hold.
 */
package ru.belnotra.atlas.android.customization;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.spider.SpiderActivity;
import ru.belnotra.atlas.android.activities.spider.SpiderPreferenceFrag;

public class SpiderCustom extends GameCustom {

    /**
     * Returned for every difficulty; maxLeaderBoard ignores its argument.
     */
    private static final int MAX_LEADER_BOARD = 1300;

    public SpiderCustom(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getGameId() {
        return 4;
    }

    @Override
    public String getGameNameAsId() {
        return "Spider";
    }

    @Override
    public int getGameIcon() {
        return R.drawable.icon_14_spider_0001;
    }

    @Override
    public String getGameName() {
        return res.getString(R.string.spider_game_name);
    }

    @Override
    public int getMainScreenId() {
        return R.id.spider_screen;
    }

    @Override
    public Class<?> getMainActivityClass() {
        return SpiderActivity.class;
    }

    @Override
    public Class<?> getPreferenceClass() {
        return SpiderPreferenceFrag.class;
    }

    @Override
    public String getHelpFileName() {
        return "help_spider.html";
    }

    @Override
    public int maxLeaderBoard(int difficulty) {
        return MAX_LEADER_BOARD;
    }

    /**
     * Three statistic slots, independent of the inherited single-player count.
     */
    @Override
    public int getStatisticSize() {
        return 3;
    }

    @Override
    public int getAchievementScoreTimeGameNet() {
        return res.getInteger(R.integer.spider_achievement_score_time_game_net);
    }

    /**
     * Each call parses the three level strings in order and returns the first matching
     * leaderboard; no match yields null. A level string that is not a decimal integer makes
     * Integer.parseInt throw NumberFormatException.
     */
    @Override
    public String getLeaderBoardId(int difficulty) {

        if (Integer.parseInt(res.getString(R.string.settings_spider_difficulty_level_0)) == difficulty) {

            return res.getString(R.string.leaderboard_spider_beginner);
        } else if (Integer.parseInt(res.getString(R.string.settings_spider_difficulty_level_1)) == difficulty) {

            return res.getString(R.string.leaderboard_spider_intermediate);
        } else if (Integer.parseInt(res.getString(R.string.settings_spider_difficulty_level_2)) == difficulty) {

            return res.getString(R.string.leaderboard_spider_advanced);
        }
        return null;
    }

    @Override
    public String getAchievement100gamesId() {
        return res.getString(R.string.achievement_spider_100_wins);
    }

    @Override
    public String getAchievementSevenDaysAWeekId() {
        return res.getString(R.string.achievement_spider_all_week);
    }

    @Override
    public String[] getGlobalConfigKeysToLong() {

        return new String[] {
                "keyAdICountNewGameSpider",
                "keyAdICountGameOverSpider"
        };
    }
}

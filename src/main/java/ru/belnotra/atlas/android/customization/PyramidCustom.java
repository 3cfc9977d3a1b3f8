/*
 * Describes the Pyramid solitaire to the shared game framework: fixed ID 6, name, icon, main
 * screen, activity and preference classes, help page, achievement IDs and ad-count config keys for
 * new game and game over. Two difficulty constants select which leaderboard a score goes to, while
 * the leaderboard cap stays at the base default of Integer.MAX_VALUE.
 */
package ru.belnotra.atlas.android.customization;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.pyramid.PyramidActivity;
import ru.belnotra.atlas.android.activities.pyramid.PyramidPreferenceFrag;

public class PyramidCustom extends GameCustom {

    /**
     * Difficulty values compared in getLeaderBoardId; only these two map to a leaderboard.
     */
    public static final int DIFFICULTY_STANDART = 1;
    public static final int DIFFICULTY_NO_SCORING = 0;

    public static final String PYRAMID = "Pyramid";

    public PyramidCustom(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getGameId() {
        return 6;
    }

    @Override
    public String getGameNameAsId() {
        return PYRAMID;
    }

    @Override
    public int getGameIcon() {
        return R.drawable.icon_pyramid;
    }

    @Override
    public String getGameName() {
        return res.getString(R.string.pyramid_game_name);
    }

    @Override
    public int getMainScreenId() {
        return R.id.pyramid_screen;
    }

    @Override
    public Class<?> getMainActivityClass() {
        return PyramidActivity.class;
    }

    @Override
    public Class<?> getPreferenceClass() {
        return PyramidPreferenceFrag.class;
    }

    @Override
    public String getHelpFileName() {
        return "help_pyramid.html";
    }

    @Override
    public int getStatisticSize() {
        return 3;
    }

    @Override
    public int getAchievementScoreTimeGameNet() {
        return res.getInteger(R.integer.pyramid_achievement_score_time_game_net);
    }

    /**
     * Difficulty 1 picks the main leaderboard and 0 the timed one; any other value, such as 2,
     * yields null, so callers must handle a missing ID.
     */
    @Override
    public String getLeaderBoardId(int difficulty) {
        if (DIFFICULTY_STANDART == difficulty) {
            return res.getString(R.string.leaderboard_pyramid);
        } else if (DIFFICULTY_NO_SCORING == difficulty) {
            return res.getString(R.string.leaderboard_pyramid_standard_timed);
        }
        return null;
    }

    @Override
    public String getAchievement100gamesId() {
        return res.getString(R.string.achievement_pyramid_100_wins);
    }

    @Override
    public String getAchievementSevenDaysAWeekId() {
        return res.getString(R.string.achievement_pyramid_all_week);
    }

    @Override
    public String[] getGlobalConfigKeysToLong() {

        return new String[] {
                "keyAdICountNewGamePyramid",
                "keyAdICountGameOverPyramid"
        };
    }
}

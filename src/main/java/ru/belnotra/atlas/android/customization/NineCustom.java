/*
 * Describes the Nine card game to the shared game framework: fixed ID 0, name, icon, main screen,
 * activity and preference classes, help page, achievement IDs and ad-count config keys for round
 * end and game over. Leaderboard methods keep the base defaults, so no leaderboard ID is returned.
 * Two extra getters read a default rate and a pass-animation period from integer resources.
 */
package ru.belnotra.atlas.android.customization;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.nine.NineActivity;
import ru.belnotra.atlas.android.activities.nine.NinePreferenceFrag;

public class NineCustom extends GameCustom {

    public NineCustom(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getGameId() {
        return 0;
    }

    @Override
    public String getGameNameAsId() {
        return "Nine";
    }

    @Override
    public int getGameIcon() {
        return R.drawable.icon_17_9nine_01;
    }

    @Override
    public String getGameName() {
        return res.getString(R.string.nine_game_name);
    }

    @Override
    public int getMainScreenId() {
        return R.id.nine_screen;
    }

    @Override
    public Class<?> getMainActivityClass() {
        return NineActivity.class;
    }

    @Override
    public Class<?> getPreferenceClass() {
        return NinePreferenceFrag.class;
    }

    @Override
    public String getHelpFileName() {
        return "help_nine.html";
    }

    /**
     * Sized per player, so this returns 3 through getMaxPlayers.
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
        return res.getInteger(R.integer.nine_achievement_score_time_game_net);
    }

    @Override
    public String getAchievement100gamesId() {
        return res.getString(R.string.achievement_nine_100_wins);
    }

    @Override
    public String getAchievementSevenDaysAWeekId() {
        return res.getString(R.string.achievement_nine_all_week);
    }

    @Override
    public String[] getGlobalConfigKeysToLong() {

        return new String[] {
                "keyAdICountEndRoundNine",
                "keyAdICountGameOverNine"
        };
    }



    /**
     * Read from resources on each call, so it follows the context last given to the constructor or
     * onCreate.
     */
    public int getRateDefault() {
        return res.getInteger(R.integer.nine_rate);
    }

    /**
     * @return Период показа анимации пасса.
     */
    public int getShowPassPeriod() {
        return res.getInteger(R.integer.nine_show_pass_period);
    }

}

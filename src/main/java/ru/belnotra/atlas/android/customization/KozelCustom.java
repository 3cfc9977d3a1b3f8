/*
 * Describes the Kozel card game to the shared game framework: fixed ID 7, name, icon, main screen,
 * activity and preference classes, help page, achievement IDs and ad-count config keys for round
 * end and game over. No leaderboard getter is overridden, so the base returns null for the
 * leaderboard ID and Integer.MAX_VALUE for its cap. An extra method maps a level to a time value.
 */
package ru.belnotra.atlas.android.customization;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.kozel.KozelActivity;
import ru.belnotra.atlas.android.activities.kozel.KozelPreferenceFrag;

public class KozelCustom extends GameCustom {

    public KozelCustom(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getGameId() {
        return 7;
    }

    @Override
    public String getGameNameAsId() {
        return "Kozel";
    }

    @Override
    public int getGameIcon() {
        return R.drawable.icon_kozel;
    }

    @Override
    public String getGameName() {
        return res.getString(R.string.kozel_game_name);
    }

    @Override
    public int getMainScreenId() {
        return R.id.kozel_screen;
    }

    @Override
    public Class<?> getMainActivityClass() {
        return KozelActivity.class;
    }

    @Override
    public Class<?> getPreferenceClass() {
        return KozelPreferenceFrag.class;
    }

    @Override
    public String getHelpFileName() {
        return "help_kozel.html";
    }

    /**
     * Statistics are kept per player, so the size follows getMaxPlayers and is 4.
     */
    @Override
    public int getStatisticSize() {
        return getMaxPlayers();
    }

    @Override
    public int getMaxPlayers() {
        return 4;
    }

    @Override
    public int getAchievementScoreTimeGameNet() {
        return res.getInteger(R.integer.kozel_achievement_score_time_game_net);
    }

    @Override
    public String getAchievement100gamesId() {
        return res.getString(R.string.achievement_kozel_100_games);
    }

    @Override
    public String getAchievementSevenDaysAWeekId() {
        return res.getString(R.string.achievement_kozel_all_week);
    }

    @Override
    public String[] getGlobalConfigKeysToLong() {

        return new String[] {
                "keyAdICountEndRoundKozel",
                "keyAdICountGameOverKozel"
        };
    }

    /**
     * Levels 1, 2 and 3 give 500, 1500 and 3000; any other level, including 0 or a negative one,
     * falls through to 500.
     */
    public int getTimeLeadScan(int level) {
        switch (level) {
            case 1:
                return 500;
            case 2:
                return 1500;
            case 3:
                return 3000;
        }
        return 500;
    }
}

/*
 * Describes the Durak card game to the shared game framework: fixed ID 3, name, icon, main screen,
 * activity and preference classes, help page, leaderboard and achievement IDs, and the remote
 * config key for ad counting at game over. Text and numeric values come from the resources handle
 * inherited from the base class, and one extra getter supplies a toast display period.
 */
package ru.belnotra.atlas.android.customization;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.durak.DurakActivity;
import ru.belnotra.atlas.android.activities.durak.DurakPreferenceFrag;

public class DurakCustom extends GameCustom {

    /**
     * The same cap applies to every difficulty, because maxLeaderBoard ignores its argument.
     */
    private static final int MAX_LEADER_BOARD = 500;

    public DurakCustom(@NonNull Context context) {
        super(context);
    }

    public int getShowToastPeriod() {
        return res.getInteger(R.integer.durak_show_toast_period);
    }

    @Override
    public int getGameId() {
        return 3;
    }

    @Override
    public String getGameNameAsId() {
        return "Durak";
    }

    @Override
    public int getGameIcon() {
        return R.drawable.icon_durak;
    }

    @Override
    public String getGameName() {
        return res.getString(R.string.durak_game_name);
    }

    @Override
    public int getMainScreenId() {
        return R.id.durak_screen;
    }

    @Override
    public Class<?> getMainActivityClass() {
        return DurakActivity.class;
    }

    @Override
    public Class<?> getPreferenceClass() {
        return DurakPreferenceFrag.class;
    }

    @Override
    public String getHelpFileName() {
        return "help_durak.html";
    }

    @Override
    public int maxLeaderBoard(int difficulty) {
        return MAX_LEADER_BOARD;
    }

    /**
     * One statistic slot per player, so this follows getMaxPlayers and yields 4.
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
        return res.getInteger(R.integer.durak_achievement_score_time_game_net);
    }

    /**
     * One leaderboard serves all difficulties; the argument is ignored.
     */
    @Override
    public String getLeaderBoardId(int difficulty) {
        return res.getString(R.string.leaderboard_durak);
    }

    @Override
    public String getAchievement100gamesId() {
        return res.getString(R.string.achievement_durak_100_games);
    }

    @Override
    public String getAchievementSevenDaysAWeekId() {
        return res.getString(R.string.achievement_durak_all_week);
    }

    @Override
    public String[] getGlobalConfigKeysToLong() {

        return new String[] {
                "keyAdICountGameOverDurak"
        };
    }
}

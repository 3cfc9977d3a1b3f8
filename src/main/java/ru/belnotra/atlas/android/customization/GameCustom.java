/*
 * Abstract base that each game's customization extends: subclasses supply the game ID, name, icon,
 * screen and activity classes, help file and achievement data, while defaults here cover
 * leaderboards, player count, remote config keys and the Firestore seed query. The shared
 * resources handle is set at construction and replaced by onCreate, so getters that read resources
 * use the latest context passed in.
 */
package ru.belnotra.atlas.android.customization;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import com.google.firebase.firestore.Query;

import ru.belnotra.atlas.android.firebase.firestore.SeedFilters;

public abstract class GameCustom {

    public Resources res;

    public GameCustom(@NonNull Context context) {
        res = context.getResources();
    }

    public void onCreate(@NonNull Context context) {
        res = context.getResources();
    }

    public int getTimeoutHints() {
        return 5000;
    }

    public abstract int getGameId();

    public abstract String getGameNameAsId();

    public abstract int getGameIcon();

    public abstract String getGameName();

    public abstract int getMainScreenId();

    public abstract Class<?> getMainActivityClass();

    public abstract Class<?> getPreferenceClass();

    public abstract String getHelpFileName();

    /**
     * Default cap of Integer.MAX_VALUE for every difficulty unless a subclass overrides it.
     */
    public int maxLeaderBoard(int difficulty) {
        return Integer.MAX_VALUE;
    }

    public abstract int getStatisticSize();

    public int getMaxPlayers() {
        return 1;
    }

    public abstract int getAchievementScoreTimeGameNet();

    /**
     * Null here and in the two achievement getters below is what subclasses without those entries
     * return.
     */
    public String getLeaderBoardId(int difficulty) {
        return null;
    }

    public String getAchievement100gamesId() {
        return null;
    }

    public String getAchievementSevenDaysAWeekId() {
        return null;
    }

    public String[] getGlobalConfigKeysToLong() {

        return new String[0];
    }

    public String[] getGlobalConfigKeysToBool() {

        return new String[0];
    }

    @NonNull
    public SeedFilters getSeedFilters() {
        // Orders by timestamp, newest first, and matches viewsDeck to the zero-based deck plus
        // one, so deck 0 matches documents with viewsDeck 1.
        return (query, deck, difficulty) -> {
            return query.orderBy("timestamp", Query.Direction.DESCENDING)
                    .whereEqualTo("viewsDeck", deck + 1);
        };
    }

    public int deckDifficultySize() {
        return 1;
    }
}

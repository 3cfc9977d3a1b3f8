/*
 * Keeps two values per game, the last game date and a seven-day count, in a BasePreferences store
 * whose name is the package name plus the game id, so each game id has its own store. Each setter
 * saves with edit() and then apply().
 */
package ru.belnotra.atlas.android.configuration;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.belnotra.atlas.android.configuration.defaults.DefaultValues;
import ru.belnotra.atlas.android.firebase.firestore.BasePreferences;

public class AccumulatedStatistics extends BasePreferences {


    public AccumulatedStatistics(@NonNull Context context, int gameId) {
        super(context, "Users", context.getPackageName() + "_preferences_game_as_" + gameId,
                new DefaultValues());
    }

    public long getLastGameDate() {
        return getLong("LastGameDate", null);
    }

    public void setLastGameDate(long date) {
        edit().putLong("LastGameDate", date, null).apply();
    }

    public int getSevenDaysWeekCount() {
        // The count is stored as a long, so this cast truncates any stored value outside the int
        // range.
        return (int) getLong("SevenDaysWeekCount", null);
    }

    public void setSevenDaysWeekCount(int count) {
        edit().putLong("SevenDaysWeekCount", count, null).apply();
    }


}

/*
 * Declares the settings contract shared by configurations, on top of GamePreferences and
 * IConfiguration. It covers theme, language, selected game, version history, account, purchase and
 * sign-in flags, and per-game statistics. AndroidConfiguration implements the abstract members.
 * The concrete members here are empty hooks plus a statistics cache keyed by game id, which
 * subclasses fill and read through getAccumulatedStatistics.
 */
package ru.belnotra.atlas.android.configuration.old;

import android.os.Bundle;
import android.util.SparseArray;
import android.widget.Checkable;

import ru.belnotra.atlas.android.configuration.AccumulatedStatistics;

public abstract class Configuration extends GamePreferences implements IConfiguration {

	public static final int THEME_MODE_MAIN = 0;
	public static final String KEY_LANGUAGE = "config_key_locale";

    /**
     * Maps each game id to its statistics. A lookup returns null for an id that was never cached.
     */
    public SparseArray<AccumulatedStatistics> accumulatedStatistics = new SparseArray<>();

	public Configuration(String preferencesName, int preferencesMode) {
		super(preferencesName, preferencesMode);
	}

    /**
     * Does nothing here. AndroidConfiguration overrides it to keep a view in sync with a boolean
     * key.
     */
    public void putCheckable(String key, Checkable checkable) {
    }

    public abstract String saveStringSetting(String key, String value);

    public abstract boolean saveBooleanSetting(String key, boolean value);

	public void merge() {
	}

	public abstract int getThemeId(int mode);
	
	public abstract void setTheme(String theme);
	
	public abstract boolean existTheme();

	public abstract String getTheme();
	
	public abstract void setHistoryVersions(String versions);
	
	public abstract String getHistoryVersions();
	
	public abstract void setSelectedGame(int gameType);
	
	public abstract int getSelectedGame();
	
	public abstract void setLanguage(String language);
	
	public abstract String getLanguage();

    public abstract void onPreferencesUpdated(String key);

    public AccumulatedStatistics getAccumulatedStatistics(int gameId) {
        return accumulatedStatistics.get(gameId);
    }

    /**
     * Clears the cache but keeps the entry for gameId. If that id was never cached, null is stored
     * under it, and AndroidConfiguration.getAccumulatedStatistics treats the null as absent and
     * creates a new instance.
     */
    public void removeAllAccumulatedStatisticsExcluding(int gameId) {
        AccumulatedStatistics as = getAccumulatedStatistics(gameId);
        accumulatedStatistics.clear();
        accumulatedStatistics.put(gameId, as);
    }

	public abstract boolean isLandActionBarStart();
	
    public abstract void setLandActionBarStart(boolean isShow);

    public abstract boolean isRecentChanges();

    public abstract void setRecentChanges(boolean isRecentChanges);

    public abstract String getPersonId();

    public abstract void setPersonId(String personId);

    public abstract int getCredits();

    public abstract void addCredits(int credits);

    public abstract void setAcquiredContent(String key, boolean isAcquired);

    public abstract boolean getAcquiredContent(String key);

    public abstract boolean isECOMode();

    public abstract void setECOMode(boolean isECOMode);

    public abstract void setKeepScreenOnAllGame(boolean keepScreenOn);

    public abstract void setMoveByClickOnlyAllGame(boolean isMoveByClickOnly);

    public abstract void setSoundOnAllGame(boolean isSOn);

    public abstract void setGmsSignInDisabled(boolean isDisabled);

    public abstract boolean isGmsSignInDisabled();

    public void onSignInSucceeded() {

    }

    public abstract Bundle getAcquiredContents();

}

/*
 * Implements the configuration contract on an Android SharedPreferences file named in the
 * constructor. One editor is created once and shared by every setter. Most setters commit
 * synchronously. applyBoolean, applyInt and apply write asynchronously, and putBoolean and putInt
 * only stage a change. The instance listens for changes to its own file so that Checkable views
 * registered under a key follow that boolean. Per-game AccumulatedStatistics are created lazily
 * and cached in the inherited sparse array. Boolean defaults come from app resources, and the
 * remote-config defaults map is built from the same getters.
 */
package ru.belnotra.atlas.android.configuration.old;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Checkable;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.configuration.AccumulatedStatistics;
import ru.belnotra.atlas.android.configuration.ConfigKeys;
import ru.belnotra.atlas.android.util.Utilites;

public abstract class AndroidConfiguration extends Configuration implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "AndroidConfiguration";

    /**
     * Created lazily by putCheckable. While it is null, onSharedPreferenceChanged has nothing to
     * update.
     */
    private HashMap<String, Checkable> checkables;
    protected Context context;
    protected SharedPreferences settings;
    /**
     * Shared by all setters. A change staged by putBoolean or putInt without apply stays pending,
     * and the next commit or apply saves it, even one made by an unrelated setter.
     */
    protected SharedPreferences.Editor editor;
    protected Resources res;

    protected AndroidConfiguration(Context context, String preferencesName, int mode) {
        super(preferencesName, mode);
        this.context = context;
        this.settings = context.getSharedPreferences(preferencesName, mode);
        this.editor = settings.edit();
        // After registration, every write to this file, including writes from this class's own
        // setters, calls onSharedPreferenceChanged.
        settings.registerOnSharedPreferenceChangeListener(this);
        this.res = context.getResources();
    }

    /**
     * Pushes a changed value to the Checkable registered under that key and ignores keys with no
     * registered view. If the key holds a non-boolean value, getBoolean throws ClassCastException;
     * the exception is logged and the view is left as it was.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ( checkables == null )
            return;
        Checkable checkable = checkables.get(key);
        if (checkable == null)
            return;
        try {
            checkable.setChecked(prefs.getBoolean(key, false));
        } catch (ClassCastException e) {
            Log.e(TAG, "onSharedPreferenceChanged ", e);
        }
    }

    /**
     * Keeps one view per key, so a second call with the same key replaces the earlier view. The
     * view is not set to the current value here; it changes only on the next write to the key.
     */
    @Override
    public void putCheckable(String key, Checkable checkable) {
        if ( checkables == null )
            checkables = new HashMap<>();
        checkables.put(key, checkable);
    }

    /**
     * Saves synchronously with commit and returns the value passed in, whatever commit returned.
     */
    @Override
    public String saveStringSetting(String key, String value) {
        editor.putString(key, value).commit();
        return value;
    }

    @Override
    public boolean saveBooleanSetting(String key, boolean value) {
        editor.putBoolean(key, value).commit();
        return value;
    }

    /**
     * Returns the cached statistics for gameId. On the first request it creates an instance backed
     * by that game's own store and caches it, so later calls get the same object.
     */
    @Override
    public AccumulatedStatistics getAccumulatedStatistics(int gameId) {
        AccumulatedStatistics as = super.getAccumulatedStatistics(gameId);
        if (as != null) {
            return as;
        }
        as = new AccumulatedStatistics(context, gameId);
        accumulatedStatistics.put(gameId, as);
        return as;
    }

    @Override
    public int getSelectedGame() {
        return settings.getInt("configuration_key_game_select", -1);
    }

    @Override
    public void setSelectedGame(int gameType) {
        editor.putInt("configuration_key_game_select", gameType);
        editor.commit();
    }

    @Override
    public String getHistoryVersions() {
        return settings.getString("config_key_history_versions", null);
    }

    @Override
    public void setHistoryVersions(String versions) {
        editor.putString("config_key_history_versions", versions);
        editor.commit();
    }

    /**
     * The stored value is a theme index kept as a string. getThemeId parses it, and the
     * def_value_themes resource supplies the default.
     */
    @Override
    public String getTheme() {
        String defaultIndexString = res.getString(R.string.def_value_themes);
        return settings.getString("config_key_themes", defaultIndexString);
    }

    @Override
    public void setTheme(String theme) {
        editor.putString("config_key_themes", theme);
        editor.commit();
    }

    @Override
    public boolean existTheme() {
        return settings.contains("config_key_themes");
    }

    /**
     * Parses the stored theme string as an index into THEME_IDS. If the string does not parse or
     * is past the end, the resource default is parsed instead, and 0 is used if that also fails.
     * The default string is then saved as the theme. Example: with two theme ids a stored "5"
     * fails 5 >= 2, so the default is used and written back. Any mode other than
     * THEME_MODE_NO_ACTION_BAR picks from THEME_IDS.
     */
    @Override
    public int getThemeId(int mode) {
        String defaultIndexString = res.getString(R.string.def_value_themes);
        String indexString = settings.getString("config_key_themes", defaultIndexString);
        Integer index = Utilites.parseInt(indexString);
        if (index == null || index >= ConfigValues.THEME_IDS.length) {
            index = Utilites.parseInt(defaultIndexString);
            if (index == null || index >= ConfigValues.THEME_IDS.length) {
                Log.w(TAG, "ThemeIndex invalid. defaultIndexString:" + defaultIndexString);
                index = 0;
            }
            setTheme(defaultIndexString);
        }
        if (mode == ConfigValues.THEME_MODE_NO_ACTION_BAR) {
            return ConfigValues.THEME_NO_ACTION_BAR_IDS[index];
        } else {
            return ConfigValues.THEME_IDS[index];
        }
    }

    @Override
    public void setLanguage(String language) {
        editor.putString(Configuration.KEY_LANGUAGE, language);
        editor.commit();
    }

    @Override
    public String getLanguage() {
        return settings.getString(Configuration.KEY_LANGUAGE, null);
    }

    @Override
    public boolean isLandActionBarStart() {
        return settings.getBoolean("configKeyLandActionBarStart", false);
    }

    @Override
    public void setLandActionBarStart(boolean isShow) {
        editor.putBoolean("configKeyLandActionBarStart", isShow);
        editor.commit();
    }

    @Override
    public boolean isRecentChanges() {
        return settings.getBoolean("configuration_key_recent_changes", false);
    }

    @Override
    public void setRecentChanges(boolean isRecentChanges) {
        editor.putBoolean("configuration_key_recent_changes", isRecentChanges);
        editor.commit();
    }

    /**
     * Private file names are the preferences name, an underscore, then the given name. For
     * example, preferences "game" and name "x" give "game_x", so configurations with different
     * preferences names use separate files.
     */
    @Override
    protected InputStream openFileInput(String name) throws FileNotFoundException {
        StringBuilder sb = new StringBuilder(getPreferencesName()).append("_").append(name);
        return context.openFileInput(sb.toString());
    }

    @Override
    protected OutputStream openFileOutput(String name) throws FileNotFoundException {
        StringBuilder sb = new StringBuilder(getPreferencesName()).append("_").append(name);
        return context.openFileOutput(sb.toString(), Context.MODE_PRIVATE);
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        return settings;
    }

    @Override
    public String getPersonId() {
        return settings.getString("keyPersonId", null);
    }

    @Override
    public void setPersonId(String personId) {
        editor.putString("keyPersonId", personId).commit();
    }

    @Override
    public int getCredits() {
        return settings.getInt("config_key_achievement", 0);
    }

    @Override
    public void addCredits(int credits) {}

    /**
     * The flag is stored under a key that ConfigKeys derives from the content key.
     * getAcquiredContent reads through the same derivation, so the two methods must stay in step.
     */
    @Override
    public void setAcquiredContent(String key, boolean isAcquired) {
        String keyAcquired = ConfigKeys.Companion.getShopAcquiredKey(key);
        editor.putBoolean(keyAcquired, isAcquired).commit();
    }

    @Override
    public boolean getAcquiredContent(@NonNull String key) {
        String keyAcquired = ConfigKeys.Companion.getShopAcquiredKey(key);
        return settings.getBoolean(keyAcquired, false);
    }

    @Override
    public Bundle getAcquiredContents() {
        return null;
    }

    @Override
    public boolean isECOMode() {
        return settings.getBoolean("configKeyECOMode", false);
    }

    @Override
    public void setECOMode(boolean isECOMode) {
        editor.putBoolean("configKeyECOMode", isECOMode).commit();
    }

    @Override
    public void setKeepScreenOnAllGame(boolean keepScreenOn) {}

    @Override
    public void setMoveByClickOnlyAllGame(boolean isMoveByClickOnly) {}

    @Override
    public void setSoundOnAllGame(boolean isSOn) {}

    /**
     * Unlike putBoolean, this saves at once, though asynchronously. The apply also saves anything
     * staged earlier on the shared editor.
     */
    @Override
    public void applyBoolean(String key, boolean value) {
        editor.putBoolean(key, value).apply();
    }

    /**
     * Only stages the change. Nothing is saved until apply() or another setter commits the shared
     * editor.
     */
    @Override
    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
    }

    /**
     * A missing key falls back to getDefBool, so a subclass that overrides getDefBool changes the
     * defaults seen here and in isGmsSignInDisabled.
     */
    @Override
    public boolean getBoolean(String key) {
        return settings.getBoolean(key, getDefBool(key));
    }

    @Override
    public int getInt(String key) {
        return settings.getInt(key, getDefInt(key));
    }

    @Override
    public void applyInt(String key, int value) {
        editor.putInt(key, value).apply();
    }

    @Override
    public void putInt(String key, int value) {
        editor.putInt(key, value);
    }

    @Override
    public void apply() {
        editor.apply();
    }

    @Override
    public void onPreferencesUpdated(String key) {}

    /**
     * The ad and sign-in keys take their defaults from boolean resources. Every other key defaults
     * to false.
     */
    @Override
    public boolean getDefBool(String key) {
        switch (key) {
            case "keyAdEnabled":
                return res.getBoolean(R.bool.support_ad);
            case "keyAdMobBannerEnabled":
                return res.getBoolean(R.bool.support_admob_banner);
            case "keyAdMobInterstitialEnabled":
                return res.getBoolean(R.bool.support_admob_interstitial);
            case "configKeyGmsSignInDisabled":
                return res.getBoolean(R.bool.defValueGmsSignInDisabled);
            default:
                return false;
        }
    }

    @Override
    public int getDefInt(String key) {
        return 0;
    }

    @Override
    public String[] getGlobalConfigKeysToLong() {
        return new String[]{};
    }

    @Override
    public String[] getGlobalConfigKeysToBool() {
        return new String[]{
                "keyAdEnabled",
                "keyAdMobBannerEnabled",
                "keyAdMobInterstitialEnabled"
        };
    }

    /**
     * Builds the map from current stored values, with getInt and getBoolean defaults for missing
     * keys. Long keys are read through getInt, so their entries are Integer objects. At this level
     * the map holds the three ad flags; AndroidGameConfig lists no boolean keys, so its map is
     * empty.
     */
    @Override
    public Map<String, Object> getRemoteConfigDefaults() {
        String[] longKeys = getGlobalConfigKeysToLong();
        String[] boolKeys = getGlobalConfigKeysToBool();
        Map<String, Object> defaults = new HashMap<>((longKeys.length + boolKeys.length));
        for (String key:longKeys) {
            defaults.put(key, getInt(key));
        }
        for (String key:boolKeys) {
            defaults.put(key, getBoolean(key));
        }
        return defaults;
    }

    /**
     * Saved asynchronously through applyBoolean. isGmsSignInDisabled reads it back through
     * getBoolean, with getDefBool supplying the default.
     */
    @Override
    public void setGmsSignInDisabled(boolean isDisabled) {
        applyBoolean("configKeyGmsSignInDisabled", isDisabled);
    }

    @Override
    public boolean isGmsSignInDisabled() {
        return getBoolean("configKeyGmsSignInDisabled");
    }
}

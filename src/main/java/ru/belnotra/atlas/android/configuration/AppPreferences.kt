/*
 * Gives typed access to app settings on top of BasePreferences, which is created with the "Users"
 * collection name, the given preferences name, defaults and a listener. Each property reads or
 * writes one fixed key, and writes go through edit() and then apply(). The class also caches
 * AccumulatedStatistics per game id. It keeps registered Checkable views in step with boolean
 * preferences: putCheckable links a view to a key, and onSharedPreferenceChanged copies the stored
 * value into it. Theme lookups go through getThemeIndex, which replaces a missing or out-of-range
 * index with the default.
 */
package ru.belnotra.atlas.android.configuration

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.util.SparseArray
import android.widget.Checkable

import java.util.HashMap

import kotlin.jvm.JvmStatic

import ru.belnotra.atlas.android.configuration.defaults.DefaultValues
import ru.belnotra.atlas.android.configuration.old.ConfigValues
import ru.belnotra.atlas.android.firebase.firestore.BasePreferences
import ru.belnotra.atlas.android.firebase.firestore.IStore
import ru.belnotra.atlas.android.util.Utilites

class AppPreferences(
    private val context: Context,
    preferencesName: String,
    defaultValues: DefaultValues,
    onPreferenceListener: IStore.OnPreferenceListener
) : BasePreferences(
    context,
    "Users",
    preferencesName,
    defaultValues,
    onPreferenceListener
),
    SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Created on the first putCheckable call. Until then, preference changes update no view.
     */
    private var checkables: HashMap<String, Checkable>? = null

    /**
     * Keyed by game id. Entries are created on demand by getAccumulatedStatistics.
     */
    private var accumulatedStatisticsList = SparseArray<AccumulatedStatistics>()

    /**
     * Returns the cached instance or creates and caches a new one, so repeated calls for the same
     * id share one object.
     */
    fun getAccumulatedStatistics(gameId: Int): AccumulatedStatistics {
        return accumulatedStatisticsList.get(gameId) ?: run {
            val statistics = AccumulatedStatistics(context, gameId)
            accumulatedStatisticsList.put(gameId, statistics)
            statistics
        }
    }

    /**
     * Fetches the kept entry first, creating it if needed, so it survives the clear. Statistics
     * for every other game id are dropped.
     */
    fun removeAllAccumulatedStatisticsExcluding(excludingId: Int) {
        val statistics = getAccumulatedStatistics(excludingId)
        accumulatedStatisticsList.clear()
        accumulatedStatisticsList.put(excludingId, statistics)
    }

    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences?,
        key: String?
    ) {
        // Does nothing for a null key, before any view is registered, or for a key with no
        // registered view.
        if (key == null) return
        val _checkables = checkables ?: return
        val checkable = _checkables[key] ?: return
        // getBoolean can throw ClassCastException if the key holds another type. The error is only
        // logged and the view keeps its state.
        try {
            val i = getBoolean(key, null)
            checkable.isChecked = i
        } catch (e: ClassCastException) {
            Log.e(TAG, "onSharedPreferenceChanged ", e)
        }
    }

    fun putCheckable(key: String, checkable: Checkable) {
        if (checkables == null) checkables = HashMap()
        checkables?.put(key, checkable) ?: return
    }

    var selectedGame: Int
        get() {
            // The game id is stored as a Long and narrowed to Int.
            return getLong("configuration_key_game_select", null).toInt()
        }
        set(id) {
            edit()
                .putLong("configuration_key_game_select", id.toLong(), null)
                .apply()
        }

    val personId: String?
        get() {
            return getString("keyPersonId", null)
        }

    var isLandActionBarStart: Boolean
        get() {
            return getBoolean("configKeyLandActionBarStart", null)
        }
        set(start) {
            edit()
                .putBoolean("configKeyLandActionBarStart", start, null)
                .apply()
        }

    var isRecentChanges: Boolean
        get() {
            return getBoolean("configuration_key_recent_changes", null)
        }
        set(show) {
            edit()
                .putBoolean("configuration_key_recent_changes", show, null)
                .apply()
        }

    val historyVersions: String?
        get() {
            return getString("config_key_history_versions", null)
        }

    fun setHistoryVersions(versions: String) {
        edit().putString("config_key_history_versions", versions, null).apply()
    }

    var theme: String?
        get() = getString("config_key_themes", null)
        set(entryvalue) {
            edit().putString("config_key_themes", entryvalue, null).apply()
        }

    fun existTheme(): Boolean = contains("config_key_themes", null)

    /**
     * The index comes from getThemeIndex, so it has been checked against the size of THEME_IDS.
     */
    val themeAlertDialogColored: Int
        get() = ConfigValues.THEME_ALERT_DIALOG_COLORED_IDS[getThemeIndex(
            this
        )]

    /**
     * Mode 1 picks the no-action-bar theme; any other mode picks the regular theme at the same
     * index.
     */
    fun getThemeId(mode: Int): Int {
        val index = getThemeIndex(this)
        return when (mode) {
            1 -> {
                ConfigValues.THEME_NO_ACTION_BAR_IDS[index]
            }
            else -> {
                ConfigValues.THEME_IDS[index]
            }
        }
    }

    var isECOMode: Boolean
        get() {
            return getBoolean("configKeyECOMode", null)
        }
        set(value) {
            edit()
                .putBoolean("configKeyECOMode", value, null)
                .apply()
        }

    var isGmsSignInDisabled: Boolean
        get() = getBoolean("configKeyGmsSignInDisabled", null)
        set(value) {
            edit()
                .putBoolean("configKeyGmsSignInDisabled", value, null)
                .apply()
        }

    companion object {
        private const val TAG = "AppPreferences"

        @JvmStatic
        fun getThemeIndex(store: AppPreferences): Int {
            val defaultIndexString =
                store.getDefaultValues().defaultString("config_key_themes")
            var themeIndex = Utilites.parseInt(store.getString("config_key_themes", null))
            if (themeIndex == null || themeIndex >= ConfigValues.THEME_IDS.size) {
                themeIndex = Utilites.parseInt(defaultIndexString)
                if (themeIndex == null || themeIndex >= ConfigValues.THEME_IDS.size) {
                    themeIndex = 0
                    Log.w(TAG, "ThemeIndex invalid. defaultIndexString:$defaultIndexString")
                }
                // Runs whenever the stored value was missing or out of range, writing the default
                // string back even when that default was itself invalid.
                store.theme = defaultIndexString
            }
            return themeIndex
        }
    }
}

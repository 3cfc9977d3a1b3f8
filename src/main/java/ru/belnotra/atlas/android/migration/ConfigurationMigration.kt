/*
 * Moves settings, shop state and game statistics from the old configuration classes into
 * IStore-backed storage, and a boolean flag stops each step from repeating. The preferences step
 * rewrites keys of the form name/UnknownUser into per-collection entries. The shop step copies
 * credits and acquired content from DriveConfiguration. The rate and statistic steps load
 * RateManager or old GameConfig data and pass each record to a private copy overload that writes
 * nonzero values through the target's editor. All three rate and statistic entry points share one
 * flag key, so whichever runs first for a given GameConfig_v3 blocks the others.
 */
package ru.belnotra.atlas.android.migration

import android.content.Context
import android.util.SparseArray
import java.io.File
import kotlin.jvm.JvmStatic
import org.json.JSONObject
import ru.belnotra.atlas.android.configuration.ConfigKeys
import ru.belnotra.atlas.android.configuration.GameConfig_v3
import ru.belnotra.atlas.android.configuration.old.DriveConfiguration
import ru.belnotra.atlas.android.configuration.old.DurakConfig
import ru.belnotra.atlas.android.configuration.old.FreeCellConfig
import ru.belnotra.atlas.android.configuration.old.GameConfig
import ru.belnotra.atlas.android.configuration.old.KozelConfig
import ru.belnotra.atlas.android.configuration.old.NineConfig
import ru.belnotra.atlas.android.configuration.old.PyramidConfig
import ru.belnotra.atlas.android.configuration.old.SolitaireConfig
import ru.belnotra.atlas.android.configuration.old.SpiderConfig
import ru.belnotra.atlas.android.configuration.old.ThousandConfig
import ru.belnotra.atlas.android.firebase.firestore.IStore
import ru.belnotra.atlas.android.game.RateManager
import ru.belnotra.atlas.android.game.Statistic
import ru.belnotra.atlas.android.game.StatisticList
import ru.belnotra.atlas.android.statistics.GameStatistics

class ConfigurationMigration {

    companion object {

        private const val TAG = "ConfigurationMigration"

        @JvmStatic
        fun migrationFromIPreferencesToIStore(context: Context, to: IStore) {
            // Only the app with this exact package name takes part; any other package returns
            // without touching the store.
            if (!"com.belnotra.nineplus.android".equals(context.packageName)) {
                return
            }
            if (to.getBoolean("keyIPreferencesMigration", null)) {
                return
            }
            // Every rewritten value is tagged with the JSON string {"collection":"UnknownUser"} as
            // its collection argument.
            val collection = JSONObject()
            collection.put("collection", "UnknownUser")
            val collectionString = collection.toString()
            val all = to.getAll()
            val editor = to.edit()
            for (key in all.keys) {
                // Only keys that split into exactly two parts are considered. For
                // "keySound/UnknownUser" the parts are ["keySound", "UnknownUser"], and the value
                // is stored again under "keySound" in that collection.
                val info: List<String> = key.split(File.separator)
                if (info.size != 2) {
                    continue
                }
                if (info[1] == "UnknownUser") {
                    val value = all[key]
                    // Only Boolean, Long and String values are copied to the new key.
                    if (value is Boolean) {
                        editor.putBoolean(info[0], value, collectionString)
                    } else if (value is Long) {
                        editor.putLong(info[0], value, collectionString)
                    } else if (value is String) {
                        editor.putString(info[0], value, collectionString)
                    }
                    editor.remove(key, null)
                }
            }
            // The done flag goes into the same editor as the moved values, so one apply call
            // commits all of them together.
            editor.putBoolean("keyIPreferencesMigration", true, null)
            editor.apply()
        }

        @JvmStatic
        fun migrationShop(context: Context, to: IStore) {
            if (to.getBoolean("keyShopPointsMigration", IStore.jsonCollectionIsUid)) {
                return
            }
            val dc = DriveConfiguration.getInstance(context)
            val credits = dc.credits
            val editor = to.edit()
            // A credit balance of zero or less is not written.
            if (credits > 0) {
                editor.addLong("keyShopPoints", credits.toLong(), IStore.jsonCollectionIsUid)
            }
            val acquired = dc.acquiredContents
            // Inside the loop, the inner acquired holds one Boolean and hides the outer value.
            // keySet was read from the outer one before that. Entries that are false are skipped.
            for (key in acquired.keySet()) {
                val acquired = acquired.getBoolean(key)
                if (acquired) {
                    editor.putBoolean(ConfigKeys.getShopAcquiredKey(key), acquired, IStore.jsonCollectionIsUid)
                }
            }
            editor.putBoolean("keyShopPointsMigration", true, IStore.jsonCollectionIsUid)
            editor.apply()
        }

        ////////////////////////////////////////////// rate ///////////////////////////////////////////////////////

        @JvmStatic
        fun migrationRate(context: Context, gameId: Int, toGameConfig: GameConfig_v3, toStatisticsList: SparseArray<GameStatistics>) {
            if (toGameConfig.getBoolean("keyStatisticMigrationV2", null)) {
                return
            }
            // The flag is written before the copy starts, so later calls return early even if the
            // copy below throws.
            toGameConfig.edit().putBoolean("keyStatisticMigrationV2", true, null).apply()
            try {
                // The statistics list size is passed to RateManager as its count argument.
                val rateManager = RateManager(context, gameId, 0, toStatisticsList.size())
                rateManager.load()
                val ratesAll = rateManager.ratesAll
                for (rate in ratesAll) {
                    // SparseArray.get returns null for an id it lacks. Passing that null to copy
                    // fails its non-null check, and the catch ends the loop, so later rates are
                    // not copied.
                    val item = toStatisticsList[rate.id]
                    copy(rate, item)
                }
            } catch (e: Throwable) {
            }
        }


        @JvmStatic
        private fun copy(rate: RateManager.Rate, to: GameStatistics) {
            val editor = to.edit()
            // Only the long fields the target declares are written. Each name maps to one Rate
            // property, with score going to "currentScore", and names with no match stay null.
            val fieldsLong = to.getFieldsLong()
            if (fieldsLong != null) {
                for (field in fieldsLong) {
                    var value: Long? = null
                    when (field) {
                        "rating" -> value = rate.rating.toLong()
                        "totalScore" -> value = rate.totalScore.toLong()
                        "totalGame" -> value = rate.totalGame.toLong()
                        "winning" -> value = rate.winning.toLong()
                        "currentScore" -> value = rate.score.toLong()
                    }
                    // Zero values are not written. A rate with totalGame 0 leaves the target's
                    // stored totalGame as it was.
                    if (value != null && value != 0L) {
                        editor.putLong(field, value, IStore.jsonCollectionIsUid)
                    }
                }
            }
            editor.apply()
        }

        @JvmStatic
        fun migrationStatistic(context: Context, gameId: Int, toGameConfig: GameConfig_v3, toStatisticsList: SparseArray<GameStatistics>) {
            if (toGameConfig.getBoolean("keyStatisticMigrationV2", null)) {
                return
            }
            toGameConfig.edit().putBoolean("keyStatisticMigrationV2", true, null).apply()
            try {
                // Ids outside 0..7 give null, and then nothing is copied.
                val gameConfig = getGameConfig(context, gameId)
                gameConfig?.let {
                    val statistics = it.loadStatistic()
                    // This overload handles only a StatisticList and writes each entry into the
                    // slot for its id. The single-Statistic overload below handles the other
                    // shape.
                    if (statistics is StatisticList) {
                        for (item in statistics.statistics) {
                            copy(item, toStatisticsList[item.id])
                        }
                    }
                }
            } catch (e: Throwable) {
            }
        }

        @JvmStatic
        fun migrationStatistic(context: Context, gameId: Int, toGameConfig: GameConfig_v3, toStatistics: GameStatistics) {
            if (toGameConfig.getBoolean("keyStatisticMigrationV2", null)) {
                return
            }
            toGameConfig.edit().putBoolean("keyStatisticMigrationV2", true, null).apply()
            try {
                val gameConfig = getGameConfig(context, gameId)
                gameConfig?.let {
                    val statistics = gameConfig.loadStatistic()
                    // Here only a single Statistic result is copied. A StatisticList is ignored.
                    if (statistics is Statistic) {
                        copy(statistics, toStatistics)
                    }
                }
            } catch (e: Throwable) {
            }
        }

        @JvmStatic
        private fun copy(from: Statistic, to: GameStatistics) {
            val editor = to.edit()
            val fieldsLong = to.getFieldsLong()
            if (fieldsLong != null) {
                for (field in fieldsLong) {
                    var value: Long? = null
                    when (field) {
                        "profit" -> value = from.profit.toLong()
                        "totalScore" -> value = from.totalScore.toLong()
                        "totalGame" -> value = from.totalGame.toLong()
                        "winning" -> value = from.winning.toLong()
                        "currentScore" -> value = from.currentScore.toLong()
                        "loss" -> value = from.loss.toLong()
                        "bonus" -> value = from.bonus.toLong()
                        "currentTime" -> value = from.currentTime.toLong()
                    }
                    if (value != null && value != 0L) {
                        editor.putLong(field, value, IStore.jsonCollectionIsUid)
                    }
                }
            }
            // Only the first record is kept, and only when its score is above 0. It is stored as
            // [score, data], so score 150 with data 20 becomes [150, 20].
            if (to.getFieldsLongArray() != null && from.recordSize > 0) {
                val value = from.getRecordAt(0)
                if (value.score > 0) {
                    editor.putLongArray("recordValue",
                            longArrayOf(from.getRecordAt(0).score.toLong(), from.getRecordAt(0).data.toLong()), IStore.jsonCollectionIsUid)
                }
            }
            if (to.getFieldsBool() != null) {
                // Unlike the long fields, lastResult is written whether it is true or false, as
                // long as the target declares any boolean fields.
                editor.putBoolean("lastResult", from.isLastResult, IStore.jsonCollectionIsUid)
            }
            editor.apply()
        }

        @JvmStatic
        private fun getGameConfig(context: Context, gameId: Int): GameConfig? {
            // The game ids 0 to 7 each map to one old config class, and that class supplies
            // loadStatistic.
            return when (gameId) {
                0 -> NineConfig(context)
                1 -> ThousandConfig(context)
                2 -> SolitaireConfig(context)
                3 -> DurakConfig(context)
                4 -> SpiderConfig(context)
                5 -> FreeCellConfig(context)
                6 -> PyramidConfig(context)
                7 -> KozelConfig(context)
                else -> null
            }
        }

    }

}

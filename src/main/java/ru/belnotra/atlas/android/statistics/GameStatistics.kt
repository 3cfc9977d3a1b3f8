package ru.belnotra.atlas.android.statistics

import android.content.Context
import android.os.Bundle
import org.json.JSONArray
import org.json.JSONObject
import ru.belnotra.atlas.android.configuration.defaults.DefaultValues
import ru.belnotra.atlas.android.firebase.firestore.BasePreferences
import ru.belnotra.atlas.android.firebase.firestore.IStore

/**
 * The statistics of one player or one game mode, stored under preferencesName in the "Statistics"
 * document. The fields declared with setFieldsLong/setFieldsLongArray/setFieldsBool are kept per
 * signed-in user (IStore.jsonCollectionIsUid); they are what reset clears and what the bundles
 * carry.
 */
class GameStatistics(context: Context, preferencesName: String, defaultValues: DefaultValues) :
    BasePreferences(context, BasePreferences.STATISTICS_REF, preferencesName, defaultValues) {

    /**
     * Null until declared. reset and the bundles skip an undeclared kind entirely.
     */
    private var longFields: Array<String>? = null
    private var longArrayFields: Array<String>? = null
    private var boolFields: Array<String>? = null

    // Plain functions, not properties: null means the field kind was never declared.
    fun getFieldsLong(): Array<String>? = longFields

    fun setFieldsLong(fields: Array<String>) {
        longFields = fields
    }

    fun getFieldsLongArray(): Array<String>? = longArrayFields

    fun setFieldsLongArray(fields: Array<String>) {
        longArrayFields = fields
    }

    fun getFieldsBool(): Array<String>? = boolFields

    fun setFieldsBool(fields: Array<String>) {
        boolFields = fields
    }

    /**
     * Sets every declared field to 0, no value or false, locally and (when signed in) in the cloud.
     */
    fun reset() {
        // Read once, so every field of one reset goes to the same place.
        val jsonRef = IStore.jsonCollectionIsUid
        val editor = edit()
        longFields?.forEach { editor.putLong(it, 0L, jsonRef) }
        // null, not an empty array, so the field ends up with no value.
        longArrayFields?.forEach { editor.putLongArray(it, null, jsonRef) }
        boolFields?.forEach { editor.putBoolean(it, false, jsonRef) }
        // One editor for all kinds, so the whole reset is committed by a single apply.
        editor.apply()
    }

    /**
     * One entry per declared field, under the field's name.
     */
    val statisticsAsBundle: Bundle
        get() {
            val jsonRef = IStore.jsonCollectionIsUid
            val bundle = Bundle()
            longFields?.forEach { bundle.putLong(it, getLong(it, jsonRef)) }
            longArrayFields?.forEach { bundle.putLongArray(it, getLongArray(it, jsonRef)) }
            boolFields?.forEach { bundle.putBoolean(it, getBoolean(it, jsonRef)) }
            return bundle
        }

    /**
     * statisticsAsBundle plus "player", the id as a Long.
     */
    fun getStatisticsAsBundle(id: Int): Bundle {
        val bundle = statisticsAsBundle
        // Written last, so a declared field named "player" is overwritten. The comparators read
        // this key.
        bundle.putLong("player", id.toLong())
        return bundle
    }

    companion object {
        /**
         * Truncated integer percentage of games won, 0 when no game was played, as
         * Statistic.getWinningPercentage.
         */
        fun getWinningPercentage(totalGame: Long, winning: Long): Int {
            // Multiplying before dividing keeps integer precision: 7 wins of 9 give 700 / 9 = 77,
            // where 7 / 9 * 100 would give 0.
            return if (totalGame > 0) (winning * 100 / totalGame).toInt() else 0
        }

        /**
         * Writes a statistics bundle (nested bundles, longs, long arrays, booleans) as JSON, for
         * the game-over message to multiplayer clients.
         */
        fun bundleToJson(bundle: Bundle): String = toJson(bundle).toString()

        /**
         * Reads bundleToJson's JSON back; every number comes back as a Long.
         */
        fun jsonToBundle(json: String): Bundle = toBundle(JSONObject(json))

        private fun toJson(bundle: Bundle): JSONObject {
            val json = JSONObject()
            for (key in bundle.keySet()) {
                // The untyped get is needed to dispatch on type. Values of other types are
                // dropped, and any Number, a Double included, is written truncated to a Long.
                @Suppress("DEPRECATION")
                when (val value = bundle.get(key)) {
                    is Bundle -> json.put(key, toJson(value))
                    is LongArray -> json.put(key, JSONArray().apply { value.forEach { put(it) } })
                    is Boolean -> json.put(key, value)
                    is Number -> json.put(key, value.toLong())
                }
            }
            return json
        }

        private fun toBundle(json: JSONObject): Bundle {
            val bundle = Bundle()
            for (key in json.keys()) {
                // JSONObject may hand back Integer, Long or Double, and all of them become a Long.
                // getLong fails with a JSONException on an array element that is not a number.
                when (val value = json.get(key)) {
                    is JSONObject -> bundle.putBundle(key, toBundle(value))
                    is JSONArray -> bundle.putLongArray(key, LongArray(value.length()) { value.getLong(it) })
                    is Boolean -> bundle.putBoolean(key, value)
                    is Number -> bundle.putLong(key, value.toLong())
                }
            }
            return bundle
        }
    }
}

/*
 * Keeps the Kozel contract settings in a private SharedPreferences file, wrapped in
 * ContractPreferences, and records their default values in a Bundle. The constructor runs the base
 * setup under the users reference, applies ContractMigration and makes sure the general2 variant
 * key exists. It then calls loadFromDefaults for that variant. loadFromDefaults reads setting
 * definitions from an XML resource and writes a default only for keys not yet stored. User choices
 * therefore survive, while the Bundle always holds the XML defaults.
 */
package ru.belnotra.atlas.android.game.kozel

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import ru.belnotra.atlas.android.R
import ru.belnotra.atlas.android.configuration.defaults.DefaultValues
import ru.belnotra.atlas.android.firebase.firestore.BasePreferences
import ru.belnotra.atlas.android.firebase.firestore.IStore
import ru.belnotra.atlas.android.preference.CheckNumberPreference
import ru.belnotra.atlas.android.preference.PreferenceParser

class KozelContractPreferences : BasePreferences {
    private val res: Resources
    /**
     * Filled by loadFromDefaults with every default it parses, whether or not the stored
     * preferences already had a value.
     */
    private val defaultPreferences = Bundle()
    private val preferences: ContractPreferences

    constructor(context: Context, preferencesName: String, user: String?, defaultValues: DefaultValues) : super(
        context, IStore.USERS_REF, preferencesName, defaultValues
    ) {
        preferences = ContractPreferences(context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE))
        res = context.resources
        // Migration runs before any key is checked or seeded, so the contains checks that follow
        // see the migrated data.
        ContractMigration.migration(preferences)
        val editor = preferences.edit()
        // The variant is stored before loadFromDefaults reads it, so a fresh install starts on the
        // belnotra variant.
        if (!preferences.contains(KEY_CONTRACT_GENERAL2)) {
            editor.putString(KEY_CONTRACT_GENERAL2, GENERAL2_BELNOTRA_VALUE)
                .apply()
        }
        loadFromDefaults(context, preferences.getString(KEY_CONTRACT_GENERAL2, GENERAL2_BELNOTRA_VALUE))
    }

    fun loadFromDefaults(context: Context, variant: String?) {
        // Only altair selects the altair XML; belnotra, sirius, vega, custom or a null variant all
        // use kozel_contract.
        val xmlId = if (GENERAL2_ALTAIR_VALUE == variant) R.xml.kozel_contract_altair else R.xml.kozel_contract
        val editor = preferences.edit()
        val items = PreferenceParser.getItems(context, xmlId)
        // If the parser returns a null item list, the !! throws here.
        for (item in items!!) {
            val key = item.key
            // version and the variant key are skipped, so reloading defaults never resets the
            // chosen general2 variant.
            if ("version" == key || KEY_CONTRACT_GENERAL2 == key) continue
            val name = item.name
            val defaultValue = item.defaultValue
            // Items whose name is none of the three handled types are ignored.
            if ("CHECK_BOX" == name) {
                // toBoolean gives true only for "true", ignoring case; any other default text
                // becomes false.
                val value = defaultValue.toBoolean()
                if (!preferences.contains(key)) editor.putBoolean(key, defaultValue.toBoolean())
                defaultPreferences.putBoolean(key, value)
            } else if ("LIST" == name) {
                if (!preferences.contains(key)) editor.putString(key, item.defaultValue)
                val value = item.defaultValue
                defaultPreferences.putString(key, value)
            } else if ("CHECK_NUMBER" == name) {
                val value = defaultValue.toBoolean()
                if (!preferences.contains(key)) editor.putBoolean(key, value)
                val keyNumber = CheckNumberPreference.getKeyNumber(key)
                val number = item.defaultNumberValue.toInt()
                if (!preferences.contains(keyNumber)) editor.putInt(keyNumber, number)
                defaultPreferences.putBoolean(key, value)
                defaultPreferences.putInt(keyNumber, number)
            }
        }
        // All missing defaults are written together in one apply() after the loop.
        editor.apply()
    }

    companion object {
        const val KEY_CONTRACT_GENERAL2 = "general2"
        const val KEY_CONTRACT_GENERAL3 = "general3"
        const val KEY_CONTRACT_GENERAL4 = "general4"
        const val KEY_CONTRACT_TRUMP1 = "trump1"
        const val KEY_CONTRACT_RESHUFFLE1 = "reshuffle1"
        const val KEY_CONTRACT_RESHUFFLE2 = "reshuffle2"
        const val KEY_CONTRACT_RESHUFFLE3 = "reshuffle3"
        const val GENERAL2_BELNOTRA_VALUE = "belnotra"
        const val GENERAL2_ALTAIR_VALUE = "altair"
        const val GENERAL2_SIRIUS_VALUE = "sirius"
        const val GENERAL2_VEGA_VALUE = "vega"
        const val GENERAL2_CUSTOM_VALUE = "custom"
    }
}

/*
 * Supplies app-wide fallback values by key on top of DefaultValues. A few booleans and the themes
 * string are read from Android resources through the Context given at construction, and the rest
 * are constants. Unlisted keys give false for booleans and 0 for longs, and defaultLongArray is
 * inherited unchanged.
 */
package ru.belnotra.atlas.android.configuration.defaults

import android.content.Context
import android.content.res.Resources

import ru.belnotra.atlas.android.R

class AppDefaultPreferences(context : Context) : DefaultValues() {
    private val res : Resources = context.resources

    override fun defaultBool(key: String): Boolean =
        when(key){
            "keyAdEnabled" -> res.getBoolean(R.bool.support_ad)
            "keyAdMobBannerEnabled" -> res.getBoolean(R.bool.support_admob_banner)
            "keyAdMobInterstitialEnabled" -> res.getBoolean(R.bool.support_admob_interstitial)
            "configKeyECOMode" -> false
            "configuration_key_recent_changes" -> false
            "configKeyLandActionBarStart" -> false
            "configKeyGmsSignInDisabled" -> res.getBoolean(R.bool.defValueGmsSignInDisabled)
            else -> false
        }

    /**
     * The game-select key defaults to -1, the only long here that differs from the 0 fallback.
     */
    override fun defaultLong(key: String): Long =
        when(key){
            "configuration_key_game_select" -> -1
            else -> 0
        }

    /**
     * Unlisted keys yield "0" rather than the base class null, so only the three keys mapped to
     * null here can return null.
     */
    override fun defaultString(key: String): String? =
        when(key){
            "keyPersonId" -> null
            "config_key_locale" -> null
            "config_key_themes" -> res.getString(R.string.def_value_themes)
            "config_key_history_versions" -> null
            else -> "0"
        }
}

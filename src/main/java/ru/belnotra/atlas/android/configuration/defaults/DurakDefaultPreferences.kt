/*
 * Durak defaults layered on GameDefaultPreferences. Each method checks its own keys first and
 * passes any other key to the superclass. The interstitial game-over placement string names
 * keyAdICountGameOverDurak, whose long default in this class is 4.
 */
package ru.belnotra.atlas.android.configuration.defaults

class DurakDefaultPreferences : GameDefaultPreferences() {
    override fun defaultBool(key: String): Boolean =
        when(key) {
            "dealEqually" -> false
            "config_key_durak_single_move" -> true
            "config_key_durak_learn" -> false
            "config_key_durak_translated" -> false
            "translated2" -> true
            "config_key_durak_first_5_cards" -> false
            else -> super.defaultBool(key)
        }

    override fun defaultLong(key: String): Long =
        when(key){
            "keyAdICountGameOverDurak" -> 4
            else -> super.defaultLong(key)
         }

    /**
     * The non-null String return type works because GameDefaultPreferences.defaultString also
     * returns non-null String.
     */
    override fun defaultString(key: String): String =
        when(key){
            "config_key_player_size" -> "2"
            "configKeySortedCards" -> "0"
            "keyPlacementInterstitialGameOver" -> "keyAdICountGameOverDurak"
            else -> super.defaultString(key)
        }
}

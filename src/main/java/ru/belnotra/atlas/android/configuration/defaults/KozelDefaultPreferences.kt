/*
 * Kozel overrides on GameDefaultPreferences, with a four-player default, and unmatched keys go to
 * the superclass. The two placement keys return the names of this class's count keys, 1 for game
 * over and 0 for end of round.
 */
package ru.belnotra.atlas.android.configuration.defaults

class KozelDefaultPreferences : GameDefaultPreferences() {
    override fun defaultLong(key: String): Long =
        when(key){
            "keyAdICountGameOverKozel" -> 1
            "keyAdICountEndRoundKozel" -> 0
            else -> super.defaultLong(key)
        }

    override fun defaultString(key: String): String =
        when(key){
            "config_key_player_size" -> "4"
            "keyPlacementInterstitialGameOver" -> "keyAdICountGameOverKozel"
            "keyPlacementInterstitialEndRound" -> "keyAdICountEndRoundKozel"
            else -> super.defaultString(key)
        }
}

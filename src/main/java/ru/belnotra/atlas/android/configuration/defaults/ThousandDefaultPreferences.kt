/*
 * Thousand overrides on GameDefaultPreferences, for three players. It reverses two shared sound
 * booleans, making keySound true and keySoundCard false, the opposite of the superclass. It also
 * turns statistics mode on and the new dialog-button layout off. The placement keys name this
 * class's count keys, 1 for game over and 0 for end of round.
 */
package ru.belnotra.atlas.android.configuration.defaults

class ThousandDefaultPreferences : GameDefaultPreferences() {

    override fun defaultBool(key: String): Boolean =
            when(key){
                "configKeyNewLayoutDialogButton" -> false
                "configKeyIlluminationMoves" -> true
                "keySound" -> true
                "keyStatisticsMode" -> true
                "keySoundCard" -> false
                else -> super.defaultBool(key)
            }

    override fun defaultLong(key: String): Long =
            when(key){
                "keyAdICountGameOverThousand" -> 1
                "keyAdICountEndRoundThousand" -> 0
                else -> super.defaultLong(key)
            }

    override fun defaultString(key: String): String =
            when(key){
                "config_key_player_size" -> "3"
                "keyPlacementInterstitialGameOver" -> "keyAdICountGameOverThousand"
                "keyPlacementInterstitialEndRound" -> "keyAdICountEndRoundThousand"
                else -> super.defaultString(key)
            }
}

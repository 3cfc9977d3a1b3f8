/*
 * Nine overrides: three players, a credit default of "100", and placement keys that name this
 * class's count keys, 1 for game over and 0 for end of round. Its configKeyIlluminationMoves entry
 * returns true, the same value the superclass already gives.
 */
package ru.belnotra.atlas.android.configuration.defaults

class NineDefaultPreferences : GameDefaultPreferences(){

    override fun defaultLong(key: String): Long =
        when(key){
            "keyAdICountGameOverNine" -> 1
            "keyAdICountEndRoundNine" -> 0
            else -> super.defaultLong(key)
        }

    override fun defaultBool(key: String): Boolean =
        when(key){
            "configKeyIlluminationMoves" -> true
            else -> super.defaultBool(key)
        }

    override fun defaultString(key: String): String =
            when(key){
                "config_key_credit" -> "100"
                "config_key_player_size" -> "3"
                "keyPlacementInterstitialGameOver" -> "keyAdICountGameOverNine"
                "keyPlacementInterstitialEndRound" -> "keyAdICountEndRoundNine"
                else -> super.defaultString(key)
            }
}

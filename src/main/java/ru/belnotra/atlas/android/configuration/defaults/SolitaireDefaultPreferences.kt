/*
 * Solitaire overrides: score saving and timed play are off, and the counts named by the placement
 * keys are 1 for game over and 3 for new game. The strings add a draw value of "1" and a deck
 * difficulty of "6". Difficulty "1" is pinned here, so superclass changes do not reach it.
 */
package ru.belnotra.atlas.android.configuration.defaults

class SolitaireDefaultPreferences : GameDefaultPreferences() {
    override fun defaultBool(key: String): Boolean =
            when(key){
                "config_key_savescore" -> false
                "config_key_timed" -> false
                else -> super.defaultBool(key)
            }

    override fun defaultLong(key: String): Long =
            when(key){
                "keyAdICountGameOverSolitaire" -> 1
                "keyAdICountNewGameSolitaire" -> 3
                else -> super.defaultLong(key)
            }

    override fun defaultString(key: String): String =
            when(key) {
                "config_key_draw" -> "1"
                "keyPlacementInterstitialNewGame" -> "keyAdICountNewGameSolitaire"
                "configKeyDifficulty" -> "1"
                "keyPlacementInterstitialGameOver" -> "keyAdICountGameOverSolitaire"
                "keyDeckDifficulty" -> "6"
                else -> super.defaultString(key)
            }
}

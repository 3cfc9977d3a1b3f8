/*
 * FreeCell overrides on GameDefaultPreferences, with unmatched keys passed to the superclass. Both
 * placement string keys return the names of this class's count keys, 1 for game over and 3 for new
 * game. Move illumination is off here, whereas the superclass turns it on.
 */
package ru.belnotra.atlas.android.configuration.defaults

class FreeCellDefaultPreferences : GameDefaultPreferences() {
    override fun defaultLong(key: String): Long =
        when(key) {
            "keyAdICountGameOverFreeCell" -> 1
            "keyAdICountNewGameFreeCell" -> 3
            else -> super.defaultLong(key)
        }

    override fun defaultBool(key: String): Boolean =
        when(key){
            "configKeyIlluminationMoves" -> false
            else -> super.defaultBool(key)
        }

    override fun defaultString(key: String): String =
        when(key){
            "keyPlacementInterstitialGameOver" -> "keyAdICountGameOverFreeCell"
            "keyPlacementInterstitialNewGame" -> "keyAdICountNewGameFreeCell"
            else -> super.defaultString(key)
        }
}

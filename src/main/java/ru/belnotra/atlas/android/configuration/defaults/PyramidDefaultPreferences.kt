/*
 * Pyramid overrides: timed play is off, and the placement keys name count keys with 1 for game
 * over and 3 for new game. configKeyDifficulty is pinned to "1" here, matching the superclass, so
 * a change to the superclass value does not reach Pyramid.
 */
package ru.belnotra.atlas.android.configuration.defaults

class PyramidDefaultPreferences : GameDefaultPreferences() {
    override fun defaultBool(key: String): Boolean =
        when(key) {
            "config_key_timed" -> false
            else -> super.defaultBool(key)
        }

    override fun defaultLong(key: String): Long =
        when(key) {
            "keyAdICountGameOverPyramid" -> 1
            "keyAdICountNewGamePyramid" -> 3
            else -> super.defaultLong(key)
        }

    override fun defaultString(key: String): String =
        when(key) {
            "configKeyDifficulty" -> "1"
            "keyPlacementInterstitialGameOver" -> "keyAdICountGameOverPyramid"
            "keyPlacementInterstitialNewGame" -> "keyAdICountNewGamePyramid"
            else -> super.defaultString(key)
        }
}

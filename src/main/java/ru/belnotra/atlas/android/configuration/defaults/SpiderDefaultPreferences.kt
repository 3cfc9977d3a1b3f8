/*
 * Spider overrides: unrestricted dealing is off, difficulty is "0" instead of the superclass "1",
 * and the placement keys name this class's count keys, 1 for game over and 3 for new game.
 * Unmatched keys fall through to GameDefaultPreferences.
 */
package ru.belnotra.atlas.android.configuration.defaults

class SpiderDefaultPreferences : GameDefaultPreferences() {

    override fun defaultBool(key: String): Boolean =
        when(key){
            "unrestrictedDeal" -> false
            else -> super.defaultBool(key)
        }

    override fun defaultLong(key: String): Long =
            when(key){
                "keyAdICountGameOverSpider" -> 1
                "keyAdICountNewGameSpider" -> 3
                else -> super.defaultLong(key)
            }

    override fun defaultString(key: String): String =
            when(key){
                "configKeyDifficulty" -> "0"
                "keyPlacementInterstitialGameOver" -> "keyAdICountGameOverSpider"
                "keyPlacementInterstitialNewGame" -> "keyAdICountNewGameSpider"
                else -> super.defaultString(key)
            }
}

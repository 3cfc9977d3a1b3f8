/*
 * Shared defaults for the card-game preference classes, which extend this class and fall back to
 * it for keys they do not list. Unlisted booleans are false. Longs are 0 except the market
 * background design, which is 8. Every string default is numeric-looking or a name such as
 * "atlas_market_background_name_b8", and unknown keys give "0", so strings here are never null,
 * unlike in DefaultValues.
 */
package ru.belnotra.atlas.android.configuration.defaults

open class GameDefaultPreferences : DefaultValues() {
    override fun defaultBool(key: String): Boolean =
        when (key) {
            "vibrate" -> false
            "keySound" -> false
            "configKeyChatNotification" -> true
            "keySoundCard" -> true
            "lefthanded" -> false
            "pauseRoundFin" -> false
            "config_key_move_by_click_only" -> false
            "configKeyChatNotificationVibrate" -> true
            "KeyPlayerNameFromSN" -> true
            "configKeyChatNotificationSound" -> true
            "config_key_move_by_tapping" -> true
            "config_key_full_screen" -> false
            "config_key_keep_screen_on" -> true
            "config_key_auto_move" -> true
            "config_key_dialog_trick_finish" -> false
            "configKeyIlluminationMoves" -> true
            "config_key_scrolled_pager" -> true;
            "config_key_back_button_undo" -> false
            else -> false
        }

    override fun defaultLong(key: String): Long =
        when(key){
            "config_key_design_bggame_from_market" -> 8
            "config_key_design_deck_from_market" -> 0
            else -> 0
        }

    /**
     * Values are numeric text such as "1.0" for deck size and "325" for move animation, which
     * callers presumably parse, so they must stay parseable.
     */
    override fun defaultString(key: String): String =
        when(key){
            "config_key_name_ref_bggame_from_market" -> "atlas_market_background_name_b8"
            "config_key_id_bggame_from_market" ->  "bg_game_full_rotatable_0"
            "config_key_name_ref_deck_from_market" -> "atlas_market_deck_name_d0"
            "config_key_size_deck" -> "1.0"
            "config_key_anim_move" -> "325" // Default
            "configKeyDifficulty" -> "1"
            "config_key_orientation" -> "3"
            "config_key_anim_dealing" -> "0"
            else -> "0"
        }

    /**
     * Only keySeedArray defaults to null, and every other key gets the base two-element zero
     * array.
     */
    override fun defaultLongArray(key: String): LongArray? =
            when(key){
                "keySeedArray" -> null
                else -> super.defaultLongArray(key)
            }
}

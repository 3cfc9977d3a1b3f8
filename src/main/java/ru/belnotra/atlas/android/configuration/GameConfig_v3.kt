/*
 * Wraps a BasePreferences store, built with a fixed "Users" argument, the given preferences name
 * and default values, in typed settings accessors keyed by ConfigKeys. Reads convert stored forms
 * into what callers use: numeric options kept as strings are parsed by getStringAsInt, Longs are
 * narrowed to Int, and the orientation code becomes an ActivityInfo constant. Writes chain puts or
 * removes on edit() and finish with apply(), so related keys change in one edit. The game space is
 * saved and loaded as a Streaming under the single name "GameSpace".
 */
package ru.belnotra.atlas.android.configuration

import android.content.Context
import android.content.pm.ActivityInfo
import ru.belnotra.atlas.android.configuration.defaults.DefaultValues
import ru.belnotra.atlas.android.firebase.firestore.BasePreferences
import ru.belnotra.atlas.android.util.Streaming

open class GameConfig_v3(
    context: Context, preferencesName: String,
    defaultValues: DefaultValues
) : BasePreferences(context, "Users", preferencesName, defaultValues) {

    val difficulty: Int
        get() = getStringAsInt(ConfigKeys.GAME_OPTIONS_DIFFICULTY)

    /**
     * The getter and setter share one key, so a value written here is what the next read returns.
     */
    var isFlagDialogEndGameExit: Boolean
        get() = getBoolean(ConfigKeys.FLAG_DIALOG_END_GAME_EXIT, null)
        set(value) {
            edit().putBoolean(ConfigKeys.FLAG_DIALOG_END_GAME_EXIT, value, null).apply()
        }
    /**
     * The code "1" maps to sensor portrait, "2" to sensor landscape and "3" to user. A null value
     * or any other string, such as "0", falls through to SCREEN_ORIENTATION_SENSOR.
     */
    val orientation: Int
        get() {
            val res = getString((ConfigKeys.APPEARANCE_ORIENTATION), null)
            if (res != null) {
                when (res) {
                    "1" -> return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    "2" -> return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    "3" -> return ActivityInfo.SCREEN_ORIENTATION_USER
                }
            }
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }

    /**
     * The deck is widened to Long for storage, and the designDeck getter narrows it back with
     * toInt, so any Int survives the round trip unchanged.
     */
    fun setDesignDeck(designDeck: Int, nameRef: String?) {
        edit().putLong(ConfigKeys.SHOP_DESIGN_DECK_FROM_MARKET, designDeck.toLong(), null)
            .putString(ConfigKeys.SHOP_NAME_REF_DECK_FROM_MARKET, nameRef, null).apply()
    }

    /**
     * loadGameSpace must use the same "GameSpace" name for the saved stream to be found again.
     */
    fun saveGameSpace(streaming: Streaming) {
        saveStreaming("GameSpace", streaming)
    }

    /**
     * The result is nullable, so callers must handle the case where no Streaming is returned.
     */
    fun loadGameSpace(): Streaming? {
        return loadStreaming("GameSpace")
    }

    /**
     * Any negative bgGame, for example -1, clears the design, name ref and id keys together and
     * returns. Otherwise all three are written in one edit, keeping the three values consistent
     * with one another.
     */
    fun setBgGame(bgGame: Int, nameRef: String?, id: String?) {
        if (bgGame < 0) {
            edit().remove(ConfigKeys.SHOP_DESIGN_BGGAME_FROM_MARKET, null)
                .remove(ConfigKeys.SHOP_NAME_REF_BGGAME_FROM_MARKET, null)
                .remove(ConfigKeys.SHOP_ID_BGGAME_FROM_MARKET, null).apply()
            return
        }
        edit().putLong(ConfigKeys.SHOP_DESIGN_BGGAME_FROM_MARKET, bgGame.toLong(), null)
            .putString(ConfigKeys.SHOP_NAME_REF_BGGAME_FROM_MARKET, nameRef, null)
            .putString(ConfigKeys.SHOP_ID_BGGAME_FROM_MARKET, id, null).apply()
    }

    /**
     * The stored text must be present and an integer. A null from getString throws
     * NullPointerException at !!, and text such as "abc" throws NumberFormatException.
     */
    fun getStringAsInt(key: String): Int {
        return getString(key, null)!!.toInt()
    }

    /**
     * This works the same way with toFloat, so "1.5" gives 1.5f, and missing or non-numeric text
     * throws.
     */
    fun getStringAsFloat(key: String): Float {
        return getString(key, null)!!.toFloat()
    }

    /**
     * The getter keeps only the low 32 bits of the stored Long, which is exact for every value
     * written through setDesignDeck.
     */
    val designDeck: Int
        get() = getLong(ConfigKeys.SHOP_DESIGN_DECK_FROM_MARKET, null).toInt()

    val animationMove: Int
        get() = getStringAsInt(ConfigKeys.APPEARANCE_ANIM_MOVE)
    val animationDealing: Int
        get() = getStringAsInt(ConfigKeys.APPEARANCE_ANIM_DEALING)
    /**
     * A null string is mapped to "", so callers always receive a non-null id.
     */
    val bgGameId: String
        get() = getString(ConfigKeys.SHOP_ID_BGGAME_FROM_MARKET, null) ?: ""
    val bgGame: Int
        get() = getLong(ConfigKeys.SHOP_DESIGN_BGGAME_FROM_MARKET, null).toInt()
    /**
     * This is read as a Long and narrowed, unlike the string-held options, and this class has no
     * setter for it.
     */
    val connectionTechnology: Int
        get() = getLong(ConfigKeys.CONNECTION_TECHNOLOGY, null).toInt()
    val nameRefBackground: String?
        get() = getString(ConfigKeys.SHOP_NAME_REF_BGGAME_FROM_MARKET, null)
    val nameRefDeck: String?
        get() = getString(ConfigKeys.SHOP_NAME_REF_DECK_FROM_MARKET, null)
    val isMoveByClickOnly: Boolean
        get() = getBoolean(ConfigKeys.OTHER_MOVE_BY_CLICK_ONLY, null)
    val isMoveByTapping: Boolean
        get() = getBoolean(ConfigKeys.OTHER_MOVE_BY_TAPPING, null)
    val isLeftHanded: Boolean
        get() = getBoolean(ConfigKeys.APPEARANCE_LEFTHANDED, null)
    val isPagingGameScreen: Boolean
        get() = getBoolean(ConfigKeys.OTHER_SCROLLED_PAGER, null)
    val isBackButtonUndo: Boolean
        get() = getBoolean(ConfigKeys.OTHER_BACK_BUTTON_UNDO, null)
    val isSound: Boolean
        get() = getBoolean(ConfigKeys.OTHER_SOUND, null)
    val isCardSound: Boolean
        get() = getBoolean(ConfigKeys.OTHER_CARD_SOUND, null)
    val isVibrate: Boolean
        get() = getBoolean(ConfigKeys.OTHER_VIBRATE, null)
    val isFullScreen: Boolean
        get() = getBoolean(ConfigKeys.APPEARANCE_FULL_SCREEN, null)
    val isIlluminationMoves: Boolean
        get() = getBoolean(ConfigKeys.GAME_OPTIONS_ILLUMINATION_MOVES, null)
    val isCountTime: Boolean
        get() = getBoolean(ConfigKeys.GAME_OPTIONS_TIMED, null)
    val isScoreSaved: Boolean
        get() = getBoolean(ConfigKeys.GAME_OPTIONS_SAVE_SCORE, null)
    val isAutoMove: Boolean
        get() = getBoolean(ConfigKeys.GAME_OPTIONS_AUTO_MOVE, null)
    val isHints: Boolean
        get() = getBoolean(ConfigKeys.GAME_OPTIONS_HINTS, null)
    /**
     * This parses a string setting, so a missing or non-numeric value throws, as described at
     * getStringAsInt.
     */
    val playersSize: Int
        get() = getStringAsInt(ConfigKeys.GAME_OPTIONS_PLAYER_SIZE)
    val credit: Int
        get() = getStringAsInt(ConfigKeys.GAME_OPTIONS_CREDIT)
    val orderSortedCards: Int
        get() = getStringAsInt(ConfigKeys.GAME_OPTIONS_SORTED_CARDS)

    /**
     * This always returns false and reads no preference.
     */
    val isSensor: Boolean
        get() = false
}

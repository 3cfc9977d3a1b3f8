/*
 * Two Activity helpers that share no state. One switches the window between full screen and normal
 * using window flags, and from KitKat on it also sets system UI visibility flags. The other walks
 * the games_name string array and matches each entry against the per-game name strings. For each
 * match it appends a numeric game id to one list and, when at least two games exist, a menu item
 * to another.
 */
package ru.belnotra.atlas.android.controller

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import ru.belnotra.atlas.android.R
import ru.belnotra.atlas.android.widget.ListMenuItem

fun setFullScreen(activity: Activity, fullScreen: Boolean, noActionBar: Boolean) {
    val window = activity.window
    // Immersive sticky and the layout flags used below need KitKat (API 19), so older devices only
    // toggle the plain full-screen window flag.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        val decorView = window.decorView
        if (fullScreen) {
            // FLAG_TRANSLUCENT_NAVIGATION | FLAG_FULLSCREEN without an action bar, only FLAG_FULLSCREEN otherwise
            val flags = if (noActionBar) (0x08000000 or 0x00000400) else 0x00000400
            window.setFlags(flags, flags)
            // The two masks differ only in SYSTEM_UI_FLAG_LAYOUT_STABLE, which is added only when
            // there is no action bar.
            decorView.systemUiVisibility = if (noActionBar)
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) else
                (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        } else {
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            // Since ~a xor ~b equals a xor b, this clears 0x08000400, which covers both flags the
            // full-screen branch may set.
            window.clearFlags(0x00000400.inv() xor 0x08000000.inv())
        }
    } else {
        if (fullScreen)
            window.setFlags(0x00000400, 0x00000400)
        else
            window.clearFlags(0x00000400)
    }
}

/**
 * Both output lists are filled in the order of the games_name array and may be null, and names
 * matching none of the known strings are skipped. Game ids 0 to 7 each pair with one menu id from
 * 1001 to 1008. The item for currentGameId is disabled, so with currentGameId 2 the solitaire item
 * (1001) is added greyed out while the others stay enabled.
 */
fun getMenuGameItems(context: Context, items: MutableList<ListMenuItem>?, availableGamesId: MutableList<Int>?, currentGameId: Int) {
    val res = context.resources
    var mi = items
    val gameNames = res.getStringArray(R.array.games_name)
    // With fewer than two games there is nothing to switch to, so no menu items are built
    if (gameNames.size < 2)
        // Only the local reference is cleared, so the caller's list stays untouched while
        // availableGamesId is still filled below.
        mi = null
    for (name in gameNames) {
        if (name == res.getString(R.string.game_name_nine)) {
            if (mi != null) mi.add(ListMenuItem(1004, R.string.nine_game_name, R.drawable.ic_menu_nine_1).setEnable(currentGameId != 0))
            availableGamesId?.add(0)
        } else if (name == res.getString(R.string.game_name_thousand)) {
            if (mi != null) mi.add(ListMenuItem(1005, R.string.t_game_name, R.drawable.ic_menu_thousand_1).setEnable(currentGameId != 1))
            availableGamesId?.add(1)
        } else if (name == res.getString(R.string.game_name_solitaire)) {
            if (mi != null) mi.add(ListMenuItem(1001, R.string.solit_game_name, R.drawable.ic_menu_solitaire_1).setEnable(currentGameId != 2))
            availableGamesId?.add(2)
        } else if (name == res.getString(R.string.game_name_durak)) {
            if (mi != null) mi.add(ListMenuItem(1006, R.string.durak_game_name, R.drawable.ic_menu_durak_1).setEnable(currentGameId != 3))
            availableGamesId?.add(3)
        } else if (name == res.getString(R.string.game_name_spider)) {
            if (mi != null) mi.add(ListMenuItem(1002, R.string.spider_game_name, R.drawable.ic_menu_spider_1).setEnable(currentGameId != 4))
            availableGamesId?.add(4)
        } else if (name == res.getString(R.string.game_name_freecell)) {
            if (mi != null) mi.add(ListMenuItem(1003, R.string.freecell_game_name, R.drawable.ic_menu_freecell_1).setEnable(currentGameId != 5))
            availableGamesId?.add(5)
        } else if (name == res.getString(R.string.game_name_pyramid)) {
            if (mi != null) mi.add(ListMenuItem(1007, R.string.pyramid_game_name, R.drawable.ic_menu_pyramid_1).setEnable(currentGameId != 6))
            availableGamesId?.add(6)
        } else if (name == res.getString(R.string.game_name_kozel)) {
            if (mi != null) mi.add(ListMenuItem(1008, R.string.kozel_game_name, R.drawable.ic_menu_kozel_1).setEnable(currentGameId != 7))
            availableGamesId?.add(7)
        }
    }
}

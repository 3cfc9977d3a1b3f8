/*
 * Spider variant of the FreeCell new-game dialog. It keeps FCNewGameDialogFrag's behaviour and
 * swaps only the layout resource. Its Builder makes create return this subclass, so the spider
 * layout is used. show registers the dialog with id 0, tag "0" and new game, restart and exit
 * buttons.
 */
package ru.belnotra.atlas.android.activities.spider

import android.support.annotation.StyleRes
import android.support.v7.app.AppCompatActivity
import ru.belnotra.atlas.android.R
import ru.belnotra.atlas.android.activities.ActivityTools
import ru.belnotra.atlas.android.activities.freecell.FCNewGameDialogFrag
import ru.belnotra.atlas.android.controller.AlertDialogFragmentCompat

class SpiderNewGameDialogFrag : FCNewGameDialogFrag() {
    /**
     * Only this layout differs from the FreeCell dialog.
     */
    override val layoutResId get() = R.layout.spider_new_game

    class Builder : AlertDialogFragmentCompat.Builder() {
        /**
         * Without this override, create would not return the spider subclass, and its layout swap
         * would not apply.
         */
        override fun create(): SpiderNewGameDialogFrag {
            return SpiderNewGameDialogFrag().apply { arguments = args }
        }
    }

    companion object {
        @JvmStatic
        fun show(activity: AppCompatActivity, @StyleRes themeResId: Int) {
            ActivityTools.showDialogFragment(
                activity.supportFragmentManager, Builder().setId(0)
                    .setPositiveButton(R.string.menu_new_game)
                    .setNegativeButton(R.string.menu_restart)
                    .setNeutralButton(R.string.dialog_exit)
                    .setTheme(themeResId)
                    .create(),
                0.toString()
            )
        }
    }
}

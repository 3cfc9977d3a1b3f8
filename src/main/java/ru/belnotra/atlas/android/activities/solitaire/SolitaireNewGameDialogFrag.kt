/*
 * Reuses the FreeCell new-game dialog for solitaire and changes only the layout it inflates.
 * show() builds the dialog with id 0, new-game, restart and exit buttons and the caller's theme.
 * It passes no data bundle and shows the dialog under the tag "0".
 */
package ru.belnotra.atlas.android.activities.solitaire

import android.support.annotation.StyleRes
import android.support.v4.app.DialogFragment
import android.support.v7.app.AppCompatActivity

import ru.belnotra.atlas.android.R
import ru.belnotra.atlas.android.activities.ActivityTools
import ru.belnotra.atlas.android.activities.freecell.FCNewGameDialogFrag
import ru.belnotra.atlas.android.controller.AlertDialogFragmentCompat

class SolitaireNewGameDialogFrag : FCNewGameDialogFrag() {

    override val layoutResId: Int get() {
        return R.layout.solitaire_new_game
    }

    /**
     * create() must return this subclass rather than the parent, otherwise the parent's layout
     * would be inflated. It copies the accumulated args into the new fragment.
     */
    class Builder : AlertDialogFragmentCompat.Builder() {
        override fun create(): SolitaireNewGameDialogFrag {
            val fragment = SolitaireNewGameDialogFrag()
            fragment.arguments = args
            return fragment
        }
    }

    companion object {
        @JvmStatic
        fun show(activity: AppCompatActivity, @StyleRes themeResId: Int) {
            val dialog: DialogFragment = SolitaireNewGameDialogFrag.Builder()
                .setId(0)
                .setPositiveButton(R.string.menu_new_game)
                .setNegativeButton(R.string.menu_restart)
                .setNeutralButton(R.string.dialog_exit)
                .setTheme(themeResId)
                .create()
            ActivityTools.showDialogFragment(activity.supportFragmentManager, dialog, 0.toString())
        }
    }
}

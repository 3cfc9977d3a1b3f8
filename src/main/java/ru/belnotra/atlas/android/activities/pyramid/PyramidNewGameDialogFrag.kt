/*
 * Shows the pyramid new-game dialog by reusing the FreeCell new-game dialog with a pyramid layout.
 */
package ru.belnotra.atlas.android.activities.pyramid

import android.support.annotation.StyleRes
import android.support.v7.app.AppCompatActivity
import ru.belnotra.atlas.android.R
import ru.belnotra.atlas.android.activities.ActivityTools
import ru.belnotra.atlas.android.activities.freecell.FCNewGameDialogFrag
import ru.belnotra.atlas.android.controller.AlertDialogFragmentCompat

class PyramidNewGameDialogFrag : FCNewGameDialogFrag() {

    /**
     * Only the layout resource is swapped, so the parent's behaviour stays and the
     * pyramid_new_game layout supplies the views.
     */
    override val layoutResId get() = R.layout.pyramid_new_game

    companion object {

        @JvmStatic
        fun show(activity: AppCompatActivity, @StyleRes themeResId: Int) {
            // Dialog id 0 matches the fragment tag "0". Unlike the game-over dialog, this one
            // attaches no data bundle.
            val builder = Builder().setId(0)
                .setPositiveButton(R.string.menu_new_game)
                .setNegativeButton(R.string.menu_restart)
                .setNeutralButton(R.string.dialog_exit)
                .setTheme(themeResId)
            ActivityTools.showDialogFragment(
                activity.supportFragmentManager, builder.create(),
                0.toString()
            )
        }

    }

    class Builder : AlertDialogFragmentCompat.Builder() {
        /**
         * create is overridden so the fragment it builds is this subclass and not the parent
         * dialog, with the builder arguments as its fragment arguments.
         */
        override fun create(): PyramidNewGameDialogFrag {
            val r = PyramidNewGameDialogFrag()
            r.arguments = args
            return r
        }
    }

}

/*
 * Shows the cards of the previous trick in a dialog, reading a LastTrick and the manual player
 * index from the "data" bundle in the fragment arguments. Each card goes into a slot of an
 * inflated OverlapXYLayout chosen relative to the manual player. The filled layout becomes the
 * view of the builder from the parent class. The nested Builder makes the fragment and passes the
 * builder's arguments to it.
 */
package ru.belnotra.atlas.android.activities.thousand

import android.annotation.SuppressLint
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.LayoutInflater

import ru.belnotra.atlas.android.R
import ru.belnotra.atlas.android.aima.environment.Pack
import ru.belnotra.atlas.android.controller.AlertDialogFragmentCompat
import ru.belnotra.atlas.android.game.LastTrick
import ru.belnotra.atlas.android.game.thousand.search.Tools
import ru.belnotra.atlas.android.widget.BlankView
import ru.belnotra.atlas.android.widget.LayoutTools
import ru.belnotra.atlas.android.widget.OverlapXYLayout

class LastTrickDialogFrag : AlertDialogFragmentCompat() {
    private val TAG = "LastTrickDialogFrag"

    /**
     * Returns null when there are no arguments or no "data" bundle. Any exception while placing
     * cards is only logged, so the dialog still shows the layout with whatever cards were placed
     * before the failure.
     */
    @SuppressLint("InflateParams")
    override fun createBuilder(): AlertDialog.Builder? {
        val bundle = this.arguments
        var dialogBuilder: AlertDialog.Builder? = null
        if (bundle != null) {
            val data = bundle.getBundle("data")
            if (data != null) {
                val inflater = LayoutInflater.from(this.activity)
                val layout = inflater.inflate(R.layout.thousand_last_trick_v2, null) as OverlapXYLayout

                try {
                    val lastTrick = data.getParcelable<LastTrick>("lastTrick")
                    val manualPlayer = data.getInt("manualPlayer")

                    val trickSize = lastTrick.packList.size
                    // cards are laid out from the last one to the first
                    var index = trickSize - 1
                    // Runs trickSize times while index goes from trickSize-1 down to 0, so a
                    // 3-card trick fills indexes 2, 1, then 0. An empty trick skips the loop.
                    for (i in trickSize downTo 1) {
                        // The layout slot is the card index turned relative to manualPlayer. The
                        // child at that slot must be a BlankView, or the cast throws and the
                        // remaining cards are skipped.
                        val relativelyIndex = Tools.convertRelatively(index, manualPlayer)
                        val blankView = layout.getChildAt(relativelyIndex) as BlankView
                        layout.setBlankView(index, blankView)
                        var pack = lastTrick.packList[index]
                        // Two attribute flags are switched on for each card before it is added to
                        // the layout.
                        pack =
                            Pack.setAttr(
                                pack,
                                8192,
                                true
                            )
                        pack = Pack.setAttr(
                            pack,
                            4096,
                            true
                        )
                        layout.setIndexCardView(index, relativelyIndex)
                        LayoutTools.addCard(layout, index, pack)
                        --index
                    }
                    // Runs once, after every card of the trick has been placed.
                    LayoutTools.refreshBlankView(layout)
                } catch (e: Exception) {
                    Log.e(TAG, "createBuilder error ")
                }
                dialogBuilder = super.createBuilder()
                dialogBuilder?.setView(layout)
            }
        }

        return dialogBuilder
    }

    class Builder : AlertDialogFragmentCompat.Builder() {
        override fun create(): LastTrickDialogFrag {
            val last_trick = LastTrickDialogFrag()
            last_trick.arguments = this.args
            return last_trick
        }
    }
}

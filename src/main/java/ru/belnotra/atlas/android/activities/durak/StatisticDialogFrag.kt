/*
 * Builds the durak statistics screen: each "statisticsList" entry becomes a numbered rate row with
 * the player's name in one cell and the games and "winning" counts in the other. The rows go into
 * the rate_rows group of the rate_screen layout. The reset button does not change anything itself.
 * It only opens a confirmation dialog with id 4 and fragment tag "4", offering the to_zero and
 * cancel buttons. It returns null when the host, "data" or "statisticsList" is missing.
 */
package ru.belnotra.atlas.android.activities.durak

import android.annotation.SuppressLint
import android.support.v7.app.AlertDialog
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import ru.belnotra.atlas.android.R
import ru.belnotra.atlas.android.controller.AlertDialogFragmentCompat
import ru.belnotra.atlas.android.controller.ControlledActivity
import ru.belnotra.atlas.android.util.TextTools

class StatisticDialogFrag : AlertDialogFragmentCompat() {

    @SuppressLint("SetTextI18n")
    override fun createBuilder(): AlertDialog.Builder? {
        val activity = activity as? ControlledActivity ?: return null

        val data = arguments?.getBundle("data") ?: return null

        val statisticsList = data.getBundle("statisticsList") ?: return null

        val ac = activity.activityController
        val li = LayoutInflater.from(activity)
        val v = li.inflate(R.layout.rate_screen, null)

        val rateRows = v.findViewById<ViewGroup>(R.id.rate_rows)

        // These are read as CharSequence but turned into String below, so any styling in the
        // resources is not kept.
        val totalGameText = getText(R.string.rate_cell_total_game)
        val totalDurakText = getText(R.string.durak_rate_cell_total_durak)

        var i = 1
        for (key in statisticsList.keySet()) {
            // Each value must be a Bundle, or the !! throws.
            val bundle = statisticsList.getBundle(key)!!
            val player = bundle.getLong("player").toInt()
            val rateRow = li.inflate(R.layout.rate_row, null)

            val score = rateRow.findViewById<TextView>(R.id.cell0)
            val info = rateRow.findViewById<TextView>(R.id.cell1)

            // Numbering follows keySet order starting at 1, unlike the game-over dialog, and no
            // rating is shown here.
            score.text = "$i. " + ac.getPlayerNameById(player)

            val totalGame = bundle.getLong("totalGame").toString()
            var text = totalGameText.toString() + totalGame
            // The bold games text starts the builder, and the "winning" text is appended after a
            // space.
            val sb = SpannableStringBuilder(TextTools.formatToBold(text, totalGame))

            val totalDurak = bundle.getLong("winning").toString()
            text = totalDurakText.toString() + totalDurak
            sb.append(" ").append(TextTools.formatToBold(text, totalDurak))
            info.text = sb

            rateRows.addView(rateRow)
            ++i
        }

        // A layout pass is requested again after all rows have been added.
        v.requestLayout()

        v.findViewById<Button>(R.id.reset_button).setOnClickListener {
            // The confirmation is a plain base-class dialog, told apart only by id 4 and tag "4".
            AlertDialogFragmentCompat.Builder()
                    .setId(4)
                    .setMessage(R.string.solit_stats_dialog_reset)
                    .setPositiveButton(R.string.to_zero)
                    .setNegativeButton(android.R.string.cancel)
                    .create().show(this@StatisticDialogFrag.activity!!.supportFragmentManager, 4.toString())
        }

        // If the superclass gives no builder, null is returned and the inflated view is dropped.
        val builder = super.createBuilder()
        builder?.setView(v)
        return builder
    }

    class Builder : AlertDialogFragmentCompat.Builder() {

        /**
         * The new fragment gets the builder's collected args, which createBuilder later reads as
         * arguments.
         */
        override fun create(): StatisticDialogFrag {
            val frag = StatisticDialogFrag()
            frag.arguments = this.args
            return frag
        }

    }
}

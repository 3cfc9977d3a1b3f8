/*
 * Shows the kozel statistics dialog: one table row per entry of the "statisticsList" bundle inside
 * the arguments' "data", each with the player's name, games played and kozel count. A reset button
 * opens a separate confirmation dialog. The nested Builder passes its collected args to the
 * fragment, and createBuilder reads them back when the dialog is built.
 */
package ru.belnotra.atlas.android.activities.kozel

import android.annotation.SuppressLint
import android.support.v7.app.AlertDialog
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import ru.belnotra.atlas.android.R
import ru.belnotra.atlas.android.controller.AlertDialogFragmentCompat
import ru.belnotra.atlas.android.controller.ControlledActivity
import ru.belnotra.atlas.android.util.TextTools

class StatisticDialogFrag : AlertDialogFragmentCompat() {
    class Builder : AlertDialogFragmentCompat.Builder() {
        override fun create(): StatisticDialogFrag {
            val frag = StatisticDialogFrag()
            frag.arguments = args
            return frag
        }
    }

    @SuppressLint("SetTextI18n")
    override fun createBuilder(): AlertDialog.Builder? {
        val activity = activity
        if (activity !is ControlledActivity) return null

        // If the activity is not a ControlledActivity, or arguments, "data" or "statisticsList" is
        // missing, this returns null and no builder is returned.
        val arguments = arguments ?: return null
        val data = arguments.getBundle("data") ?: return null
        val statisticsList = data.getBundle("statisticsList") ?: return null

        val gameController = activity.getActivityController()

        val inflater = LayoutInflater.from(activity)
        val root = inflater.inflate(R.layout.rate_screen, null)
        val rows = root.findViewById<ViewGroup>(R.id.rate_rows)

        var totalGame: String
        var winning: String
        var spannableString: SpannableStringBuilder?
        val rateCellTotalGame = getText(R.string.rate_cell_total_game)
        val rateCellTotalKozel = getText(R.string.kozel_rate_cell_total_kozel)
        var count = 1
        // Rows are numbered from 1 in keySet order, with no sorting. A missing count reads as 0,
        // so the row then shows the label followed by "0".
        for (key in statisticsList.keySet()) {
            val bStatistics = statisticsList.getBundle(key)!!
            val playerId = bStatistics.getLong("player").toInt()
            val row = inflater.inflate(R.layout.rate_row, null)
            val cell0 = row.findViewById<TextView>(R.id.cell0)
            val cell1 = row.findViewById<TextView>(R.id.cell1)

            cell0.text = count.toString() + ". " + gameController.getPlayerNameById(playerId)

            totalGame = bStatistics.getLong("totalGame").toString()
            totalGame = rateCellTotalGame.toString() + totalGame
            // For 7 games the text is the games label plus "7", and "7" is also passed separately
            // to TextTools.formatToBold. The kozel count is then appended after a space in the
            // same way.
            spannableString = SpannableStringBuilder(
                TextTools.formatToBold(totalGame, bStatistics.getLong("totalGame").toString())
            )

            winning = bStatistics.getLong("winning").toString()
            winning = rateCellTotalKozel.toString() + winning
            spannableString.append(" ")
                .append(TextTools.formatToBold(winning, bStatistics.getLong("winning").toString()))

            cell1.text = spannableString

            rows.addView(row)
            count++
        }

        // Asks for confirmation before resetting the statistics
        root.findViewById<Button>(R.id.reset_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val dialogFragment = AlertDialogFragmentCompat.Builder()
                    .setId(4)
                    .setMessage(R.string.solit_stats_dialog_reset)
                    .setPositiveButton(R.string.to_zero)
                    .setNegativeButton(android.R.string.cancel)
                    .create()

                dialogFragment.show(this@StatisticDialogFrag.activity!!.supportFragmentManager, 4.toString())
            }

        })

        val builder = super.createBuilder()
        builder?.setView(root)
        return builder
    }
}

/*
 * Shows the nine statistics dialog: one table row per entry of the "statisticsList" bundle inside
 * the arguments' "data", each with the player's name and total score prefixed by a currency
 * symbol. A reset button opens a confirmation dialog. The nested Builder passes its args to the
 * fragment, and createBuilder reads them back.
 */
package ru.belnotra.atlas.android.activities.nine

import android.annotation.SuppressLint
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import ru.belnotra.atlas.android.R
import ru.belnotra.atlas.android.controller.AlertDialogFragmentCompat
import ru.belnotra.atlas.android.controller.ControlledActivity
import ru.belnotra.atlas.android.util.TextTools
import ru.belnotra.atlas.android.util.Utilites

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

        val arguments = arguments ?: return null
        val data = arguments.getBundle("data") ?: return null
        val gameController = activity.getActivityController()

        // If this bundle is absent, no builder is returned.
        val statisticsList = data.getBundle("statisticsList") ?: return null

        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.rate_screen, null)
        val rows = view.findViewById<ViewGroup>(R.id.rate_rows)

        var count = 1
        // Rows are numbered from 1 in keySet order. A value that is not a Bundle makes the !!
        // throw.
        for (key in statisticsList.keySet()) {
            val bStatistics = statisticsList.getBundle(key)!!
            val playerId = bStatistics.getLong("player").toInt()
            val row = inflater.inflate(R.layout.rate_row, null)
            val cell0 = row.findViewById<TextView>(R.id.cell0)
            cell0.text = count.toString() + ". " + gameController.getPlayerNameById(playerId)

            var totalScore = bStatistics.getLong("totalScore").toString()
            // A score of 250 becomes the symbol from Utilites.getCurrencySymbol followed by "250".
            // A missing score reads as 0.
            totalScore = Utilites.getCurrencySymbol(activity.resources) + totalScore

            val cell1 = row.findViewById<TextView>(R.id.cell1)
            cell1.text = TextTools.formatToBold(totalScore, bStatistics.getLong("totalScore").toString())

            rows.addView(row)
            count++
        }

        // Asks for confirmation before resetting the statistics
        view.findViewById<Button>(R.id.reset_button).setOnClickListener(
            object: View.OnClickListener{
                override fun onClick(view: View) {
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
        builder?.setView(view)
        return builder
    }
}

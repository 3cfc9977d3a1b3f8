/*
 * Statistics dialog for the spider game with a level spinner. createBuilder reads a
 * "statisticsList" bundle whose child bundles are keyed by spinner position as a string. Each
 * spinner selection rewrites the record, the game and win counts, the win percentage and the
 * "profit" and "loss" values from that child bundle. The reset button opens a confirmation dialog
 * with id 4 that carries the selected position.
 */
package ru.belnotra.atlas.android.activities.spider

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import ru.belnotra.atlas.android.R
import ru.belnotra.atlas.android.controller.AlertDialogFragmentCompat
import ru.belnotra.atlas.android.statistics.GameStatistics
import ru.belnotra.atlas.android.util.Utilites

class StatisticDialogFrag : AlertDialogFragmentCompat() {
    override fun createBuilder(): AlertDialog.Builder? {
        // Each lookup returns null when its source is missing, so no dialog is built.
        val fragmentActivity = activity ?: return null
        val data = arguments?.getBundle("data") ?: return null
        val statisticList = data.getBundle("statisticsList") ?: return null
        // An absent "statisticsId" reads as 0, the first spinner entry.
        val statisticsId = data.getInt("statisticsId")

        val dialogView = LayoutInflater.from(fragmentActivity).inflate(R.layout.spider_statistic, null)
        val scoreSpinner = dialogView.findViewById<Spinner>(R.id.score_select)
        val scoreAdapter = ArrayAdapter.createFromResource(fragmentActivity, R.array.spider_statistic_level, android.R.layout.simple_spinner_item)
        scoreAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        scoreSpinner.adapter = scoreAdapter

        // A stored index takes precedence over the current statistics id
        val iid = data.getInt("index", -1)
        // "index" defaults to -1 to mean absent. For example, a stored index 2 selects entry 2
        // even when statisticsId is 0.
        scoreSpinner.setSelection(if (iid > -1) iid else statisticsId)
        // The views are filled only here, so they show data once the spinner reports a selection.
        scoreSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                // Position 1 reads the child bundle under the key "1".
                val bundle = statisticList.getBundle(position.toString())
                val labelRecordView = dialogView.findViewById<TextView>(R.id.title_record)
                val recordView = dialogView.findViewById<TextView>(R.id.record)
                val recordValue = bundle.getLongArray("recordValue")
                // The record needs a positive value at index 0 and a time at index 1 for the date
                // label.
                if (recordValue != null && recordValue.size >= 2 && recordValue[0] > 0) {
                    recordView.text = recordValue[0].toString()
                    labelRecordView.text = StringBuffer(getString(R.string.solit_stats_record)).append(" (").append(Utilites.getDate(recordValue[1])).append(")").toString()
                }
                else {
                    // The else branch clears a record left over from an earlier level, showing "-"
                    // and the plain label.
                    recordView.text = "-"
                    labelRecordView.setText(R.string.solit_stats_record)
                }

                val totalGame = bundle.getLong("totalGame")
                val winning = bundle.getLong("winning")
                dialogView.findViewById<TextView>(R.id.solit_stats_total_game).text = totalGame.toString()
                dialogView.findViewById<TextView>(R.id.solit_stats_winning).text = winning.toString()
                dialogView.findViewById<TextView>(R.id.solit_stats_winning_percentage).text = GameStatistics.getWinningPercentage(totalGame, winning).toString()

                // The prefix labels are set again on every selection.
                dialogView.findViewById<TextView>(R.id.solit_stats_max_profit_prefix).setText(R.string.solit_stats_wins_row)
                dialogView.findViewById<TextView>(R.id.solit_stats_max_loss_prefix).setText(R.string.solit_stats_loss_row)
                dialogView.findViewById<TextView>(R.id.solit_stats_current_profit_prefix).setText(R.string.solit_stats_current_score)
                val maxProfit = bundle.getLong("profit")
                val maxLoss = bundle.getLong("loss")
                // A zero value is shown as "-" instead of "0".
                dialogView.findViewById<TextView>(R.id.solit_stats_max_profit).text = if (maxProfit == 0L) "-" else maxProfit.toString()
                dialogView.findViewById<TextView>(R.id.solit_stats_max_loss).text = if (maxLoss == 0L) "-" else maxLoss.toString()
                // The current score row is always hidden in this dialog.
                dialogView.findViewById<View>(R.id.current_profit_row).visibility = View.GONE
            }

            override fun onNothingSelected(parent: AdapterView<*>) { }
        }

        dialogView.findViewById<Button>(R.id.reset_button).setOnClickListener {
            val resetData = Bundle()
            // The confirmation dialog carries the spinner position under "position", so it knows
            // which level the reset concerns.
            resetData.putInt("position", scoreSpinner.selectedItemPosition)
            // Dialog id 4 is also used as the tag "4".
            AlertDialogFragmentCompat.Builder().setId(4).setMessage(R.string.solit_stats_dialog_reset)
                .setPositiveButton(R.string.to_zero).setNegativeButton(android.R.string.cancel)
                .setData(resetData).create()
                .show(activity!!.supportFragmentManager, 4.toString())
        }

        // Attaches the view only if the base builder is not null.
        val builder = super.createBuilder()
        builder?.setView(dialogView)
        return builder
    }

    class Builder : AlertDialogFragmentCompat.Builder() {
        /**
         * Returns this subclass so its createBuilder builds the spinner view.
         */
        override fun create(): StatisticDialogFrag {
            return StatisticDialogFrag().apply { arguments = args }
        }
    }
}

/*
 * Builds a dialog that ranks players by their total score. It is built only when the hosting
 * activity is a ControlledActivity and the arguments hold a "data" bundle containing
 * "statisticsList". Each entry of that list is a per-player bundle with "player" and "totalScore"
 * values, and each becomes one numbered row. The mode button stores a statistics-mode flag in the
 * game config and asks the controller to open the statistics screen. The reset button opens a
 * separate confirmation dialog with id 4.
 */
package ru.belnotra.atlas.android.activities.thousand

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

class StatisticDialogFrag : AlertDialogFragmentCompat() {
    /**
     * Returns null if the activity, the arguments, "data" or "statisticsList" is missing, so the
     * caller gets no dialog.
     */
    @SuppressLint("SetTextI18n")
    override fun createBuilder(): AlertDialog.Builder? {
        val currentActivity = this.activity
        var dialogBuilder: AlertDialog.Builder? = null
        if (currentActivity is ControlledActivity) {
            val args = this.arguments
            if (args != null) {
                val data = args.getBundle("data")
                if (data != null) {
                    val statisticsList = data.getBundle("statisticsList")
                    if (statisticsList != null) {
                        val controller = currentActivity.getActivityController()
                        val inflater = LayoutInflater.from(currentActivity)
                        val layout = inflater.inflate(R.layout.thousand_rate_screen, null)
                        val modesButton = layout.findViewById<Button>(R.id.mode)
                        modesButton.setText(R.string.statistic_new)
                        // Dismisses this dialog first, then sets "keyStatisticsMode" to true with
                        // apply(), then calls showStatisticScreen with -1.
                        modesButton.setOnClickListener {
                            dismiss()

                            controller.getGameConfig()
                                .edit()
                                .putBoolean("keyStatisticsMode", true, null)
                                .apply()

                            controller.showStatisticScreen(-1)
                        }
                        val userData = layout.findViewById<ViewGroup>(R.id.rate_rows)
                        // Row counter, so the first row reads "1. <name>".
                        var i = 1

                        // Rows appear in the order that keySet yields. The code does not sort them
                        // by score.
                        val keyIterator = statisticsList.keySet().iterator()
                        while (keyIterator.hasNext()) {
                            val playerIdString = keyIterator.next()
                            val playerRate = statisticsList.getBundle(playerIdString)
                            // The player id is stored as a Long and narrowed to Int for the name
                            // lookup.
                            val playerRateId = playerRate.getLong("player").toInt()
                            val subView = inflater.inflate(R.layout.rate_row, null)
                            var cell = subView.findViewById<TextView>(R.id.cell0)
                            cell.text =
                                i.toString() + ". " + controller.getPlayerNameById(playerRateId)
                            cell = subView.findViewById(R.id.cell1)
                            // The total score is shown as bold text.
                            cell.text =
                                TextTools.formatToBold(playerRate.getLong("totalScore").toString())
                            userData.addView(subView)
                            ++i
                        }
                        val resetButton = layout.findViewById<Button>(R.id.reset_button)
                        // The confirmation dialog is shown under the tag "4", which matches the id
                        // it was built with.
                        resetButton.setOnClickListener { _: View? ->
                            val dialogFrag =
                                AlertDialogFragmentCompat.Builder()
                                    .setId(4)
                                    .setMessage(R.string.solit_stats_dialog_reset)
                                    .setPositiveButton(R.string.to_zero)
                                    .setNegativeButton(android.R.string.cancel)
                                    .create()
                            dialogFrag.show(
                                this@StatisticDialogFrag.activity!!.supportFragmentManager,
                                4.toString()
                            )
                        }
                        // The builder is created only after every precondition has passed, and it
                        // carries the filled layout.
                        dialogBuilder = super.createBuilder()
                        dialogBuilder?.setView(layout)
                    }
                }
            }
        }
        return dialogBuilder
    }


    class Builder : AlertDialogFragmentCompat.Builder() {
        override fun create(): StatisticDialogFrag {
            val fragment = StatisticDialogFrag()
            fragment.arguments = this.args
            return fragment
        }
    }
}

/*
 * Shows a pyramid statistics dialog with a spinner that switches between several statistics sets.
 * The fragment data holds a bundle of per-set bundles, each keyed by its spinner position as a
 * string, plus a default id and an optional saved index. Choosing an entry refills the record,
 * game-count, win, profit and loss rows from the matching bundle. The reset button opens a
 * confirmation dialog with id and tag 4 that carries the selected position.
 */
package ru.belnotra.atlas.android.activities.pyramid

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TableRow
import android.widget.TextView
import ru.belnotra.atlas.android.R
import ru.belnotra.atlas.android.controller.AlertDialogFragmentCompat
import ru.belnotra.atlas.android.statistics.GameStatistics
import ru.belnotra.atlas.android.util.Utilites

class StatisticDialogFrag : AlertDialogFragmentCompat() {

    override fun createBuilder(): AlertDialog.Builder? {
        val activity = activity ?: return null
        val data = arguments?.getBundle("data") ?: return null
        val statisticList = data.getBundle("statisticsList") ?: return null
        // statisticsId is the spinner position shown by default, so it is also the key of that
        // set's statistics bundle.
        val solitaireId = data.getInt("statisticsId")
        val dialogView = LayoutInflater.from(activity)
            .inflate(R.layout.solitaire_statistic, null)
        val scoreSelect: Spinner = dialogView.findViewById(R.id.score_select)
        val pyramidScoreArray = ArrayAdapter.createFromResource(activity,
            R.array.statistic_pyramid_score, android.R.layout.simple_spinner_item)
        pyramidScoreArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        scoreSelect.adapter = pyramidScoreArray
        // A saved index of 0 or more takes priority over the default id; the -1 default of getInt
        // marks it as absent.
        val index = data.getInt("index", -1)
        scoreSelect.setSelection(if (index > -1) index else solitaireId)
        // Everything below the spinner is filled in this listener. Spinner reports its initial
        // selection once laid out, so the table is filled when the dialog first appears.
        scoreSelect.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {

                // The position also serves as the statistics id: position 1 reads the bundle
                // stored under the key "1".
                val rowSolitaireId = position

                val statistics = statisticList.getBundle(rowSolitaireId.toString())

                val recordRow: TableRow = dialogView.findViewById(R.id.record_row)
                val record: TextView = dialogView.findViewById(R.id.record)
                val titleRecord: TextView = dialogView.findViewById(R.id.title_record)

                // Set 2 has no record, so its record row is hidden.
                val recorded = rowSolitaireId == 2

                recordRow.visibility = if (recorded) View.GONE else View.VISIBLE
                val recordValue = statistics
                    .getLongArray("recordValue")
                if (recordValue != null && recordValue.size >= 2 && recordValue[0] > 0) {
                    val sb =
                        StringBuffer(getText(R.string.solit_stats_record)).append(" (")
                            .append(
                                Utilites.getDate(recordValue[1])
                            ).append(")")
                    titleRecord.text = sb.toString()
                    record.text = recordValue[0].toString()
                } else {
                    // Resetting to "-" and the plain title stops a record from a previously
                    // selected set from lingering after a switch.
                    record.text = "-"
                    titleRecord.setText(R.string.solit_stats_record)
                }

                // turn is the game count and game the win count; both feed getWinningPercentage.
                val turn =
                    statistics.getLong("totalGame")
                val game =
                    statistics.getLong("winning")
                dialogView.findViewById<TextView>(R.id.solit_stats_total_game)
                    .setText(turn.toString())
                dialogView.findViewById<TextView>(R.id.solit_stats_winning)
                    .setText(game.toString())
                dialogView.findViewById<TextView>(R.id.solit_stats_winning_percentage)
                    .setText(GameStatistics.getWinningPercentage(turn, game).toString())

                // The prefix labels are set here, so each selection replaces the layout's own
                // texts for them.
                dialogView.findViewById<TextView>(R.id.solit_stats_max_profit_prefix)
                    .setText(R.string.solit_stats_wins_row)
                dialogView.findViewById<TextView>(R.id.solit_stats_max_loss_prefix)
                    .setText(R.string.solit_stats_loss_row)
                dialogView.findViewById<TextView>(R.id.solit_stats_current_profit_prefix)
                    .setText(R.string.solit_stats_current_score)
                val profit = statistics.getLong("profit")
                val loss = statistics.getLong("loss")
                // A profit or loss of zero shows as "-" rather than 0.
                dialogView.findViewById<TextView>(R.id.solit_stats_max_profit)
                    .setText(if (profit == 0L) "-" else profit.toString())
                dialogView.findViewById<TextView>(R.id.solit_stats_max_loss)
                    .setText(if (loss == 0L) "-" else loss.toString())

                val currentProfitRow: View = dialogView.findViewById(R.id.current_profit_row)
                // The current-profit row is hidden for every set.
                currentProfitRow.visibility = View.GONE

            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }

        dialogView.findViewById<Button>(R.id.reset_button)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The confirmation carries the selected position, so its answer can be tied to
                    // the set shown when reset was pressed.
                    val data = Bundle()
                    data.putInt("position", scoreSelect.selectedItemPosition)
                    val builder = AlertDialogFragmentCompat.Builder()
                        .setId(4)
                        .setMessage(R.string.solit_stats_dialog_reset)
                        .setPositiveButton(R.string.to_zero)
                        .setNegativeButton(android.R.string.cancel)
                        .setData(data)
                    // This confirmation is shown directly through the activity's fragment manager
                    // under tag "4".
                    builder.create()
                        .show(this@StatisticDialogFrag.activity!!.supportFragmentManager, "4")
                }
            })
        // The inflated view becomes the dialog body. If the base builder is null, this returns
        // null.
        return super.createBuilder()?.setView(dialogView)
    }

    class Builder : AlertDialogFragmentCompat.Builder() {
        /**
         * create copies the builder arguments into the fragment arguments, where createBuilder
         * reads "data".
         */
        override fun create(): StatisticDialogFrag {
            val result = StatisticDialogFrag()
            result.arguments = args
            return result
        }
    }

}

/*
 * Shows per-game statistics in a dialog whose spinner chooses which entry of a "statisticsList"
 * bundle to display. Each entry is stored under its spinner position as a string key. The starting
 * selection comes from "index", or from statisticsId when "index" is absent. Every value row is
 * filled only by the spinner's selection listener, so the text on screen always follows the
 * current position. A reset button opens a separate confirmation dialog that carries that
 * position, and the nested Builder attaches the accumulated args as this fragment's arguments.
 */
package ru.belnotra.atlas.android.activities.solitaire

import android.annotation.SuppressLint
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

    @SuppressLint("InflateParams")
    override fun createBuilder(): AlertDialog.Builder? {
        val activity = activity ?: return null
        val args = arguments ?: return null
        val data = args.getBundle("data") ?: return null
        val statisticList = data.getBundle("statisticsList") ?: return null
        // statisticsId defaults to 0 when absent and serves only as the spinner's fallback
        // starting position.
        val statisticsId = data.getInt("statisticsId")

        val view = LayoutInflater.from(activity).inflate(R.layout.solitaire_statistic, null)

        val spinner = view.findViewById<Spinner>(R.id.score_select)
        val adapter = ArrayAdapter.createFromResource(
            activity,
            R.array.statistic_score,
            android.R.layout.simple_spinner_item
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter
        // With no "index", the default -1 is used, so a statisticsId of 1 selects the second item.
        // An "index" of 2 overrides that choice.
        val selectedStatistic = data.getInt("index", -1)
        spinner.setSelection(if (selectedStatistic <= -1) statisticsId else selectedStatistic)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
                // The list must hold a bundle under each spinner position, for example key "2" for
                // the third item; otherwise the !! throws.
                val statistic = statisticList.getBundle(position.toString())!!

                val recordRow = view.findViewById<TableRow>(R.id.record_row)
                val recordValue = view.findViewById<TextView>(R.id.record)
                val recordTitle = view.findViewById<TextView>(R.id.title_record)

                // Positions 2 and 3 hide the record row. Position 2 also switches the three prefix
                // labels to the profit and loss wording.
                val freeCell = position == 3
                val klondike = position == 2
                recordRow.visibility = if (freeCell || klondike) View.GONE else View.VISIBLE
                val recordValues = statistic.getLongArray("recordValue")
                // The else branch resets both title and value because the same views are reused
                // across selections and would otherwise keep the previous entry's record.
                if (recordValues != null && recordValues.size >= 2 && recordValues[0] > 0L) {
                    val titleRecord = StringBuilder(getText(R.string.solit_stats_record))
                            .append(" (").append(Utilites.getDate(recordValues[1])).append(")")
                    recordTitle.text = titleRecord.toString()
                    recordValue.text = recordValues[0].toString()
                } else {
                    recordValue.text = "-"
                    recordTitle.setText(R.string.solit_stats_record)
                }

                val totalGame = statistic.getLong("totalGame")
                val winning = statistic.getLong("winning")
                val winningPercentage = GameStatistics.getWinningPercentage(totalGame, winning)

                view.findViewById<TextView>(R.id.solit_stats_total_game).text = totalGame.toString()
                view.findViewById<TextView>(R.id.solit_stats_winning).text = winning.toString()
                view.findViewById<TextView>(R.id.solit_stats_winning_percentage).text = winningPercentage.toString()
                view.findViewById<TextView>(R.id.solit_stats_max_profit_prefix).setText(if (klondike) R.string.solit_stats_max_profit else R.string.solit_stats_wins_row)
                view.findViewById<TextView>(R.id.solit_stats_max_loss_prefix).setText(if (klondike) R.string.solit_stats_max_loss else R.string.solit_stats_loss_row)
                view.findViewById<TextView>(R.id.solit_stats_current_profit_prefix).setText(if (klondike) R.string.solit_stats_current_profit else R.string.solit_stats_current_score)

                // A stored zero for profit or loss is shown as "-". The current-profit row is
                // hidden for every position.
                val profit = statistic.getLong("profit")
                val loss = statistic.getLong("loss")
                view.findViewById<TextView>(R.id.solit_stats_max_profit).text = if (profit == 0L) "-" else profit.toString()
                view.findViewById<TextView>(R.id.solit_stats_max_loss).text = if (loss == 0L) "-" else loss.toString()
                view.findViewById<View>(R.id.current_profit_row).visibility = View.GONE
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        view.findViewById<Button>(R.id.reset_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val data2 = Bundle()
                // The confirmation dialog gets id 4, the tag "4", and the position selected at
                // click time under "position".
                data2.putInt("position", spinner.selectedItemPosition)

                val dialog = AlertDialogFragmentCompat.Builder()
                    .setId(4)
                    .setMessage(R.string.solit_stats_dialog_reset)
                    .setPositiveButton(R.string.to_zero)
                    .setNegativeButton(android.R.string.cancel)
                    .setData(data2)
                    .create()

                dialog.show(getActivity()!!.supportFragmentManager, 4.toString())
            }
        })

        val builder = super.createBuilder()
        builder?.setView(view)
        return builder
    }

    /**
     * create() returns this fragment type with the accumulated args, and createBuilder later reads
     * "data" from them.
     */
    class Builder : AlertDialogFragmentCompat.Builder() {
        override fun create(): StatisticDialogFrag {
            val fragment = StatisticDialogFrag()
            fragment.arguments = args
            return fragment
        }
    }

}

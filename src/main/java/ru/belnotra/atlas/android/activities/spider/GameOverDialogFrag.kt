/*
 * Builds the end-of-game dialog for the spider game. The companion show packs a GameStatistics
 * bundle and an id into a data bundle and hands it to the nested Builder. createBuilder later
 * reads that "statistics" bundle back from the arguments' "data" bundle and writes its numbers
 * into the inflated layout. The record row is filled only when a positive record exists; otherwise
 * the layout keeps its own text.
 */
package ru.belnotra.atlas.android.activities.spider

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.annotation.StyleRes
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.widget.TextView
import ru.belnotra.atlas.android.R
import ru.belnotra.atlas.android.activities.ActivityTools
import ru.belnotra.atlas.android.controller.AlertDialogFragmentCompat
import ru.belnotra.atlas.android.statistics.GameStatistics
import ru.belnotra.atlas.android.util.Utilites

class GameOverDialogFrag : AlertDialogFragmentCompat() {
    @SuppressLint("InflateParams")
    override fun createBuilder(): AlertDialog.Builder? {
        // Each lookup bails out with null when its source is missing, so no builder and no view
        // are produced.
        val fragmentActivity = activity ?: return null
        val data = arguments?.getBundle("data") ?: return null
        val bundle = data.getBundle("statistics") ?: return null
        val totalScore = bundle.getLong("totalScore")
        val currentTime = bundle.getLong("currentTime")

        val view = LayoutInflater.from(fragmentActivity).inflate(R.layout.spider_game_over, null)
        val scoreView = view.findViewById<TextView>(R.id.score)
        val movesView = view.findViewById<TextView>(R.id.moves)
        val labelRecordView = view.findViewById<TextView>(R.id.title_record)
        val recordView = view.findViewById<TextView>(R.id.record)
        val totalGameView = view.findViewById<TextView>(R.id.total_game)
        val winningView = view.findViewById<TextView>(R.id.winning)
        val winningPercentageView = view.findViewById<TextView>(R.id.winning_percentage)
        scoreView.text = totalScore.toString()
        // The value stored under "currentTime" is what the moves field displays.
        movesView.text = currentTime.toString()

        val recordValue = bundle.getLongArray("recordValue")
        // A record needs two entries: index 0 is the record value and index 1 is a time passed to
        // Utilites.getDate. For example, [1200, t] shows "1200" with the label "<record text>
        // (<date of t>)"; a record of 0 leaves both views untouched.
        if (recordValue != null && recordValue.size >= 2 && recordValue[0] > 0)  {
            recordView.text = recordValue[0].toString()
            labelRecordView.text = StringBuffer(fragmentActivity.getText(R.string.solit_stats_record)).append(" (").append(Utilites.getDate(recordValue[1])).append(")").toString()
        }
        val totalGame = bundle.getLong("totalGame")
        val winning = bundle.getLong("winning")
        totalGameView.text = totalGame.toString()
        winningView.text = winning.toString()
        // GameStatistics derives the percentage from the same two counts shown just above.
        winningPercentageView.text = GameStatistics.getWinningPercentage(totalGame, winning).toString()

        // The base builder carries the buttons, theme and cancel flag set through Builder; if it
        // is null the filled view is dropped and null is returned.
        val builder = super.createBuilder()
        builder?.setView(view)
        return builder
    }

    /**
     * Overrides create so the fragment built is this subclass, whose createBuilder fills the
     * layout, with the accumulated args as its arguments.
     */
    class Builder : AlertDialogFragmentCompat.Builder() {
        override fun create(): GameOverDialogFrag {
            return GameOverDialogFrag().apply { arguments = args }
        }
    }

    companion object {
        @JvmStatic
        fun show(activity: AppCompatActivity, @StyleRes themeResId: Int, statistics: GameStatistics, statisticsId: Int) {
            val bundle = Bundle()
            bundle.putBundle("statistics", statistics.statisticsAsBundle)
            bundle.putInt("statisticsId", statisticsId)
            // The buttons read new game, restart and exit, and id 3 and tag "3" are used for both.
            ActivityTools.showDialogFragment(
                activity.supportFragmentManager,
                Builder().setId(3)
                    .setPositiveButton(R.string.menu_new_game)
                    .setNegativeButton(R.string.menu_restart)
                    .setNeutralButton(R.string.dialog_exit)
                    .setData(bundle)
                    .setTheme(themeResId)
                    .setCancelable(true)
                    .create(),
                3.toString()
            )
        }
    }
}

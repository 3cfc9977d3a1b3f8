/*
 * Shows the end-of-game summary for the pyramid game as a dialog fragment. The static show puts a
 * GameStatistics bundle and a statistics id into one Bundle, builds the dialog with id 3, three
 * buttons and the given theme, and hands it to ActivityTools under tag "3". When the dialog is
 * built, createBuilder reads that bundle back from the fragment arguments, inflates a table layout
 * and fills its rows. The statistics id decides which score and record rows appear.
 */
package ru.belnotra.atlas.android.activities.pyramid

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.annotation.StyleRes
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TableRow
import android.widget.TextView
import ru.belnotra.atlas.android.R
import ru.belnotra.atlas.android.activities.ActivityTools
import ru.belnotra.atlas.android.controller.AlertDialogFragmentCompat
import ru.belnotra.atlas.android.statistics.GameStatistics
import ru.belnotra.atlas.android.util.Utilites

class GameOverDialogFrag : AlertDialogFragmentCompat() {

    companion object {

        @JvmStatic
        fun show(
            activity: AppCompatActivity,
            @StyleRes themeResId: Int,
            statistics: GameStatistics,
            statisticsId: Int
        ) {
            // The statistics go in as a nested bundle next to the id, because createBuilder reads
            // both back from the one bundle under the "data" argument.
            var b = Bundle()
            b.putBundle("statistics", statistics.statisticsAsBundle)
            b.putInt("statisticsId", statisticsId)
            val builder = GameOverDialogFrag.Builder()
                .setId(3)
                .setPositiveButton(R.string.menu_new_game)
                .setNegativeButton(R.string.menu_restart)
                .setNeutralButton(R.string.dialog_exit)
                .setData(b)
                .setTheme(themeResId)
                .setCancelable(true)
            // The nested Builder makes create return a GameOverDialogFrag that carries these
            // arguments, so the inputs live in the fragment arguments and not in fields.
            val r = builder.create()
            ActivityTools.showDialogFragment(
                activity.supportFragmentManager,
                r,
                "3"
            )
        }

    }

    @SuppressLint("InflateParams")
    override fun createBuilder(): AlertDialog.Builder? {
        // If any input is missing (the host activity, the data bundle or the statistics bundle),
        // the method returns null instead of a dialog builder.
        val activity = activity ?: return null
        val data = arguments?.getBundle("data") ?: return null
        val statisticsList = data.getBundle("statistics") ?: return null
        // A missing statisticsId reads as 0, which selects the layout with the bonus and total
        // rows.
        val statisticsId = data.getInt("statisticsId")
        val totalScore = statisticsList.getLong("totalScore")
        val currentTime = statisticsList.getLong("currentTime")

        val dialogView = LayoutInflater.from(activity)
            .inflate(R.layout.solitaire_game_over, null)

        val titleScore: TextView = dialogView.findViewById(R.id.title_score)
        val score: TextView = dialogView.findViewById(R.id.score)
        val bonusScore: TextView = dialogView.findViewById(R.id.bonus_score)
        val totalScoreTextView: TextView = dialogView.findViewById(R.id.total_score)

        val bonusScoreRow: TableRow = dialogView.findViewById(R.id.bonus_score_row)
        val totalScoreRow: TableRow = dialogView.findViewById(R.id.total_score_row)

        val titleTime: TextView = dialogView.findViewById(R.id.title_time)
        val timeValue: TextView = dialogView.findViewById(R.id.time)

        val recordRow: TableRow = dialogView.findViewById(R.id.record_row)
        val titleRecord: TextView = dialogView.findViewById(R.id.title_record)
        val record: TextView = dialogView.findViewById(R.id.record)

        val totalGame: TextView = dialogView.findViewById(R.id.total_game)
        val winning: TextView = dialogView.findViewById(R.id.winning)
        val winningPercent: TextView = dialogView.findViewById(R.id.winning_percentage)

        // Id 2 shows "-" for the score and hides the record row. Id 0 splits the score into
        // current, bonus and total rows. Any other id shows the plain total score and the record
        // row.
        val recorded = statisticsId == 2
        val english = statisticsId == 0
        titleScore.isEnabled = !recorded
        score.text = if (recorded) "-" else totalScore.toString()
        titleTime.isEnabled = currentTime > 0
        // formatElapsedTime takes seconds, so 125 shows as 02:05. A time of zero or less shows "-"
        // and disables the title.
        timeValue.text = if (currentTime > 0) DateUtils.formatElapsedTime(currentTime) else "-"

        bonusScoreRow.visibility = if (english) View.VISIBLE else View.GONE
        totalScoreRow.visibility = if (english) View.VISIBLE else View.GONE
        // Bonus and total are written for every id, so only the visibility of their rows changes
        // between ids.
        bonusScore.text = statisticsList.getLong("bonus").toString()
        totalScoreTextView.text = totalScore.toString()
        // For id 0 the score row shows the current score, which overwrites the total written
        // above; the total appears in its own row.
        if (english) {
            val currentScore = statisticsList.getLong("currentScore")
            score.text = currentScore.toString()
        }

        recordRow.visibility = if (recorded) View.GONE else View.VISIBLE
        val recordValue = statisticsList.getLongArray("recordValue")

        // Index 0 is the record score and index 1 goes to Utilites.getDate. A record of 1500
        // becomes a title made of the record text with the date in brackets, plus the value 1500.
        // With fewer than two values, or a record of zero or less, the layout's own texts stay.
        if (recordValue != null && recordValue.size >= 2 && recordValue[0] > 0) {
            val sb =
                StringBuffer(activity.getText(R.string.solit_stats_record)).append(" (").append(
                    Utilites.getDate(
                        recordValue[1]
                    )
                ).append(
                    ")"
                )
            titleRecord.text = sb.toString()
            record.text = recordValue[0].toString()
        }

        // turn holds the number of games and game the number of wins; getWinningPercentage
        // combines them into the percentage shown.
        val turn = statisticsList.getLong("totalGame")
        val game = statisticsList.getLong("winning")

        totalGame.text = turn.toString()
        winning.text = game.toString()
        winningPercent.text = GameStatistics.getWinningPercentage(turn, game).toString()

        // The inflated table becomes the dialog body on the builder returned by the base class. If
        // the base builder is null, this returns null.
        return super.createBuilder()?.setView(dialogView)
    }

    class Builder : AlertDialogFragmentCompat.Builder() {
        /**
         * Copying args into arguments is what lets createBuilder find the data, including after
         * the fragment is recreated.
         */
        override fun create(): GameOverDialogFrag {
            val r = GameOverDialogFrag()
            r.arguments = args
            return r
        }
    }

}

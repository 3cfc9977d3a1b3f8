/*
 * Builds the end-of-game summary dialog from a statistics bundle. show() flattens a GameStatistics
 * into a Bundle together with a statisticsId, and the nested Builder attaches it as the fragment's
 * arguments. createBuilder() later unpacks that bundle to fill an inflated table. The statisticsId
 * picks the variant: 3 hides the score and the record, 0 adds bonus and total rows and puts the
 * current score in the score cell, and any other value shows totalScore as the score. Zero or
 * negative times, and a score when statisticsId is 3, are shown as "-".
 */
package ru.belnotra.atlas.android.activities.solitaire

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.annotation.StyleRes
import android.support.v4.app.DialogFragment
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

    @SuppressLint("InflateParams")
    override fun createBuilder(): AlertDialog.Builder? {
        // If the activity, the "data" bundle or its nested "statistics" bundle is missing, the
        // method returns null before any view is inflated. getInt returns 0 when "statisticsId" is
        // absent, which selects the bonus-and-total variant.
        val activity = activity ?: return null
        val data = arguments?.getBundle("data") ?: return null
        val statistics = data.getBundle("statistics") ?: return null
        val statisticsId = data.getInt("statisticsId")
        val record = statistics.getLong("totalScore") // TODO: переименовать
        val currentTime = statistics.getLong("currentTime")

        val view = LayoutInflater.from(activity).inflate(R.layout.solitaire_game_over, null)

        val textTitleScore: TextView = view.findViewById(R.id.title_score)
        val textScoreValue: TextView = view.findViewById(R.id.score)

        val rowBonusScore: TableRow = view.findViewById(R.id.bonus_score_row)
        val textBonusScore: TextView = view.findViewById(R.id.bonus_score)

        val rowTotalScore: TableRow = view.findViewById(R.id.total_score_row)
        val textTotalScore: TextView = view.findViewById(R.id.total_score)

        val textTitleTime: TextView = view.findViewById(R.id.title_time)
        val textTimeValue: TextView = view.findViewById(R.id.time)

        val rowRecord: TableRow = view.findViewById(R.id.record_row)
        val textTitleRecord: TextView = view.findViewById(R.id.title_record)
        val textRecordValue: TextView = view.findViewById(R.id.record)

        val textTotalGame: TextView = view.findViewById(R.id.total_game)
        val textWinning: TextView = view.findViewById(R.id.winning)
        val textWinningPercentage: TextView = view.findViewById(R.id.winning_percentage)

        // With statisticsId 3 the score title is disabled and the value is "-". The score value
        // set here is replaced below only when statisticsId is 0, so the two cases never collide.
        val noScore: Boolean = statisticsId == 3
        textTitleScore.isEnabled = !noScore
        textScoreValue.text = if (noScore) "-" else record.toString()

        // formatElapsedTime treats the value as seconds, so 125 becomes "02:05". Zero or a
        // negative value shows "-" with a disabled title.
        textTitleTime.isEnabled = currentTime > 0
        textTimeValue.text = if (currentTime <= 0) "-" else DateUtils.formatElapsedTime(currentTime)

        val showBonusAndTotalScore = statisticsId == 0
        rowBonusScore.visibility = if (showBonusAndTotalScore) View.VISIBLE else View.GONE
        rowTotalScore.visibility = if (showBonusAndTotalScore) View.VISIBLE else View.GONE
        // Bonus and total texts are filled even when their rows are GONE; only the row visibility
        // decides whether they appear.
        textBonusScore.text = statistics.getLong("bonus").toString()
        textTotalScore.text = record.toString()
        // In variant 0 the score cell holds currentScore and the total row carries totalScore, so
        // the earlier totalScore text in the score cell is replaced.
        if (showBonusAndTotalScore)
            textScoreValue.text = statistics.getLong("currentScore").toString()

        rowRecord.visibility = if (noScore) View.GONE else View.VISIBLE
        val recordValues = statistics.getLongArray("recordValue")
        // The record array holds the record value at index 0, and index 1 is formatted by
        // Utilites.getDate into the title suffix. A missing or short array, or a record of 0 or
        // less, leaves the layout's own title and value unchanged.
        if (recordValues != null && recordValues.size >= 2 && recordValues[0] > 0L) {
            val titleRecord = StringBuffer(activity.getText(R.string.solit_stats_record))
                    .append(" (").append(Utilites.getDate(recordValues[1])).append(")")
            textTitleRecord.text = titleRecord.toString()
            textRecordValue.text = recordValues[0].toString()
        }

        val totalGame = statistics.getLong("totalGame")
        val winning = statistics.getLong("winning")

        textTotalGame.text = totalGame.toString()
        textWinning.text = winning.toString()

        // The percentage comes from GameStatistics using totalGame and winning and is shown
        // through its toString.
        val winningPercentage = GameStatistics.getWinningPercentage(totalGame, winning)
        textWinningPercentage.text = winningPercentage.toString()

        // setView is applied only when the base class returns a builder; otherwise null propagates
        // to the caller.
        val builder = super.createBuilder()
        builder?.setView(view)
        return builder
    }

    /**
     * create() produces this fragment type with the accumulated args as its arguments, and
     * createBuilder later reads "data" from them.
     */
    class Builder : AlertDialogFragmentCompat.Builder() {
        override fun create(): GameOverDialogFrag {
            val fragment = GameOverDialogFrag()
            fragment.arguments = args
            return fragment
        }
    }

    companion object {
        @JvmStatic
        fun show(
            activity: AppCompatActivity,
            @StyleRes themeResId: Int,
            statistics: GameStatistics,
            statisticsId: Int
        ) {
            // The statistics travel as a nested bundle next to statisticsId. The dialog gets id 3,
            // the tag "3", new-game, restart and exit buttons, the caller's theme, and it can be
            // cancelled.
            val data = Bundle()
            data.putBundle("statistics", statistics.statisticsAsBundle)
            data.putInt("statisticsId", statisticsId)

            val dialog: DialogFragment = GameOverDialogFrag.Builder()
                .setId(3)
                .setPositiveButton(R.string.menu_new_game)
                .setNegativeButton(R.string.menu_restart)
                .setNeutralButton(R.string.dialog_exit)
                .setData(data)
                .setTheme(themeResId)
                .setCancelable(true)
                .create()
            ActivityTools.showDialogFragment(activity.supportFragmentManager, dialog, 3.toString())
        }
    }
}

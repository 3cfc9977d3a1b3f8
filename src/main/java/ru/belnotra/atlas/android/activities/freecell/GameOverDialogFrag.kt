/*
 * Shows the results of a finished game together with the win statistics. show() wraps the given
 * statistics under "statistics", hands them to the builder with setData, and shows the dialog with
 * id 3 under the tag "3". createBuilder reads that bundle back from the "data" argument, fills an
 * inflated layout and sets it as the view of the base builder.
 */
package ru.belnotra.atlas.android.activities.freecell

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
	class Builder : AlertDialogFragmentCompat.Builder() {
		override fun create(): GameOverDialogFrag {
			val dialog = GameOverDialogFrag()
			dialog.arguments = args
			return dialog
		}
	}
	
	companion object {
		@JvmStatic
		fun show(activity: AppCompatActivity, @StyleRes themeResId: Int, statistic: Bundle) {
			val bundle = Bundle()
			bundle.putBundle("statistics", statistic)
			val dialog = GameOverDialogFrag.Builder()
				.setId(3).setPositiveButton(R.string.menu_new_game).setNegativeButton(R.string.menu_restart)
				.setNeutralButton(R.string.dialog_exit).setData(bundle).setTheme(themeResId).setCancelable(true).create()
			ActivityTools.showDialogFragment(activity.supportFragmentManager, dialog, 3.toString())
		}
	}
	
	override fun createBuilder(): AlertDialog.Builder? {
		// Returns null, giving no builder at all, when the fragment has no activity or its
		// arguments carry no "data" bundle.
		val a = activity ?: return null
		val b = arguments?.getBundle("data") ?: return null
		// The "statistics" bundle must be present: getBundle can return null, and the getLong on
		// the next line would then throw. Keys missing inside it read as 0.
		val ss = b.getBundle("statistics")
		val totalScore = ss.getLong("totalScore")
		val currentTime = ss.getLong("currentTime")
		val view = LayoutInflater.from(a).inflate(R.layout.spider_game_over, null)
		val scoreView = view.findViewById<TextView>(R.id.score)
		val movesView = view.findViewById<TextView>(R.id.moves)
		val titleRecordView = view.findViewById<TextView>(R.id.title_record)
		val recordView = view.findViewById<TextView>(R.id.record)
		val totalGameView = view.findViewById<TextView>(R.id.total_game)
		val winningView = view.findViewById<TextView>(R.id.winning)
		val winningPercentageView = view.findViewById<TextView>(R.id.winning_percentage)
		scoreView.text = totalScore.toString()
		movesView.text = currentTime.toString()
		val recordValue = ss.getLongArray("recordValue")
		// A record is shown only when the array has at least two entries and its first value is
		// positive. For example, [1500, t] sets the title to the record label followed by the date
		// Utilites.getDate gives for t in parentheses, and sets the record to "1500". In any other
		// case both views keep their layout text.
		if (recordValue != null && recordValue.size >= 2 && recordValue[0] > 0) {
			titleRecordView.text = StringBuffer(a.getText(R.string.solit_stats_record))
				.append(" (").append(Utilites.getDate(recordValue[1])).append(")").toString()
			recordView.text = recordValue[0].toString()
		}
		totalGameView.text = ss.getLong("totalGame").toString()
		winningView.text = ss.getLong("winning").toString()
		// The percentage comes from GameStatistics, using the same totalGame and winning values as
		// the two counters above.
		winningPercentageView.text = GameStatistics
			.getWinningPercentage(ss.getLong("totalGame"), ss.getLong("winning")).toString()
		// The base builder is created only after the view is filled. If it is null, the view is
		// never attached.
		val builder = super.createBuilder()
		builder?.setView(view)
		return builder
	}
}

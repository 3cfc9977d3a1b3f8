/*
 * Shows saved game statistics: the record with its date, game and win counts, the win percentage,
 * and the largest profit and loss. The data comes through the "data" argument bundle under
 * "statistics", which Builder passes in as arguments. A reset button opens a separate confirmation
 * dialog with id 4 and tag "4", and this dialog itself clears nothing.
 */
package ru.belnotra.atlas.android.activities.freecell

import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import ru.belnotra.atlas.android.R
import ru.belnotra.atlas.android.controller.AlertDialogFragmentCompat
import ru.belnotra.atlas.android.statistics.GameStatistics
import ru.belnotra.atlas.android.util.Utilites

class StatisticDialogFrag : AlertDialogFragmentCompat() {
	class Builder : AlertDialogFragmentCompat.Builder() {
		override fun create(): StatisticDialogFrag {
			val dialog = StatisticDialogFrag()
			dialog.arguments = args
			return dialog
		}
	}
	
	override fun createBuilder(): AlertDialog.Builder? {
		val a = activity ?: return null
		val b = arguments?.getBundle("data") ?: return null
		// getBundle can return null here. If "statistics" is missing, the first read from ss
		// throws.
		val ss = b.getBundle("statistics")
		val view = LayoutInflater.from(a).inflate(R.layout.freecell_statistic, null)
		val recordView = view.findViewById<TextView>(R.id.record)
		val titleRecordView = view.findViewById<TextView>(R.id.title_record)
		val recordValue = ss.getLongArray("recordValue")
		// Unlike the game-over dialog, the case with no usable record writes "-" and the plain
		// record title, so old text never remains. For example, a null array, [0, t] or a
		// one-element array all show "-".
		if (recordValue != null && recordValue.size >= 2 && recordValue[0] > 0) {
			titleRecordView.text = StringBuffer(getString(R.string.solit_stats_record))
				.append(" (").append(Utilites.getDate(recordValue[1])).append(")").toString()
			
			recordView.text = recordValue[0].toString()
		} else {
			recordView.text = "-"
			titleRecordView.setText(R.string.solit_stats_record)
		}
		val profit = ss.getLong("profit")
		val loss = ss.getLong("loss")
		var totalGameView = view.findViewById<TextView>(R.id.solit_stats_total_game)
		totalGameView.text = ss.getLong("totalGame").toString()
		var winningView = view.findViewById<TextView>(R.id.solit_stats_winning)
		winningView.text = ss.getLong("winning").toString()
		var winningPercentageView = view.findViewById<TextView>(R.id.solit_stats_winning_percentage)
		winningPercentageView.text = GameStatistics
			.getWinningPercentage(ss.getLong("totalGame"), ss.getLong("winning")).toString()
		var maxProfitView = view.findViewById<TextView>(R.id.solit_stats_max_profit)
		// A value of 0 is shown as "-". Because Bundle.getLong returns 0 for a missing key, a
		// missing value and a zero look the same.
		maxProfitView.text = if (profit == 0L) "-" else profit.toString()
		var maxLossView = view.findViewById<TextView>(R.id.solit_stats_max_loss)
		maxLossView.text = if (loss == 0L) "-" else loss.toString()
		view.findViewById<Button>(R.id.reset_button).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				// The confirmation is built through the base Builder, so it carries only its id,
				// message and buttons. Clicking requires the fragment to still be attached,
				// because activity is dereferenced with !!.
				AlertDialogFragmentCompat.Builder().setId(4)
					.setMessage(R.string.solit_stats_dialog_reset).setPositiveButton(R.string.to_zero)
					.setNegativeButton(android.R.string.cancel).create()
					.show(activity!!.supportFragmentManager, 4.toString())
			}
		})
		val builder = super.createBuilder()
		builder?.setView(view)
		return builder
	}
}

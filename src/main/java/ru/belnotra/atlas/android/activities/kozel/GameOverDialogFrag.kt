/*
 * Builds the kozel end-of-game dialog: it reads the "data" bundle from the fragment arguments and
 * shows a lost or won title based on its "player" value. In single-player games it also fills a
 * table with one row per entry of the nested "statisticsList" bundle. The nested Builder passes
 * its args to the new fragment as arguments, and createBuilder reads them back when the dialog is
 * built.
 */
package ru.belnotra.atlas.android.activities.kozel

import android.annotation.SuppressLint
import android.support.v7.app.AlertDialog
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.widget.TableLayout
import android.widget.TextView
import ru.belnotra.atlas.android.R
import ru.belnotra.atlas.android.controller.AlertDialogFragmentCompat
import ru.belnotra.atlas.android.controller.ControlledActivity
import ru.belnotra.atlas.android.util.TextTools

class GameOverDialogFrag : AlertDialogFragmentCompat() {
    /**
     * Only create is overridden, so the base class setters still collect args, and the result is a
     * GameOverDialogFrag instead of a plain base fragment.
     */
    class Builder : AlertDialogFragmentCompat.Builder() {
        override fun create(): GameOverDialogFrag {
            val frag = GameOverDialogFrag()
            frag.arguments = args
            return frag
        }
    }

    @SuppressLint("SetTextI18n")
    override fun createBuilder(): AlertDialog.Builder? {
        val activity = activity
        // If the activity is not a ControlledActivity, or arguments, "data" or "statisticsList" is
        // missing, this returns null and no builder is produced.
        if (activity !is ControlledActivity) return null

        val arguments = arguments ?: return null
        val data = arguments.getBundle("data") ?: return null
        val statisticsList = data.getBundle("statisticsList") ?: return null

        // Bundle.getInt returns 0 when "player" is absent, and 0 selects the lost title below.
        val player = data.getInt("player")
        val gameController = activity.getActivityController()


        val inflater = LayoutInflater.from(activity)

        val root = inflater.inflate(R.layout.nine_game_over, null)
        val rows = root.findViewById<TableLayout>(R.id.rate_rows)
        // The table is made visible even in multiplayer games, where no rows are added to it.
        rows.visibility = TableLayout.VISIBLE

        val youWon = root.findViewById<TextView>(R.id.gameOverYuoWon)
        val titleText =
            if (player == 0) resources.getString(R.string.kozel_game_dialog_game_over_lost_title)
            else resources.getString(R.string.kozel_game_dialog_game_over_win_title)
        youWon.visibility = TextView.VISIBLE
        youWon.text = titleText

        // Rating rows are shown only in single-player games
        if (!gameController.isMPServer && !gameController.isMPClient) {
            val rateCellTotalGame = getString(R.string.rate_cell_total_game)
            val rateCellTotalKozel = getString(R.string.kozel_rate_cell_total_kozel)
            var playerId: Int?
            var count = 1
            var ratingText: String
            var totalGame: String
            var winning: String
            var spannableString: SpannableStringBuilder?
            for (key in statisticsList.keySet()) {
                val bStatistics = statisticsList.getBundle(key)!!

                playerId = bStatistics.getLong("player").toInt()
                val rating = bStatistics.getLong("rating")
                // A rating of 0 or less, including a missing key read as 0, adds nothing. A rating
                // of 1500 adds a new line, the rating label, a space and "1500".
                ratingText = if (rating > 0)
                    "\n" +
                        activity.getString(R.string.dialog_game_over_rating) +
                        " " + rating.toString()
                else ""

                val row = inflater.inflate(R.layout.rate_row, null)
                val cell0 = row.findViewById<TextView>(R.id.cell0)
                val cell1 = row.findViewById<TextView>(R.id.cell1)

                cell0.text = count.toString() + ". " + gameController.getPlayerNameById(playerId) + ratingText

                totalGame = bStatistics.getLong("totalGame").toString()
                totalGame = rateCellTotalGame + totalGame
                // The prefixed text and the bare count are both passed to TextTools.formatToBold,
                // and the wins part is appended the same way after a single space.
                spannableString = SpannableStringBuilder(
                    TextTools.formatToBold(totalGame, bStatistics.getLong("totalGame").toString())
                )

                winning = bStatistics.getLong("winning").toString()
                winning = rateCellTotalKozel + winning
                spannableString.append(" ")
                    .append(TextTools.formatToBold(winning, bStatistics.getLong("winning").toString()))

                cell1.text = spannableString

                rows.addView(row)
                count++
            }
        }

        val builder = super.createBuilder()
        builder?.setView(root)
        return builder
    }
}

/*
 * Builds the durak game-over dialog: the title either names the player from "player" or, for -1,
 * uses the alternative title. Only in a local game, with neither the multiplayer server nor client
 * flag set, it fills the rate table with one numbered row per "statisticsList" entry. Each row
 * gives the name and an optional rating, plus the game and "winning" counts. The finished view is
 * attached to the builder from the superclass. It returns null when the host, "data" or, in a
 * local game, "statisticsList" is missing.
 */
package ru.belnotra.atlas.android.activities.durak

import android.annotation.SuppressLint
import android.support.v7.app.AlertDialog
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.widget.TableLayout
import android.widget.TextView

import ru.belnotra.atlas.android.R
import ru.belnotra.atlas.android.controller.AlertDialogFragmentCompat
import ru.belnotra.atlas.android.controller.ControlledActivity
import ru.belnotra.atlas.android.util.TextTools

class GameOverDialogFrag : AlertDialogFragmentCompat() {

    @SuppressLint("SetTextI18n")
    override fun createBuilder(): AlertDialog.Builder? {
        val activity = activity as? ControlledActivity ?: return null

        val data = arguments?.getBundle("data") ?: return null

        val currPlayer = data.getInt("player")

        val ac = activity.activityController
        val li = LayoutInflater.from(activity)
        val v = li.inflate(R.layout.nine_game_over, null)

        val rateRows = v.findViewById<TableLayout>(R.id.rate_rows)
        rateRows.visibility = View.VISIBLE

        val title = v.findViewById<TextView>(R.id.gameOverYuoWon)
        // getInt returns 0 for an absent key, so a missing "player" gives the first title with
        // player 0's name; only an explicit -1 selects the second title.
        val text = if (currPlayer != -1) getString(R.string.durak_game_dialog_game_over_title1) + ac.getPlayerNameById(currPlayer) else getString(R.string.durak_game_dialog_game_over_title2)
        title.visibility = View.VISIBLE
        title.text = text

        // Statistics rows are shown only for local games
        if (!ac.isMPServer && !ac.isMPClient) {
            val statisticsList = data.getBundle("statisticsList")
            if (statisticsList == null) {
                // A local game without statistics produces no dialog at all, while multiplayer
                // games never read this bundle.
                return null
            }

            val totalGameText = getString(R.string.rate_cell_total_game)
            val totalDurakText = getString(R.string.durak_rate_cell_total_durak)

            // The row number starts at 1 and counts in keySet order, giving labels such as "1.
            // name".
            var i = 1
            for (key in statisticsList.keySet()) {
                val bundle = statisticsList.getBundle(key)!!
                val player = bundle.getLong("player").toInt()
                val rating = bundle.getLong("rating")
                // The rating goes on its own line only when it is positive; for example, 15 adds a
                // newline, the rating label, a space and 15.
                val str = if (rating > 0) "\n" + activity.getString(R.string.dialog_game_over_rating) + " " + rating else ""
                val rateRow = li.inflate(R.layout.rate_row, null)

                val label = rateRow.findViewById<TextView>(R.id.cell0)
                val info = rateRow.findViewById<TextView>(R.id.cell1)

                val sb = SpannableStringBuilder()
                val text: String = "" + i + ". " + ac.getPlayerNameById(player) + str
                // Only the current player's whole label is bold.
                if (player == currPlayer)
                    sb.append(TextTools.formatToBold(text))
                else
                    sb.append(text)
                label.text = sb

                val totalGame = bundle.getLong("totalGame").toString()
                var text1 = totalGameText + totalGame
                // The same builder is cleared and reused for the info cell after the label has
                // been set.
                sb.clear()
                sb.insert(0, TextTools.formatToBold(text1, totalGame))

                val totalDurak = bundle.getLong("winning").toString()
                text1 = totalDurakText + totalDurak
                // The info cell puts the games count and the "winning" count on one line,
                // separated by a space.
                sb.append(" ").append(TextTools.formatToBold(text1, totalDurak))
                info.text = sb

                rateRows.addView(rateRow)
                ++i
            }
        }
        val builder = super.createBuilder()
        builder?.setView(v)
        return builder
    }

    class Builder : AlertDialogFragmentCompat.Builder() {

        override fun create(): GameOverDialogFrag {
            val frag = GameOverDialogFrag()
            frag.arguments = this.args
            return frag
        }

    }
}

/*
 * Builds the body of a game-over dialog from the "data" bundle in the fragment arguments and
 * returns null when that bundle, its "statisticsList" bundle or a ControlledActivity host is
 * missing. Each entry of "statisticsList" becomes one inflated item in the gameOverCont group,
 * showing the player's name, a profit or loss title, this game's score and the running total. The
 * row for the "player" id is drawn in gold, and it gets a rating row only for a manual player. The
 * finished view is attached to the builder from the superclass.
 */
package ru.belnotra.atlas.android.activities

import android.content.Context
import android.graphics.Color
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TableLayout
import android.widget.TextView

import ru.belnotra.atlas.android.R
import ru.belnotra.atlas.android.controller.AlertDialogFragmentCompat
import ru.belnotra.atlas.android.controller.ControlledActivity

class GameOverDialogFrag : AlertDialogFragmentCompat() {

    private val TAG = "GameOverDialogFrag"

    override fun createBuilder(): AlertDialog.Builder? {
        val activity = activity as? ControlledActivity ?: return null

        val data = arguments?.getBundle("data") ?: return null

        val statisticsList = data.getBundle("statisticsList") ?: return null

        val currPlayer = data.getInt("player")
        val isManual = data.getBoolean("manualPlayer")

        val ac = activity.activityController
        val ctx: Context = activity
        val li = LayoutInflater.from(ctx)
        val v = li.inflate(R.layout.nine_game_over, null)

        val rateRows = v.findViewById<TableLayout>(R.id.rate_rows)
        // This layout also has the durak rate table, which this dialog keeps hidden because it
        // lists players in gameOverCont.
        rateRows.visibility = View.GONE

        val statisticsGroup = v.findViewById<ViewGroup>(R.id.gameOverCont)
        val gameOverYuoWon = v.findViewById<TextView>(R.id.gameOverYuoWon)
        // The won banner depends only on the manualPlayer flag, not on any score.
        gameOverYuoWon.visibility = if (isManual) View.VISIBLE else View.GONE

        for (key in statisticsList.keySet()) {
            // Every value in statisticsList must itself be a Bundle; a missing or different value
            // makes the !! throw.
            val bundle = statisticsList.getBundle(key)!!
            // The id is stored as a Long, so it is narrowed to Int here to compare it with the Int
            // "player" id below.
            val pl = bundle.getLong("player").toInt()
            val statisticsView = li.inflate(R.layout.nine_game_over_item, null)

            val name = statisticsView.findViewById<TextView>(R.id.nameText)
            val title = statisticsView.findViewById<TextView>(R.id.titleScore)
            val scoreTxt = statisticsView.findViewById<TextView>(R.id.score)
            val totalScore = statisticsView.findViewById<TextView>(R.id.totalScore)
            name.text = ac.getPlayerNameById(pl)

            val score = bundle.getLong("currentScore")
            val total = bundle.getLong("totalScore")

            // A zero score counts as a loss: a score of 0 gets the loss title and a score of 1
            // gets the profit title.
            title.setText(if (score > 0) R.string.nine_game_over_profit else R.string.nine_game_over_loss)
            scoreTxt.text = "$score"
            totalScore.text = "$total"

            statisticsGroup.addView(statisticsView)
            // Only the entry whose id equals "player" is restyled; if no entry matches, no row is
            // highlighted.
            if (currPlayer == pl) {
                name.setTextAppearance(ctx, R.style.TextStyle_Shadow_Bold_Gold)
                name.setShadowLayer(1.5f, 1.5f, 1.5f, Color.BLACK)

                val rating = bundle.getLong("rating")
                // getLong gives 0 for an absent "rating", so a missing rating keeps the rating row
                // hidden, just like a non-positive one.
                if (isManual && rating > 0) {
                    val ratingText = statisticsView.findViewById<TextView>(R.id.rating)
                    val rowRating = statisticsView.findViewById<View>(R.id.rowRating)
                    rowRating.visibility = View.VISIBLE
                    ratingText.text = "$rating"
                }
            }
        }

        // If the superclass gives no builder, the inflated view is dropped and the method returns
        // null.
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

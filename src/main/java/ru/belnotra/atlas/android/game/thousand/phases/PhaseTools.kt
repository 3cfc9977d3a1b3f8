/*
 * Builds one flip animation per occupied slot of a player's hand and hands the whole batch to
 * TPlayMechanics.relocatePack with a card-flip sound. The open flag picks face or back for every
 * card, so CancelAllMy passes false to hide a hand.
 */
package ru.belnotra.atlas.android.game.thousand.phases

import ru.belnotra.atlas.android.R
import ru.belnotra.atlas.android.aima.environment.PackList
import ru.belnotra.atlas.android.game.thousand.TPlayMechanics
import ru.belnotra.atlas.android.widget.animation.FlyAction

class PhaseTools {

    companion object {

        fun openCards(tPlayMechanics: TPlayMechanics, playerList: PackList, player: Int, animate: Int, open: Boolean) {
            val actionList: MutableList<FlyAction> = ArrayList()
            val actionCount = playerList.size
            for (k in 0 until actionCount) {
                val id = playerList[k]
                // Slots holding -1 are skipped, but a null entry still gets an action. For ids [5,
                // -1, 7], actions are made for positions 0 and 2 only.
                if (id == null || id != -1) {
                    val action = FlyAction(player, 0)
                    // The slot index goes into fromY, so each action points at its card's position
                    // in the hand.
                    action.fromY = k
                    // 1 shows the face, 2 shows the back
                    action.toFace = if (open) 1 else 2
                    actionList.add(action)
                }
            }
            tPlayMechanics.relocatePack(null, actionList, 1, animate, 3, false, R.raw.get_card_flip)
        }

    }

}

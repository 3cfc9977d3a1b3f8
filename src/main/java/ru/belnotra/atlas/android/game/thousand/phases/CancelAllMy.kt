/*
 * Phase with id 19 that reads a player index from billet slot 20 and turns that player's hand face
 * down with PhaseTools.openCards. It then pushes Billet(3) onto the play stack so the next phase
 * follows once the flip is queued.
 */
package ru.belnotra.atlas.android.game.thousand.phases

import ru.belnotra.atlas.android.activities.thousand.ThousandController
import ru.belnotra.atlas.android.game.Billet
import ru.belnotra.atlas.android.game.Phase
import ru.belnotra.atlas.android.game.thousand.TPlayMechanics
import ru.belnotra.atlas.android.game.thousand.environment.PacksFactory

class CancelAllMy(val gsc: ThousandController, val playMechanics: TPlayMechanics): Phase() {

    override fun getId(): Int = 19

    override fun run() {
        val player = billet.getInt(20)
        val playerList = PacksFactory.getPlayerList(playMechanics.gs.packs, player)
        PhaseTools.openCards(playMechanics, playerList, player, gsc.gameConfig.animationMove, false)
        playMechanics.pushBilletToStack(Billet(3))
    }

}

/*
 * Returns false when the contract's general3 equals 1; otherwise true only if
 * SearchTools.calculateTrumpCard for this player and the game's trump suit returns 1.
 */
package ru.belnotra.atlas.android.game.kozel.Search

import ru.belnotra.atlas.android.game.kozel.environment.Contract
import ru.belnotra.atlas.android.game.kozel.environment.GameSpace

fun hasTrumpExchange(gs : GameSpace, contract: Contract, player: Int) : Boolean {
    return if(contract.general3 != 1) {
        val trumpCard = SearchTools.calculateTrumpCard(gs, contract, player, gs.suitTrump)
        trumpCard == 1
    } else {
        false
    }
}

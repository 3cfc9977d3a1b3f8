/*
 * Static helpers for turn order and for choosing and applying shuffle seeds. A seed comes from
 * plain Random, from a bundled asset file of 8-byte values, or from BaseTools, depending on the
 * deck difficulty. shuffle then permutes a card array with a Random the caller supplies, so the
 * same seeded Random gives the same order.
 */
package ru.belnotra.atlas.android.game

import android.content.Context
import android.content.res.AssetManager
import java.io.DataInputStream
import java.util.Random
import ru.belnotra.atlas.android.configuration.GameConfig_v3
import ru.belnotra.atlas.android.customization.GameCustom
import ru.belnotra.atlas.android.firebase.firestore.BaseTools

class GameUtil {
    companion object {
        private const val TAG = "GameUtil"
        @JvmStatic
        fun nextPlayer(playerSize: Int, player: Int): Int {
            // Wraps back to the first player: with playerSize 4, player 3 gives 0 and player 1
            // gives 2.
            return if ((player + 1) >= playerSize) 0 else (player + 1)
        }

        @JvmStatic
        private fun nextSeed(context: Context, name: String): Long {
            return try {
                val ins = context.assets.open("seeds/$name", AssetManager.ACCESS_RANDOM)
                val numSeeds = ins.available() / 8
                // The asset is read as a run of big-endian longs, so a 40-byte file holds 5 seeds.
                // An empty file makes nextInt(0) throw, and the catch falls back to a random long.
                val skip = Random().nextInt(numSeeds) * 8
                val inputStream = DataInputStream(ins)
                inputStream.skipBytes(skip)
                val result = inputStream.readLong()
                ins.close()
                result
            } catch (ex: Exception) {
                Random().nextLong()
            }
        }

        @JvmStatic
        fun nextShuffleSeed(): Long {
            return Random().nextLong()
        }

        @JvmStatic
        fun nextShuffleSeed(context: Context, name: String, random: Boolean): Long {
            return if (random) Random().nextLong() else nextSeed(context, name)
        }

        @JvmStatic
        fun nextShuffleSeed(gameConfig: GameConfig_v3, gameCustom: GameCustom): Long {
            val deckDifficultySize = gameCustom.deckDifficultySize()
            val deckDifficulty = gameConfig.getStringAsInt("keyDeckDifficulty")
            // Only the highest difficulty index skips stored seeds. With 3 levels, difficulty 2
            // gives 2+1 >= 3 and a random seed, while 0 or 1 ask BaseTools first and fall back to
            // random on null.
            return if ((deckDifficulty + 1) >= deckDifficultySize) {
                Random().nextLong()
            } else {
                BaseTools.nextSeed(gameConfig, gameCustom) ?: Random().nextLong()
            }
        }

        @JvmStatic
        fun shuffle(cards: ByteArray, rnd: Random) {
            // Walks from the last index down to 2, swapping each slot with a random index below
            // it. A Random built from the same seed replays the same permutation.
            for (i in cards.size - 1 downTo 2) {
                val j = rnd.nextInt(i)
                val _i = cards[j]
                cards[j] = cards[i]
                cards[i] = _i
            }
        }
    }
}

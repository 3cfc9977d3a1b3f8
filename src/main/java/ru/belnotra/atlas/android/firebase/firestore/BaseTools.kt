/*
 * Records and fetches card shuffle seeds in Firestore under Atlas/Seeds/<collection>, where
 * getCollectionName builds the collection name from the game id, deck difficulty and draw setting.
 * sendSeed writes one played seed through BasePreferences, and querySeeds pages through a whole
 * collection and appends unseen seeds to a binary file per collection. nextSeed hands out seeds
 * from an array cached in GameConfig_v3 under a per-difficulty key, and calls querySeeds2 to
 * refill it through createQuery once the array is empty or its last entry is taken. Every
 * Firestore read is asynchronous, so nextSeed returns before any refill it starts has landed.
 */
package ru.belnotra.atlas.android.firebase.firestore

import android.content.Context
import android.os.Environment
import android.util.Log
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.Date
import org.json.JSONException
import org.json.JSONObject
import ru.belnotra.atlas.android.configuration.GameConfig_v3
import ru.belnotra.atlas.android.configuration.defaults.DefaultValues
import ru.belnotra.atlas.android.customization.GameCustom
import ru.belnotra.atlas.android.game.GameFields

class BaseTools {


    companion object {

        private const val TAG = "BaseTools"

        const val TIMESTAMP = "timestamp"
        const val VIEWS_DECK = "viewsDeck"

        private const val SEED = "seed"
        private const val MOVE_COUNT = "moveCount"

        @JvmStatic
        fun getCollectionName(gameConfig: GameConfig_v3, gameCustom: GameCustom) : String {
            val deckDifficulty = gameConfig.difficulty
            var gameId = gameCustom.getGameNameAsId()
            // String concatenation: Solitaire with difficulty 0 takes the suffix 1 instead of 0,
            // so with a draw value of 3 the name becomes "Solitaire13", while any other game with
            // difficulty 2 and draw 1 gets "...21".
            gameId += if(gameId=="Solitaire" && deckDifficulty==0) 1 else deckDifficulty
            gameId += gameConfig.getStringAsInt("config_key_draw")
            return gameId
        }

        @JvmStatic
        fun sendSeed(context: Context, gameConfig: GameConfig_v3, gameCustom: GameCustom, gf: GameFields) {
            val seed = gf.shuffleSeed
            val colName = getCollectionName(gameConfig, gameCustom)

            val p = BasePreferences(context, "Seeds", colName, DefaultValues())
            val ed = p.edit()

            // The document id is the seed's decimal text, which is why both readers below fall
            // back to doc.id.toLong() when a document has no seed field.
            val options = JSONObject().put("doc", seed.toString()).put("local", false).toString()

            ed.putLong(SEED, seed, options).putServerTimestamp(TIMESTAMP, options)
            // Only set values are sent: a zero move count or a viewsDeck of -1 is left out rather
            // than passed to minLong.
            if(gf.moveCount>0)
                ed.minLong(MOVE_COUNT, gf.moveCount.toLong(), options)

            if(gf.viewsDeck>-1)
                ed.minLong(VIEWS_DECK, gf.viewsDeck.toLong(), options)

            ed.applyAnonymous()
        }

        @JvmStatic
        fun querySeeds(context: Context, gameConfig: GameConfig_v3, gameCustom: GameCustom) {
            val colName = getCollectionName(gameConfig, gameCustom)

            val db = FirebaseFirestore.getInstance()

            val LIMIT = 500L
            var query = db.collection("Atlas").document("Seeds").collection(colName).limit(LIMIT)

            // One 500-slot buffer is reused for every page; only the first len entries of each
            // page are filled with that page's seeds before addSeeds runs.
            val seeds = LongArray(LIMIT.toInt())

            // Loads the collection page by page, appending new seeds to the local file
            fun loadSeeds2(query2: Query) {
                query2.get().addOnSuccessListener {

                    val len = it.size()
                    Log.d(TAG, "querySeeds onSuccess. Documents size: $len")
                    var i = 0
                    for (doc in it.documents) {
                        Log.d(TAG, doc.id)
                        var seed: Long? = doc.getLong(SEED)
                        if (seed == null)
                            seed = doc.id.toLong()
                        seeds[i] = seed
                        i++
                    }
                    addSeeds(context, colName, seeds, len)

                    // Paging continues after the last document of each page and stops only when a
                    // page comes back empty, so a full read always ends with one extra empty
                    // query.
                    if (len > 0) {
                        val lastDoc = it.documents[len - 1]
                        val query2 =
                            db.collection("Atlas").document("Seeds").collection(colName).startAfter(lastDoc)
                                .limit(LIMIT)
                        loadSeeds2(query2)
                    }
                }.addOnFailureListener {
                    Log.e(TAG, "querySeeds onFailure: ", it)
                }
            }
            loadSeeds2(query)
        }

        fun nextSeed(gameConfig: GameConfig_v3, gameCustom: GameCustom): Long? {
            // The cache key combines the collection name with keyDeckDifficulty, so each deck
            // difficulty keeps its own seed array and index.
            val deckDifficulty = gameConfig.getStringAsInt("keyDeckDifficulty")

            val colName = getCollectionName(gameConfig, gameCustom)

            val opt = JSONObject().put("doc", colName + deckDifficulty)
                .put("cloud", false).toString()

            val seeds = gameConfig.getLongArray("keySeedArray", opt)
            var requery = false
            var seed: Long? = null
            if (seeds != null && seeds.isNotEmpty()) {
                val index = gameConfig.getLong("keySeedIndex", opt)
                // With 10 cached seeds and index 9, seeds[9] is returned, the index becomes 10 and
                // a refill is requested; at index 10 no seed is returned and the refill is
                // requested again.
                if ((index + 1) >= seeds.size)
                    requery = true
                if (seeds.size > index && index >= 0) {
                    seed = seeds[index.toInt()]
                    gameConfig.edit().putLong("keySeedIndex", index + 1, opt).apply()
                }
            }

            // The refill is asynchronous, so a null return is not retried here; later calls see
            // the new array once querySeeds2 stores it.
            if (seed == null || requery)
                querySeeds2(gameConfig, gameCustom)
            return seed
        }

        @JvmStatic
        @Throws(JSONException::class)
        private fun querySeeds2(gameConfig: GameConfig_v3, gameCustom: GameCustom) {
            val colName = getCollectionName(gameConfig, gameCustom)

            val deckDifficulty = gameConfig.getStringAsInt("keyDeckDifficulty")

            val opt = JSONObject().put("doc", colName + deckDifficulty)
                .put("cloud", false).toString()

            val lastDate = gameConfig.getLong("keyLastDateBySeed", opt)

            val seedFilters = gameCustom.getSeedFilters()

            val deckNumber = gameConfig.difficulty

            val query = createQuery(colName, deckDifficulty, deckNumber, lastDate, seedFilters)
            // At most two query attempts: the second one starts from the current date
            var queryCount = 2

            fun loadSeeds2(_query: Query?) {
                if (_query == null || queryCount-- <= 0)
                    return
                _query.get().addOnSuccessListener {
                    try {
                        val len = it.size()
                        if (len > 0) {
                            val ed = gameConfig.edit()
                            val seeds = LongArray(len)
                            var i = 0
                            for (doc in it.documents) {
                                var seed: Long? = doc.getLong(SEED)
                                if (seed == null)
                                    seed = doc.id.toLong()
                                seeds[i++] = seed
                            }
                            // The new array replaces the old one and the index restarts at 0, so
                            // nextSeed hands these seeds out in query order.
                            ed.putLongArray("keySeedArray", seeds, opt)
                            ed.putLong("keySeedIndex", 0L, opt)

                            // The next query starts after the timestamp of the last document
                            // received; when that field is absent, the previous lastDate with its
                            // hour rolled back by one is stored instead.
                            ed.putLong(
                                "keyLastDateBySeed",
                                it.documents[len - 1].getDate(TIMESTAMP)?.time
                                    ?: run {
                                        val cLastDate = Calendar.getInstance()
                                        cLastDate.timeInMillis = lastDate
                                        // roll changes only the hour field: 05:10 becomes 04:10,
                                        // but 00:10 wraps to 23:10 of the same day.
                                        cLastDate.roll(Calendar.HOUR_OF_DAY, false)
                                        cLastDate.timeInMillis
                                    }, opt
                            )
                            ed.apply()
                        } else {
                            // An empty page retries with lastDate 0, which createQuery turns into
                            // the current time.
                            val query2 =
                                createQuery(colName, deckDifficulty, gameConfig.difficulty, 0L, seedFilters)
                            loadSeeds2(query2)
                        }
                    } catch (e: Throwable) {
                    }

                }.addOnFailureListener {
                }
            }

            if(query!=null)
                loadSeeds2(query)
        }

        /**
         * Returns null on any exception, and querySeeds2 then loads nothing. A lastDate of 0 means
         * "now"; the filter chosen by seedFilters is applied before startAfter and the limit.
         */
        fun createQuery(colName: String, deckDifficulty: Int, deckNumber: Int, lastDate: Long, seedFilters: SeedFilters): Query? {
            try {
                val cLastDate: Calendar
                val longLastDate = if (lastDate != 0L) {
                    lastDate
                } else {
                    cLastDate = Calendar.getInstance()
                    cLastDate.timeInMillis
                }

                val db = FirebaseFirestore.getInstance()
                val collection = db.collection("Atlas").document("Seeds").collection(colName)
                // startAfter with a Date only skips documents if seedFilters.create orders the
                // query by a date field.
                return seedFilters.create(collection, deckDifficulty, deckNumber).startAfter(Date(longLastDate)).limit(LIMIT_QUERY_SEEDS)
            } catch (e: Exception) {

            }
            return null
        }

        /**
         * Each refill fetches at most 10 seeds.
         */
        private const val LIMIT_QUERY_SEEDS = 10L

        @JvmStatic
        fun addSeeds(context: Context, name: String, addArray: LongArray, addCount: Int) {
            // One file per collection name in the app's external Downloads directory, holding a
            // plain sequence of 8-byte longs written by DataOutputStream.
            val file = File(
                context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.path,
                name
            )
            if (file.exists()) {
                val fs = FileInputStream(file)
                val ds = DataInputStream(fs)
                try {
                    // Reads until EOFException, zeroing every entry of addArray that is already
                    // stored, so duplicates are not appended again.
                    while (true) {
                        val seed = ds.readLong()
                        val v = addArray.indexOf(seed)
                        if (v != -1)
                            addArray[v] = 0L
                    }
                } catch (e: EOFException) {
                    fs.close()
                }
            }
            // Append mode keeps earlier seeds. Zero marks a slot to skip, so a seed of 0 is never
            // written.
            val fos = FileOutputStream(file, true)
            val ds = DataOutputStream(fos)
            for (i in 0 until addCount) {
                val seed = addArray[i]
                if (seed != 0L)
                    ds.writeLong(seed)
            }
            fos.close()
        }

        @JvmStatic
        @Throws(IOException::class)
        fun addSeeds(context: Context, name: String, addArray: IntArray) {
            val file = File(
                context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.path,
                name
            )
            if (file.exists()) {
                val fs = FileInputStream(file)
                val ds = DataInputStream(fs)
                try {
                    while (true) {
                        val seed = ds.readLong().toInt()
                        val v = addArray.indexOf(seed)
                        if (v != -1)
                            addArray[v] = 0
                    }
                } catch (e: EOFException) {
                    fs.close()
                }
            }
            val fos = FileOutputStream(file, true)
            val ds = DataOutputStream(fos)
            addArray.forEach {
                if (it != 0)
                    ds.writeLong(it.toLong())
            }
            fos.close()
        }

    }
}

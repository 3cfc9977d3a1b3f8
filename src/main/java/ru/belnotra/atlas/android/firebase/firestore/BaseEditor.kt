/*
 * Keeps preference values in local SharedPreferences and, when a JSON reference is given, also
 * queues them as timestamped operations to merge into Firestore documents. Each write method
 * parses the reference, gets flags from prepareJsonRef, and names the local entry by the JSON text
 * with "key" added. Queued entries also carry "operation" and "time" in their name. apply commits
 * locally, groups queued entries by collection and document, trims each group and runs one
 * Firestore transaction per group. The transaction replays the operations through calculate, and
 * on success the sent entries are deleted locally.
 */
package ru.belnotra.atlas.android.firebase.firestore

import android.util.Log
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import java.util.Comparator
import java.util.TreeSet
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import ru.belnotra.atlas.android.configuration.defaults.DefaultValues
import ru.belnotra.atlas.android.util.longArrayToJson

// Flags from prepareJsonRef: bit 1 writes the value locally, bit 2 queues an operation for Firestore.
class BaseEditor(private val base: BasePreferences, private val uid: String?, private val docRef: String, private val defaultValues: DefaultValues) :
    IStore.IEditor {
    /**
     * One editor serves the whole lifetime, so queued writes, the trimming in apply and the
     * removals after a successful transaction all go through it.
     */
    private val editor = base.getSharedPreferences().edit()
    /**
     * Set by any method that queues an operation; apply skips the Firestore pass while it is
     * false.
     */
    private var isApplyToFirestore = false

    override fun putBoolean(key: String, value: Boolean, jsonRef: String?): IStore.IEditor {
        if (jsonRef == null) {
            editor.putBoolean(key, value)
            return this
        }
        // The reference is parsed fresh on each call, so the fields added below never change the
        // caller's string. The queued name differs from the local name only by the extra
        // "operation" and "time" fields, so the two entries never collide.
        val json = JSONObject(jsonRef)
        val prepareJsonRef = base.prepareJsonRef(json)

        json.put("key", key)

        if (prepareJsonRef and 1 > 0) {
            editor.putBoolean(json.toString(), value)
        }

        if (prepareJsonRef and 2 > 0) {
            isApplyToFirestore = true
            // The time in milliseconds orders this entry against other queued operations when
            // apply and the transaction sort them.
            json.put("operation", "put").put("time", System.currentTimeMillis())
            editor.putBoolean(json.toString(), value)
        }

        return this
    }

    override fun addLong(key: String, value: Long, jsonRef: String?): IStore.IEditor {
        if (jsonRef == null) {
            // Without a reference the stored total, or the configured default when absent, is
            // increased in place: stored 10 plus value 3 writes 13.
            val l = BasePreferences.optLong(base.getSharedPreferences(), key, defaultValues.defaultLong(key))
            editor.putLong(key, l + value)
            return this
        }
        val json = JSONObject(jsonRef)
        val prepareJsonRef = base.prepareJsonRef(json)

        json.put("key", key)

        val localKey = json.toString()

        if (prepareJsonRef and 1 > 0) {
            // The local entry holds the running total. It is read under the JSON name, with the
            // default looked up by the plain key.
            val l = BasePreferences.optLong(base.getSharedPreferences(), localKey, defaultValues.defaultLong(key)) + value
            editor.putLong(localKey, l)
        }

        if (prepareJsonRef and 2 > 0) {
            isApplyToFirestore = true
            json.put("operation", "add").put("time", System.currentTimeMillis())
            // The queued entry holds only the delta, so calculate adds it to whatever Firestore
            // has: local 10 becomes 13 while the queued value stays 3.
            editor.putLong(json.toString(), value)
        }

        return this
    }

    override fun maxLongArray(key: String, value: LongArray, jsonRef: String?): IStore.IEditor {
        var json: JSONObject? = null

        val prepareJsonRef: Int
        var key = key
        if (jsonRef == null) {
            // Without a reference only the local bit is set, so the array is written under the
            // plain key and nothing is queued.
            prepareJsonRef = 1
        } else {
            json = JSONObject(jsonRef)
            prepareJsonRef = base.prepareJsonRef(json)

            json.put("key", key)

            key = json.toString()
        }
        // The new array wins if nothing is stored, if the lengths differ, or if its first element
        // is larger. It also wins if the stored value can't be read as a JSON array string, which
        // raises ClassCastException or JSONException. Stored [5,2] against new [7,0] is replaced.
        var right = false
        try {
            val s = BasePreferences.optString(base.getSharedPreferences(), key, null)
            if (s != null) {
                val array = JSONArray(s)
                if (array.length() != value.size || value[0] > array.getLong(0)) {
                    right = true
                }
            } else {
                right = true
            }
        } catch (e: ClassCastException) {
            right = true
        } catch (e: JSONException) {
            right = true
        }

        val s = longArrayToJson(value)

        // Only the local write depends on right; the queued max is recorded regardless and
        // resolved against the server value by calculate.
        if (prepareJsonRef and 1 > 0 && right) {
            editor.putString(key, s)
        }

        if (prepareJsonRef and 2 > 0) {
            // json is non-null whenever bit 2 is set, since a missing reference fixes the flags at
            // 1.
            if (json != null) {
                isApplyToFirestore = true
                json.put("operation", "max").put("time", System.currentTimeMillis())
                editor.putString(json.toString(), s)
            }
        }

        return this
    }

    override fun maxLong(key: String, value: Long, jsonRef: String?): IStore.IEditor {
        if (jsonRef == null) {
            val l = BasePreferences.optLong(base.getSharedPreferences(), key, defaultValues.defaultLong(key))
            // Strictly greater only: an equal value leaves the stored one, and the default stands
            // in when nothing is stored.
            if (value > l) {
                editor.putLong(key, value)
            }
            return this
        }
        val json = JSONObject(jsonRef)
        val prepareJsonRef = base.prepareJsonRef(json)

        json.put("key", key)

        if (prepareJsonRef and 1 > 0) {
            val localKey = json.toString()

            val l = BasePreferences.optLong(base.getSharedPreferences(), localKey, defaultValues.defaultLong(key))
            if (value > l) {
                editor.putLong(localKey, value)
            }
        }

        if (prepareJsonRef and 2 > 0) {
            isApplyToFirestore = true
            json.put("operation", "max").put("time", System.currentTimeMillis())
            // The queued value is the candidate, not the local result, so Firestore compares it
            // with its own current value.
            editor.putLong(json.toString(), value)
        }

        return this
    }

    override fun minLong(key: String, value: Long, jsonRef: String?): IStore.IEditor {
        if (jsonRef == null) {
            val l = BasePreferences.optLong(base.getSharedPreferences(), key, defaultValues.defaultLong(key))
            if (value < l) {
                editor.putLong(key, value)
            }
            return this
        }
        val json = JSONObject(jsonRef)
        val prepareJsonRef = base.prepareJsonRef(json)

        json.put("key", key)

        if (prepareJsonRef and 1 > 0) {
            val localKey = json.toString()

            val l = BasePreferences.optLong(base.getSharedPreferences(), localKey, defaultValues.defaultLong(key))
            // Mirrors maxLong: writes only when strictly smaller than the stored or default value.
            if (value < l) {
                editor.putLong(localKey, value)
            }
        }

        if (prepareJsonRef and 2 > 0) {
            isApplyToFirestore = true
            json.put("operation", "min").put("time", System.currentTimeMillis())
            editor.putLong(json.toString(), value)
        }

        return this
    }

    override fun putLong(key: String, value: Long, jsonRef: String?): IStore.IEditor {
        if (jsonRef == null) {
            editor.putLong(key, value)
            return this
        }
        val json = JSONObject(jsonRef)
        val prepareJsonRef = base.prepareJsonRef(json)

        json.put("key", key)

        if (prepareJsonRef and 1 > 0) {
            editor.putLong(json.toString(), value)
        }

        if (prepareJsonRef and 2 > 0) {
            isApplyToFirestore = true
            json.put("operation", "put").put("time", System.currentTimeMillis())
            editor.putLong(json.toString(), value)
        }

        return this
    }

    override fun putLongArray(key: String, value: LongArray?, jsonRef: String?): IStore.IEditor {
        // s may be null; the queued write below replaces that with the text "null".
        val s = longArrayToJson(value)

        if (jsonRef == null) {
            editor.putString(key, s)
            return this
        }
        val json = JSONObject(jsonRef)
        val prepareJsonRef = base.prepareJsonRef(json)

        json.put("key", key)

        if (prepareJsonRef and 1 > 0) {
            editor.putString(json.toString(), s)
        }

        if (prepareJsonRef and 2 > 0) {
            isApplyToFirestore = true
            json.put("operation", "put").put("time", System.currentTimeMillis())
            // SharedPreferences treats a null string as a removal, so the text "null" keeps the
            // queued entry alive; apply turns it back into null before sending.
            editor.putString(json.toString(), s ?: "null")
        }

        return this
    }

    override fun putString(key: String, value: String?, jsonRef: String?): IStore.IEditor {
        if (jsonRef == null) {
            editor.putString(key, value)
            return this
        }
        val json = JSONObject(jsonRef)
        val prepareJsonRef = base.prepareJsonRef(json)

        json.put("key", key)

        if (prepareJsonRef and 1 > 0) {
            // A null value here removes the local entry.
            editor.putString(json.toString(), value)
        }

        if (prepareJsonRef and 2 > 0) {
            isApplyToFirestore = true
            json.put("operation", "put").put("time", System.currentTimeMillis())
            editor.putString(json.toString(), value ?: "null")
        }

        return this
    }

    @Throws(JSONException::class)
    override fun putServerTimestamp(key: String, jsonRef: String?): IStore.IEditor {
        // Without a reference nothing is written, and bit 1 is never checked; only a queued
        // "putTime" entry is ever produced.
        if (jsonRef == null) {
            return this
        }
        val json = JSONObject(jsonRef)
        val prepareJsonRef = base.prepareJsonRef(json)

        json.put("key", key)

        if (prepareJsonRef and 2 > 0) {
            isApplyToFirestore = true
            json.put("operation", "putTime").put("time", System.currentTimeMillis())
            // The stored true is a placeholder; calculate ignores the value for this operation.
            editor.putBoolean(json.toString(), true)
        }
        return this
    }

    override fun remove(key: String, jsonRef: String?): IStore.IEditor {
        if (jsonRef == null) {
            editor.remove(key)
            return this
        }
        val json = JSONObject(jsonRef)
        val prepareJsonRef = base.prepareJsonRef(json)

        json.put("key", key)

        if (prepareJsonRef and 1 > 0) {
            editor.remove(json.toString())
        }

        if (prepareJsonRef and 2 > 0) {
            isApplyToFirestore = true
            json.put("operation", "del").put("time", System.currentTimeMillis())
            // The queued delete needs some stored value to exist as an entry; true is a
            // placeholder that calculate replaces with a field delete.
            editor.putBoolean(json.toString(), true)
        }

        return this
    }

    override fun apply() {
        apply(false)
    }

    fun apply(isAnonymous: Boolean) {
        // Local changes are committed first, so entries queued by this editor show up in getAll
        // below.
        editor.apply()

        if (!isApplyToFirestore) {
            return
        }
        // Cleared before sending, so a later apply on the same editor rescans only when new
        // operations are queued.
        isApplyToFirestore = false

        val all = base.getSharedPreferences().all
        if (all.isEmpty()) {
            return
        }
        val listUpdate = HashMap<Pair<String, String>, MutableMap<String, Any?>?>()
        for (tag in all.keys) {
            // Only keys that parse as JSON and have an operation count as queued entries. Plain
            // keys, and local copies stored under a JSON name without an operation, are skipped.
            var json: JSONObject? = null
            try {
                json = JSONObject(tag)
            } catch (ignored: JSONException) {
            }

            var data: MutableMap<String, Any?>?
            if (json != null && !json.isNull("operation") && synchronized(pendingTags) { tag !in pendingTags }) {
                // A missing "doc" or "collection" falls back to the preferences name.
                var docName = json.optString("doc", null)
                if (docName == null) {
                    docName = base.getPreferencesName()
                }
                var collectionRef = json.optString("collection", null)
                if (collectionRef == null) {
                    collectionRef = base.getPreferencesName()
                }

                val key = Pair(collectionRef, docName)

                data = listUpdate[key]
                if (data == null) {
                    data = HashMap()
                    listUpdate[key] = data
                }
                var value: Any? = all[tag]
                // Reverses the "null" placeholder; a string whose real value is "null" is sent as
                // null too.
                if (value == "null") value = null
                data[tag] = value
            }
        }

        // Drop the oldest pending operations beyond 100 per document
        for (data in listUpdate.values) {
            // With 130 entries for one document, the 30 oldest by time are removed from the local
            // store.
            var count = data!!.size
            if (count > 100) {
                val set = TreeSet(JsonByTimeComparator())
                for (tag in data.keys) {
                    set.add(tag)
                }

                count -= 100
                for (key in set) {
                    if (count == 0) break
                    editor.remove(key)
                    count--
                }
                editor.apply()
            }
        }

        // Without a user id, a non-anonymous apply stops here. The queued entries stay in the
        // store for a later apply.
        if (!isAnonymous && uid == null) {
            return
        }

        for (pair in listUpdate.keys) {
            val map = listUpdate[pair] ?: continue
            // Tags are marked in flight before the transaction starts, so an apply running
            // meanwhile leaves them out.
            synchronized(pendingTags) { pendingTags.addAll(map.keys) }
            applyToFirestore(pair.first, pair.second, map)
        }
    }

    private fun applyToFirestore(collectionRef: String, docName: String, data: MutableMap<String, Any?>) {
        val db = FirebaseFirestore.getInstance()

        // The docRef passed in is the constructor field, used as the base path; the local value
        // only comes into scope after this line.
        val docRef = BasePreferences.getDocRef(db, base.getRootRef(), docRef, collectionRef, docName)

        db.runTransaction { transaction ->
            val doc = transaction[docRef]
            // A missing document is created empty and the transaction returns null. The success
            // listener then reruns this method with the same data, so the operations are applied
            // to the new document.
            if (!doc.exists()) {
                transaction[docRef] = HashMap<String, Any>()
                return@runTransaction null
            }

            // Firestore may run this block more than once, so the sorted set and update map are
            // rebuilt from the fresh snapshot on each attempt. This first pass loads each touched
            // field once.
            val set = TreeSet<String>(JsonByTimeComparator())
            val update = HashMap<String, Any?>()
            for (op in data.keys) {
                set.add(op)

                val key = JSONObject(op).getString("key")

                if (update.containsKey(key)) continue

                var o = doc[key]
                if (o is Double) {
                    // Numbers held as Double are read back through getLong, so the Long checks in
                    // calculate match them.
                    o = doc.getLong(key)
                }
                update[key] = o
            }

            // The second pass replays operations oldest first, each folding into the result of the
            // previous one: a stored 5, then add 3 and max 7, gives 8.
            for (tag in set) {
                val json = JSONObject(tag)

                val key = json.getString("key")
                val value = data[tag]

                val old = update[key]

                val operation = json.optString("operation", null)
                if (operation != null) {
                    val o = calculate(operation, old, value)

                    // putTime on a field that already has a value yields null. Removing the key
                    // then leaves that field untouched instead of writing null.
                    if (operation == "putTime" && o == null) {
                        update.remove(key)
                        continue
                    }

                    update[key] = o
                }
            }

            transaction.update(docRef, update)

            // Returning the sent map tells the success listener which local entries to delete.
            data

        }.addOnSuccessListener { data1 ->
            Log.d(TAG, "Transaction success!")
            if (data1 == null) {
                if (data.isNotEmpty()) {
                    applyToFirestore(collectionRef, docName, data)
                }
                return@addOnSuccessListener
            }
            // Only entries included in this transaction are removed, so operations queued after it
            // started stay for the next apply.
            for (key in data1.keys) {
                editor.remove(key)
            }

            editor.apply()
            synchronized(pendingTags) { pendingTags.removeAll(data1.keys) }
        }.addOnFailureListener { e ->
            Log.w(TAG, "Transaction failure.", e)
            // Releasing the tags on failure lets the next apply resend them, since their local
            // entries were not removed.
            synchronized(pendingTags) { pendingTags.removeAll(data.keys) }
            if (e is FirebaseFirestoreException) {
                base.handleException(e)
            }
        }
    }

    override fun applyAnonymous() {
        apply(true)
    }

    private class JsonByTimeComparator : Comparator<String> {
        override fun compare(o1: String, o2: String): Int {
            val i1 = JSONObject(o1)
            val s1 = i1.optString("time", null)

            // A missing time counts as 0, so such entries sort first.
            var i1time = 0L
            if (s1 != null) {
                i1time = s1.toLong()
            }

            val i2 = JSONObject(o2)
            val s2 = i2.optString("time", null)

            var i2time = 0L
            if (s2 != null) {
                i2time = s2.toLong()
            }

            // Never returns 0, so a TreeSet keeps entries with equal times as separate elements
            // instead of dropping one.
            return if (i1time > i2time) 1 else -1
        }
    }

    companion object {
        private val TAG = "BaseEditor"

        // Queued tags whose transaction is still running; apply skips them so they are sent once.
        private val pendingTags = HashSet<String>()

        @JvmStatic
        fun calculate(operation: String, old: Any?, value: Any?): Any? {
            // Each case falls back to value when the types don't match, so "put" and any unknown
            // operation overwrite: old 4 with put 9 gives 9. An add with no old value yields the
            // delta itself.
            var o = value
            when (operation) {
                "add" -> if (old is Long && value is Long) {
                    o = old + value
                }

                "max" -> if (old is String && value is String) {
                    // Arrays compare by first element only, and on a tie the old array is kept:
                    // old [7,1] and new [7,9] keep [7,1]. A parse error leaves the new value.
                    try {
                        val oldArray = JSONArray(old)
                        val newArray = JSONArray(value)
                        o = if (newArray.getLong(0) > oldArray.getLong(0)) {
                            value
                        } else {
                            old
                        }
                    } catch (e: NumberFormatException) {
                        Log.w(TAG, "Fun calculate NumberFormatException.$old $value")
                    } catch (e: JSONException) {
                        Log.w(TAG, "Fun calculate JSONException. $old  $value")
                    }
                } else if (old is Long && value is Long) {
                    o = if (value > old) {
                        value
                    } else {
                        old
                    }
                }

                "min" -> if (old is Long && value is Long) {
                    o = if (value < old) {
                        value
                    } else {
                        old
                    }
                }

                "del" -> o = FieldValue.delete()

                "putTime" -> if (old == null) {
                    // A server timestamp is set only when the field has no value yet; otherwise
                    // null tells the caller to leave it alone.
                    o = FieldValue.serverTimestamp()
                } else {
                    o = null
                }
            }
            return o
        }
    }
}

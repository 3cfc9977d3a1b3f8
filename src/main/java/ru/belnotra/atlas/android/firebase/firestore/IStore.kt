/*
 * Declares a key-value store in which every read and write takes a key plus an optional JSON
 * reference string. Writes are staged on an IEditor taken from edit(). Each editor mutator returns
 * the editor so calls chain, and the chain ends with apply() or applyAnonymous(). Listeners get
 * the store itself on an update, or a Code on a failure, and onActivation/onDeactivation mark when
 * the store is active. The companion holds the path and operation names that implementations
 * share, plus two ready-made JSON references.
 */
package ru.belnotra.atlas.android.firebase.firestore

import org.json.JSONException
import org.json.JSONObject
import ru.belnotra.atlas.android.configuration.defaults.DefaultValues
import ru.belnotra.atlas.android.util.Streaming

/**
 * IStore is an interface for simple storage key-value.
 */
interface IStore {
    interface IEditor {
        fun putString(key: String, value: String?, jsonRef: String?): IEditor
        fun putBoolean(key: String, value: Boolean, jsonRef: String?): IEditor
        fun putLong(key: String, value: Long, jsonRef: String?): IEditor
        fun addLong(key: String, value: Long, jsonRef: String?): IEditor
        fun maxLong(key: String, value: Long, jsonRef: String?): IEditor
        fun minLong(key: String, value: Long, jsonRef: String?): IEditor
        fun putLongArray(key: String, value: LongArray?, jsonRef: String?): IEditor
        fun maxLongArray(key: String, value: LongArray, jsonRef: String?): IEditor
        /**
         * This is the only member declared to throw JSONException, so Java callers of a
         * server-time write must catch it or declare it.
         */
        @Throws(JSONException::class)
        fun putServerTimestamp(key: String, jsonRef: String?): IEditor
        fun remove(key: String, jsonRef: String?): IEditor
        fun apply()
        fun applyAnonymous()
    }

    enum class Code(code: Int) {
        PERMISSION_DENIED(1),
        UNKNOWN(2)
    }

    fun getPreferencesName(): String
    fun getDefaultValues(): DefaultValues
    fun contains(key: String, jsonRef: String?): Boolean
    fun getString(key: String, jsonRef: String?): String?
    fun getBoolean(key: String, jsonRef: String?): Boolean
    fun getLong(key: String, jsonRef: String?): Long
    fun getLongArray(key: String, jsonRef: String?): LongArray?
    fun getAll(): Map<String, Any>
    fun edit(): IEditor

    fun onActivation()
    fun onDeactivation()

    interface OnPreferenceListener {
        fun onPreferenceUpdated(preferences: IStore)
        fun onPreferenceFailure(preferences: IStore, code: Code)
    }

    fun saveStreaming(key: String, streaming: Streaming)
    fun loadStreaming(key: String): Streaming?

    fun addSnapshotListener(jsonRef: String?): IStore

    /**
     * Every Reference owns one Uid, reachable through uid(), and a Uid returns itself from uid().
     */
    open class Reference {
        fun uid(): Reference {
            return referenceUid
        }
        class Uid : Reference()
        private val referenceUid: Uid
        /**
         * Constructing Uid() here runs this init again on the new object, where the is-check
         * succeeds. So a plain Reference creates exactly one extra Uid and no recursion follows.
         */
        init {
            referenceUid = if (this is Uid) this else Uid()
        }
    }

    companion object {
        const val ROOT_REF: String = "Atlas"
        const val USERS_REF: String = "Users"
        const val SEEDS_REF: String = "Seeds"
        const val CLOUD: String = "cloud"
        const val LOCAL: String = "local"
        const val COLLECTION: String = "collection"
        const val DOC: String = "doc"
        const val KEY: String = "key"
        const val OPERATION: String = "operation"
        const val PUT: String = "put"
        const val DEL: String = "del"
        const val ADD: String = "add"
        const val MAX: String = "max"
        const val MIN: String = "min"
        const val PUT_SERVER_TIMESTAMP: String = "putTime"
        const val UNKNOWN_USER: String = "UnknownUser"
        const val ALL_USERS: String = "AllUsers"
        const val UID: String = "uid"
        const val TIME: String = "time"
        /**
         * This evaluates to {"collection":"uid"}, and the next line likewise gives
         * {"collection":"AllUsers"}.
         */
        val jsonCollectionIsUid: String = JSONObject().put(COLLECTION, UID).toString()
        val jsonCollectionIsAllUsers: String = JSONObject().put(COLLECTION, ALL_USERS).toString()
    }
}

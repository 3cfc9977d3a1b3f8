/*
 * Reads and writes settings kept in one SharedPreferences file, and mirrors chosen Firestore
 * documents into that file. A setting's local key is either the plain key or, when a JSON
 * reference is given, the text of that JSON object after prepareJsonRef replaces "uid" values and
 * removes the "local"/"cloud" flags, with "key" added. addSnapshotListener only records
 * references. onActivation, called when sign-in succeeds, attaches a Firestore listener for each
 * one. onEvent then copies the document's fields into local storage through edit(). Sign-out and
 * sign-in failure detach the listeners and clear the user id, so later references resolve to
 * "UnknownUser".
 */
package ru.belnotra.atlas.android.firebase.firestore

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import ru.belnotra.atlas.android.configuration.defaults.DefaultValues
import ru.belnotra.atlas.android.gms.GmsSignInHelper
import ru.belnotra.atlas.android.util.ArgsInputStream
import ru.belnotra.atlas.android.util.ArgsOutputStream
import ru.belnotra.atlas.android.util.Streaming

/**
 * The same object acts as the store and as the sign-in listener, so sign-in events switch its
 * Firestore listeners on and off.
 */
open class BasePreferences : IStore,
    GmsSignInHelper.GmsSignInListener {
    /**
     * Opened once in the constructor with MODE_PRIVATE and named by preferencesName; every getter
     * reads from it.
     */
    private val sharedPreferences: SharedPreferences
    private val context: Context
    /**
     * Name of the document under the root collection; onActivation uses it as the second path
     * segment and edit() passes it to BaseEditor.
     */
    private val docRef: String
    private val preferencesName: String
    private val defaultValues: DefaultValues

    /**
     * Property initializers and the init block run before this body, so the uid read here is not
     * reset to null by the initializer of the uid field.
     */
    constructor(
        context: Context,
        docRef: String,
        preferencesName: String,
        defaultValues: DefaultValues
    ) {
        this.context = context
        this.docRef = docRef
        this.preferencesName = preferencesName
        // The same name also prefixes the streaming file names, so two instances with equal
        // preferencesName share both the settings and those files.
        sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
        this.defaultValues = defaultValues
        // Null when no user is signed in yet, which makes "uid" references resolve to
        // "UnknownUser" until onSignInSucceeded.
        uid = GmsSignInHelper.getFirebaseUser()?.uid
    }

    /**
     * Delegates to the first constructor, then sets the listener that receives cloud updates and
     * failures.
     */
    constructor(
        context: Context,
        docRef: String,
        preferencesName: String,
        defaultValues: DefaultValues,
        onPreferenceListener: IStore.OnPreferenceListener
    ) : this(context, docRef, preferencesName, defaultValues) {
        this.onPreferenceListener = onPreferenceListener
    }

    /**
     * Optional; when it is null, cloud updates and errors are still processed but nobody is
     * notified.
     */
    private var onPreferenceListener: IStore.OnPreferenceListener? = null
    /**
     * Replaced on sign-in success and cleared on sign-out or failure; prepareJsonRef reads it each
     * time a reference is resolved.
     */
    private var uid: String? = null
    private val rootRef: String
    /**
     * Raw JSON reference strings in the order they were added; they stay recorded across
     * sign-outs, so the next activation re-attaches them.
     */
    private var snapshotlisteners: MutableList<String>? = null
    /**
     * Created lazily by onActivation; onDeactivation empties it but keeps the list object.
     */
    private var listenersRegistration: ArrayList<ListenerRegistration>? = null
    fun getSharedPreferences(): SharedPreferences {
        return sharedPreferences
    }

    fun getRootRef(): String {
        return rootRef
    }

    /**
     * Each call builds a new editor that captures the uid current at that moment.
     */
    override fun edit(): BaseEditor {
        return BaseEditor(this, uid, docRef, defaultValues)
    }

    override fun getPreferencesName(): String {
        return preferencesName
    }

    /**
     * Keys of reference-based settings appear here as JSON object text rather than as plain names.
     */
    override fun getAll(): Map<String, Any> {
        return sharedPreferences.getAll() as Map<String, Any>
    }

    override fun getDefaultValues(): DefaultValues {
        return defaultValues
    }

    // Replaces "uid" placeholders with the signed-in user id and returns the FLAG_LOCAL/FLAG_CLOUD storage flags
    fun prepareJsonRef(jsonObject: JSONObject): Int {
        var isUpdate = true
        val keys = jsonObject.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val value: Any = jsonObject.get(key)
            // Only values exactly equal to "uid" are replaced, and each match overwrites isUpdate,
            // so the last "uid" or "UnknownUser" value in iteration order decides. For example,
            // {"doc":"uid"} with uid "abc" becomes {"doc":"abc"}; with no user it becomes
            // {"doc":"UnknownUser"} and cloud writes are turned off.
            if (value == "uid") {
                isUpdate = uid != null
                jsonObject.put(key, if (isUpdate) uid else "UnknownUser")
            } else if (value == "UnknownUser") {
                isUpdate = false
            }
        }
        var flags = 0
        // Both flags default to true when absent. For example, {"cloud":false} gives FLAG_LOCAL
        // only (1), while {} with a resolved uid gives 3.
        if (jsonObject.optBoolean("local", true)) flags = flags or FLAG_LOCAL
        jsonObject.remove("local")
        if (jsonObject.optBoolean("cloud", true) && isUpdate) flags = flags or FLAG_CLOUD
        jsonObject.remove("cloud")
        return flags
    }

    /**
     * The default is looked up by the bare key even when the stored key is the composed JSON text,
     * so both forms share one default.
     */
    override fun getBoolean(key: String, jsonRef: String?): Boolean {
        if (jsonRef == null) return optBoolean(
            sharedPreferences,
            key,
            defaultValues.defaultBool(key)
        )
        val jsonObject = JSONObject(jsonRef)
        prepareJsonRef(jsonObject)
        // "key" is added after the flags are removed, so references that differ only in
        // "local"/"cloud" map to the same stored entry.
        jsonObject.put("key", key)
        return optBoolean(sharedPreferences, jsonObject.toString(), defaultValues.defaultBool(key))
    }

    override fun getLong(key: String, jsonRef: String?): Long {
        if (jsonRef == null) return optLong(sharedPreferences, key, defaultValues.defaultLong(key))
        val jsonObject = JSONObject(jsonRef)
        prepareJsonRef(jsonObject)
        jsonObject.put("key", key)
        return optLong(sharedPreferences, jsonObject.toString(), defaultValues.defaultLong(key))
    }

    /**
     * Arrays are stored as JSON array text. For example, "[1,2,3]" gives [1,2,3], while a missing
     * entry or text that fails to parse falls back to the default array.
     */
    override fun getLongArray(key: String, jsonRef: String?): LongArray? {
        var localKey = key
        if (jsonRef != null) {
            val jsonObject = JSONObject(jsonRef)
            prepareJsonRef(jsonObject)
            jsonObject.put("key", key)
            localKey = jsonObject.toString()
        }
        val str = optString(sharedPreferences, localKey, null)
        return if (str != null) {
            try {
                val jsonArray = JSONArray(str)
                val values = LongArray(jsonArray.length())
                var i = 0
                val length = jsonArray.length()
                while (i < length) {
                    values[i] = jsonArray.getLong(i)
                    i++
                }
                values
            } catch (e: JSONException) {
                defaultValues.defaultLongArray(key)
            }
        } else defaultValues.defaultLongArray(key)
    }

    override fun getString(key: String, jsonRef: String?): String? {
        if (jsonRef == null) return optString(sharedPreferences, key, defaultValues.defaultString(key))
        val jsonObject = JSONObject(jsonRef)
        prepareJsonRef(jsonObject)
        jsonObject.put("key", key)
        return optString(sharedPreferences, jsonObject.toString(), defaultValues.defaultString(key))
    }

    /**
     * Uses the same key composition as the getters, so it answers for exactly the entry they would
     * read.
     */
    override fun contains(key: String, jsonRef: String?): Boolean {
        if (jsonRef == null) return sharedPreferences.contains(key)
        val jsonObject = JSONObject(jsonRef)
        prepareJsonRef(jsonObject)
        jsonObject.put("key", key)
        return sharedPreferences.contains(jsonObject.toString())
    }

    /**
     * Writes to an app-private file named "<preferencesName>_<key>", replacing earlier contents.
     * Errors are only logged, so the caller cannot tell whether the save happened.
     */
    override fun saveStreaming(key: String, streaming: Streaming) {
        var ra: ArgsOutputStream? = null
        try {
            ra = ArgsOutputStream(
                context.openFileOutput(
                    "${preferencesName}_$key", Context.MODE_PRIVATE
                )
            )
            ra.writeStreaming(streaming)
        } catch (e: Throwable) {
            Log.w(TAG, "SaveStreaming error. Key: $key")
        } finally {
            if (ra != null) {
                try {
                    ra.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Returns null when the file is missing or cannot be read, because every Throwable is caught
     * and only logged.
     */
    override fun loadStreaming(key: String): Streaming? {
        var ra: ArgsInputStream? = null
        var streaming: Streaming? = null
        try {
            ra = ArgsInputStream(context.openFileInput("${preferencesName}_$key"))
            streaming = ra.readStreaming()
        } catch (e: Throwable) {
            Log.w(TAG, "LoadStreaming error. Key: $key")
        } finally {
            if (ra != null) {
                try {
                    ra.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return streaming
    }

    override fun onSignInProgress() {}
    /**
     * Listeners are removed before uid is cleared, so no callback runs while references still
     * resolve to the old user.
     */
    override fun onSignInFailed() {
        onDeactivation()
        uid = null
    }

    override fun onSignInSucceeded() {
        val firebaseUser = GmsSignInHelper.getFirebaseUser()
        // If no Firebase user is available, the previous uid is kept and the listeners are still
        // attached.
        if (firebaseUser != null) uid = firebaseUser.uid
        onActivation()
    }

    override fun onSignOut() {
        onDeactivation()
        uid = null
    }

    /**
     * Each recorded reference is resolved against the current uid, so "uid" placeholders in
     * "collection" or "doc" point at the signed-in user's documents.
     */
    override fun onActivation() {
        if (snapshotlisteners == null) return
        for (jsonRef in snapshotlisteners!!) {
            if (listenersRegistration == null) listenersRegistration =
                ArrayList(snapshotlisteners!!.size)
            val db = FirebaseFirestore.getInstance()
            val jsonObject = JSONObject(jsonRef)
            prepareJsonRef(jsonObject)
            // A missing "collection" or "doc" falls back to preferencesName. For example,
            // {"doc":"uid"} with uid "abc" listens on Atlas/<docRef>/<preferencesName>/abc.
            val collection = jsonObject.optString("collection", null)
            val doc = jsonObject.optString("doc", null)
            listenersRegistration!!.add(
                getDocRef(
                    db, rootRef, docRef, collection ?: getPreferencesName(), doc
                        ?: getPreferencesName()
                )
                    .addSnapshotListener { snapshot, e -> onEvent(snapshot, e, jsonRef) }
            )
        }
    }

    /**
     * Does nothing before the first activation; afterwards it detaches every registration from
     * Firestore.
     */
    override fun onDeactivation() {
        if (listenersRegistration == null) return
        for (listenerRegistration in listenersRegistration!!) {
            listenerRegistration.remove()
        }
        listenersRegistration!!.clear()
    }

    /**
     * Only records the reference; no Firestore listener exists until onActivation runs. Returns
     * this so calls can be chained, and ignores null.
     */
    override fun addSnapshotListener(jsonRef: String?): IStore {
        if (jsonRef != null) {
            if (snapshotlisteners == null) snapshotlisteners = ArrayList()
            snapshotlisteners!!.add(jsonRef)
        }
        return this
    }

    /**
     * Receives every snapshot for one recorded reference; jsonRef is the raw text, which is
     * resolved again on each read.
     */
    private fun onEvent(
        snapshot: DocumentSnapshot?, e: FirebaseFirestoreException?, jsonRef: String
    ) {
        if (e != null) {
            handleException(e)
            return
        }
        if (snapshot != null) {
            // Snapshots with local writes not yet acknowledged by the server are skipped, so only
            // server-confirmed data reaches local storage.
            val isTransmitted = !snapshot.getMetadata().hasPendingWrites()
            val isFromCache = snapshot.getMetadata().isFromCache
            // Cached snapshots are applied only until the first cloud update has been stored for
            // this reference; after that, only server snapshots overwrite local values.
            if (!getBoolean("keyUpdateFromCloud", jsonRef) || !isFromCache) {
                if (isTransmitted && snapshot.exists()) {
                    val data = snapshot.getData()
                    if (data != null) {
                        // The copied values are written with "cloud" set to false in their
                        // reference, so the resulting flags from prepareJsonRef drop FLAG_CLOUD
                        // for this write.
                        val jsonRefLocal = JSONObject(jsonRef).put("cloud", false).toString()
                        val editor = edit()
                        editor.putBoolean("keyUpdateFromCloud", true, jsonRefLocal)
                        // Each document field becomes a local setting through put; field types
                        // that put does not handle are skipped.
                        for ((key1, value) in data) {
                            put(editor, key1, value, jsonRefLocal)
                        }
                        editor.apply()
                    }
                    // Runs for every transmitted, existing document, including when getData
                    // returned null and nothing was written.
                    onPreferenceListener?.onPreferenceUpdated(this)
                }
            }
        }
    }

    /**
     * Only PERMISSION_DENIED keeps its own code; every other Firestore error is reported as
     * UNKNOWN.
     */
    internal fun handleException(e: FirebaseFirestoreException) {
        val code = e.code
        val firestoreCode: IStore.Code
        firestoreCode = when (code) {
            FirebaseFirestoreException.Code.PERMISSION_DENIED -> IStore.Code.PERMISSION_DENIED
            else -> IStore.Code.UNKNOWN
        }
        onPreferenceListener?.onPreferenceFailure(
            this,
            firestoreCode
        )
    }

    companion object {
        private val TAG = "BasePreferences"
        /**
         * Bit flags that prepareJsonRef combines with or.
         */
        const val FLAG_LOCAL = 1
        const val FLAG_CLOUD = 2
        const val MAX_COMPLEX_KEY = 100
        /**
         * Name suffixes and Firestore reference names; this class does not read them.
         */
        const val PREFERENCES_SUFFIX_SOLITAIRE = "_preferences_solitaire"
        const val PREFERENCES_SUFFIX_FREECELL = "_preferences_freecell"
        const val PREFERENCES_SUFFIX_SPIDER = "_preferences_sdider"
        const val PREFERENCES_SUFFIX_KOZEL = "_preferences_kozel"
        const val PREFERENCES_SUFFIX_KOZEL_CONTRACT = "_preferences_kozel_contract"
        const val PREFERENCES_SUFFIX_THOUSAND = "_preferences_thousand"
        const val PREFERENCES_SUFFIX_THOUSAND_AGREEMENT = "_preferences_thousand_agreement"
        const val PREFERENCES_SUFFIX_NINE = "_preferences_nine"
        const val PREFERENCES_SUFFIX_DURAK = "_preferences_durak"
        const val PREFERENCES_SUFFIX_PYRAMID = "_preferences_pyramid"
        const val PREFERENCES_SUFFIX_GAME_AS = "_preferences_game_as"
        const val PREFERENCES_REF = "Preferences"
        const val PREFERENCES_SOLITAIRE_REF = "PreferencesSolitaire"
        const val PREFERENCES_FREECELL_REF = "PreferencesFreeCell"
        const val PREFERENCES_SPIDER_REF = "PreferencesSpider"
        const val PREFERENCES_KOZEL_REF = "PreferencesKozel"
        const val PREFERENCES_THOUSAND_REF = "PreferencesThousand"
        const val PREFERENCES_NINE_REF = "PreferencesNine"
        const val PREFERENCES_DURAK_REF = "PreferencesDurak"
        const val PREFERENCES_PYRAMID_REF = "PreferencesPyramid"
        const val STATISTICS_REF = "Statistics"

        // Utility methods
        @JvmStatic
		fun getDocRef(
            db: FirebaseFirestore,
            collectionNameRoot: String,
            docNameRoot: String,
            collectionNameFinal: String,
            docNameFinal: String
        ): DocumentReference {
            // Builds a four-segment path, root collection / root document / sub-collection /
            // document. For example, ("Atlas", "Preferences", "Solitaire", "abc") gives
            // Atlas/Preferences/Solitaire/abc.
            return db.collection(collectionNameRoot).document(docNameRoot)
                .collection(collectionNameFinal).document(docNameFinal)
        }

        /**
         * Maps a Firestore field value onto the editor: booleans and strings keep their type,
         * every number is stored as a long, and null removes the entry.
         */
        @JvmStatic
		fun put(editor: BaseEditor, key: String, value: Any?, jsonRef: String?) {
            if (value is Boolean) {
                editor.putBoolean(key, (value as Boolean?)!!, jsonRef)
            } else if (value is Long) {
                editor.putLong(key, (value as Number?)!!.toLong(), jsonRef)
            } else if (value is Double) {
                // Doubles are truncated toward zero by toLong, so 2.9 is stored as 2 and -2.9 as
                // -2.
                editor.putLong(key, (value as Number?)!!.toLong(), jsonRef)
            } else if (value is String) {
                editor.putString(key, value as String?, jsonRef)
            } else if (value is Int) {
                editor.putLong(key, (value as Number?)!!.toInt().toLong(), jsonRef)
            } else if (value == null) {
                editor.remove(key, jsonRef)
            }
        }

        /**
         * SharedPreferences throws ClassCastException when the stored value has another type;
         * these helpers return the default instead of failing.
         */
        @JvmStatic
		internal fun optString(
            sharedPreferences: SharedPreferences,
            key: String,
            defValue: String?
        ): String? {
            return try {
                sharedPreferences.getString(key, defValue)
            } catch (e: ClassCastException) {
                defValue
            }
        }

        @JvmStatic
		internal fun optLong(sharedPreferences: SharedPreferences, key: String, defValue: Long): Long {
            return try {
                sharedPreferences.getLong(key, defValue)
            } catch (e: ClassCastException) {
                defValue
            }
        }

        @JvmStatic
		internal fun optBoolean(
            sharedPreferences: SharedPreferences,
            key: String,
            defValue: Boolean
        ): Boolean {
            return try {
                sharedPreferences.getBoolean(key, defValue)
            } catch (e: ClassCastException) {
                defValue
            }
        }
    }

    /**
     * Runs before either constructor body, so rootRef is already "Atlas" when the constructors
     * finish.
     */
    init {
        rootRef = "Atlas"
    }
}

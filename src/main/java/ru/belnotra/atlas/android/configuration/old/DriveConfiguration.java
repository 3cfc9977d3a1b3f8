/*
 * Keeps a player's credit balance and bought shop items in a separate SharedPreferences file and
 * syncs them with a Google Play Games saved-game snapshot. Credits earned on the device collect as
 * a delta in the base settings. merge opens the snapshot on a background thread, reads its
 * serialized map and combines it with the local shop map and the delta. It writes the result back,
 * and only after that commit succeeds does it copy the result into the local shop file and
 * subtract the pushed delta. Sign-in looks up the current player id, wipes local shop data and the
 * delta when the player has changed, then merges.
 */
package ru.belnotra.atlas.android.configuration.old;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ru.belnotra.atlas.android.configuration.ConfigKeys;
import ru.belnotra.atlas.android.gms.GmsSignInHelper;
import ru.belnotra.atlas.android.util.SnapshotTools;

public class DriveConfiguration extends AndroidConfiguration {
    private static final String TAG = "DriveConfiguration";

    public static final String PREFERENCES_SUFFIX_GAME = "_preferences_game";

    public static final int STATE_KEY_SHOP = 0;

    /**
     * Editor for mShopSettings, reused by every write to the shop file; each use ends in commit,
     * so writes land at once.
     */
    private SharedPreferences.Editor mShopEditor;
    /**
     * Shop file, named from getPreferencesName() plus "_0"; it mirrors the map stored in the
     * snapshot.
     */
    private SharedPreferences mShopSettings;

    /**
     * Lazily created shared instance returned by getInstance; the Context passed on the first call
     * fixes the preference files.
     */
    private static DriveConfiguration instance;

    protected DriveConfiguration(Context context, String preferencesKey, int mode) {
        super(context, preferencesKey, mode);
    }

    private DriveConfiguration(Context context) {
        this(context, context.getPackageName() + PREFERENCES_SUFFIX_GAME, Context.MODE_PRIVATE);
        // The shop file must exist before convertCredits runs, because the migration moves keys
        // into it.
        mShopSettings = context.getSharedPreferences(getPreferencesName() + '_' + STATE_KEY_SHOP, Context.MODE_PRIVATE);
        mShopEditor = mShopSettings.edit();
        convertCredits();
    }

    public static DriveConfiguration getInstance(Context context) {
        if (instance == null) instance = new DriveConfiguration(context);
        return instance;
    }

    /**
     * Serializes the whole map with Java object serialization; the bytes become the snapshot body.
     * A failure while closing is only printed, so the bytes already taken are still returned.
     */
    private static byte[] convertToByteArray(Map<String, ?> map) throws IOException {
        ObjectOutputStream out = null;

        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            out = new ObjectOutputStream(byteOut);
            out.writeObject(map);
            return byteOut.toByteArray();
        } finally {
            if (out != null)
            {
                try {
                    out.close();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Reverses convertToByteArray. Returns null when the stored object is not a HashMap; errors
     * while closing are ignored.
     */
    private static HashMap<String, Object> convertToMap(byte[] byteArray) throws IOException, ClassNotFoundException {
        ObjectInputStream in = null;

        try {
            in = new ObjectInputStream(new ByteArrayInputStream(byteArray));

            Object obj = in.readObject();

            if (obj instanceof HashMap) return (HashMap<String, Object>) obj;
            else return null;
        } finally {
            if (in != null)
            {
                try {
                    in.close();
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Deserializes the exact bytes just written to the snapshot and puts each entry into the
     * editor. Keys missing from the map stay as they are, because nothing is cleared first.
     */
    private static void commit(SharedPreferences.Editor editor, byte[] byteArray) throws IOException, ClassNotFoundException {
        HashMap<String, Object> objMap = convertToMap(byteArray);

        for(String key: objMap.keySet())
            putToEditor(editor, key, objMap.get(key));

        editor.commit();
    }

    /**
     * Picks the typed put that matches the runtime class of the value; values of any other type
     * are skipped.
     */
    private static void putToEditor(SharedPreferences.Editor editor, String key, Object value) {
        if (value instanceof Integer) editor.putInt(key, (int) value);
        else if (value instanceof Boolean) editor.putBoolean(key, (boolean) value);
        else if (value instanceof String) editor.putString(key, (String) value);
        else if (value instanceof Long) editor.putLong(key, (long) value);
        else if (value instanceof Float) editor.putFloat(key, (float) value);
        else if (value instanceof Set) editor.putStringSet(key, (Set<String>) value);
    }

    /**
     * Moves legacy keys out of the base settings, and only runs while the key
     * "config_key_achievement" is still there. Every key with that prefix is written to the delta
     * and then removed, so if several match, the last one iterated wins. Acquired-item flags move
     * into the shop file unchanged.
     */
    private void convertCredits() {
        if (!settings.contains("config_key_achievement")) return;

        Map<String, ?> all = settings.getAll();

        SharedPreferences.Editor editor = settings.edit();

        for(String key: all.keySet()) {
            if (key.startsWith("config_key_achievement")) {
                editor.putInt("config_key_achievement_delta", settings.getInt(key, 0));
                editor.remove(key);
            } else if (key.startsWith("config_key_shop_acquired_item_id_")) {
                mShopEditor.putBoolean(key, settings.getBoolean(key, false));
                editor.remove(key);
            }
        }

        // Both files are committed so the moved keys are not left in, or missing from, both at
        // once.
        editor.commit();
        mShopEditor.commit();
    }

    @Override
    public void onSignInSucceeded() {
        GoogleSignInAccount account = GmsSignInHelper.getLastSignedInAccount(context);

        // With no signed-in account there is no player id to compare, so nothing is synced.
        if (account == null) return;

        Games.getPlayersClient(context, account).getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
            @Override
            public void onSuccess(Player player) {
                Log.d(TAG, "onComplete Thread: " + Thread.currentThread().getName());

                String oldPersonId = getPersonId();
                String newPersonId = player.getPlayerId();

                if (newPersonId != null)
                    setPersonId(newPersonId);

                // A different non-null player id means the local shop data belongs to someone
                // else. Clearing it and the delta first keeps it out of the new player's snapshot.
                if (oldPersonId != null && newPersonId != null && !newPersonId.equals(oldPersonId)) {
                    mShopEditor.clear().commit();
                    removeDeltaCredits();
                }

                // Makes sure the credit key exists locally, so a first sync uploads a 0 balance.
                createDefaultKeys();

                merge();
            }
        });
    }

    @Override
    public void merge() {
        // Runs in the background because openAwait and commitAndCloseAwait block. The result code
        // (4 with no account, 13 on any failure, 0 otherwise) is not read by anything here.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                GoogleSignInAccount account = GmsSignInHelper.getLastSignedInAccount(context);

                if (account == null) return 4;

                Snapshot snapshotObject = null;

                try {
                    // The final true lets the snapshot be created when it does not exist yet.
                    Task<SnapshotsClient.DataOrConflict<Snapshot>> task =
                            SnapshotTools.openAwait(context, account, makeSnapshotName(STATE_KEY_SHOP), true);

                    if (!task.isSuccessful()) return 13;

                    SnapshotsClient.DataOrConflict<Snapshot> snapshot = task.getResult();

                    snapshotObject = SnapshotTools.processSnapshotOpenResult(context, account, snapshot, STATE_KEY_SHOP);

                    if (snapshotObject == null) {
                        Log.e(TAG, "Error while open snapshot: ");
                        return 13;
                    }

                    HashMap<String, Object> objMap;

                    // An empty or unreadable body starts from an empty map, so the local data is
                    // uploaded as the first version.
                    try {
                        objMap = convertToMap((snapshotObject.getSnapshotContents().readFully()));
                    } catch (Exception e) {
                        Log.w(TAG, "Snapshot empty or broken");
                        objMap = new HashMap<>();
                    }

                    Map<String, ?> localObjMap = mShopSettings.getAll();
                    int deltaCredits = getDeltaCredits();

                    // The upload is skipped only when no delta is pending and the local map
                    // already equals the snapshot's.
                    if (deltaCredits != 0 || !localObjMap.equals(objMap)) {
                        byte[] data = convertToByteArray(mergeData(localObjMap, objMap, deltaCredits));

                        snapshotObject.getSnapshotContents().writeBytes(data);

                        Task<SnapshotMetadata> commitAwaitOptional = SnapshotTools.commitAndCloseAwait(
                                context, account, snapshotObject, SnapshotMetadataChange.EMPTY_CHANGE);

                        // Local state changes only after the cloud write succeeds; otherwise the
                        // delta stays pending for the next merge.
                        if (commitAwaitOptional.isSuccessful()) {
                            commit(mShopEditor, data);

                            // Subtracts rather than clears. Example: delta 20 is pushed while
                            // addCredits adds 5, so the delta becomes 25, and 25 − 20 leaves 5
                            // still to sync.
                            subtractDeltaCredits(deltaCredits);
                        }
                    }
                } catch (Throwable e) {
                    Log.e(TAG, "CommitToCloud error ", e);
                    return 13;
                } finally {
                    // After a successful commitAndClose the contents are closed. Any other exit
                    // discards the open snapshot so it is released.
                    if (snapshotObject != null && !snapshotObject.getSnapshotContents().isClosed()) {
                        try {
                            Games.getSnapshotsClient(context, account).discardAndClose(snapshotObject);
                        } catch (Throwable e) {
                            Log.e(TAG, "Discard snapshot error ", e);
                        }
                    }
                }

                return 0;
            }
        }.execute();
    }

    /**
     * Starts from the snapshot values and applies the local ones. A local true flag always wins,
     * the credit key becomes the snapshot value plus the delta, and other integers take the larger
     * value. Example: snapshot {credits 10, item false}, local {credits 10, item true}, delta 5
     * gives {credits 15, item true}.
     */
    private Map<String, ?> mergeData(Map<String, ?> localData, Map<String, Object> onlineData, int deltaCredits) {
        Map<String, Object> data = new HashMap<>();

        for(String key: onlineData.keySet()) {
            data.put(key, onlineData.get(key));
        }

        for(String key: localData.keySet()) {
            Object local = localData.get(key);

            // Filling missing keys from local means online is never null below: a local-only
            // integer compares against itself and is kept as is.
            if (!onlineData.containsKey(key)) onlineData.put(key, local);

            if (local instanceof Boolean && (boolean) local) data.put(key, true);
            else {
                Object online = onlineData.get(key);

                if (key.equals("config_key_achievement")) data.put(key, (int) online + deltaCredits);
                else if (local instanceof Integer && online instanceof Integer)
                    data.put(key, Math.max((int) local, (int) online));
            }
        }

        return data;
    }

    @Override
    public int getCredits() {
        // The balance is the last synced value plus the unsynced delta. Example: 100 in the shop
        // file and 20 pending gives 120.
        return mShopSettings.getInt("config_key_achievement", 0) + settings.getInt("config_key_achievement_delta", 0);
    }

    @Override
    public void addCredits(int credits) {
        // The read-add-write on the delta is locked so it does not interleave with
        // subtractDeltaCredits.
        synchronized (this) {
            int delta = settings.getInt("config_key_achievement_delta", 0) + credits;
            settings.edit().putInt("config_key_achievement_delta", delta).apply();
        }
        // Each credit change triggers a sync attempt right away.
        merge();
    }

    private int getDeltaCredits() {
        return settings.getInt("config_key_achievement_delta", 0);
    }

    private void removeDeltaCredits() {
        settings.edit().remove("config_key_achievement_delta").apply();
    }

    private void subtractDeltaCredits(int credits) {
        synchronized (this) {
            settings.edit().putInt("config_key_achievement_delta", getDeltaCredits() - credits).apply();
        }
    }

    private void createDefaultKeys() {
        // Writes 0 only when the key is absent, so an existing balance is never reset.
        if (!mShopSettings.contains("config_key_achievement"))
            mShopEditor.putInt("config_key_achievement", 0).commit();
    }

    @Override
    public void setAcquiredContent(String id, boolean isAcquired) {
        String key = ConfigKeys.Companion.getShopAcquiredKey(id);

        mShopEditor.putBoolean(key, isAcquired).commit();
    }

    @Override
    public boolean getAcquiredContent(@NonNull String id) {
        String key = ConfigKeys.Companion.getShopAcquiredKey(id);

        return mShopSettings.getBoolean(key, false);
    }

    /**
     * Returns item id → acquired flag, with the key prefix removed to get the id. Example: key
     * "config_key_shop_acquired_item_id_x" becomes "x".
     */
    @Override
    public Bundle getAcquiredContents() {
        Map<String, ?> all = mShopSettings.getAll();

        Bundle acquiredContents = new Bundle();

        for(String key: all.keySet()) {
            if (key.contains("config_key_shop_acquired_item_id_")) {
                boolean b = (Boolean) all.get(key);
                acquiredContents.putBoolean(key.substring("config_key_shop_acquired_item_id_".length()), b);
            }
        }

        return acquiredContents;
    }

    private String makeSnapshotName(int key) {
        // Example: key 0 gives "Atlas-Snapshot-0", the single snapshot merge uses.
        return "Atlas-Snapshot-" + key;
    }
}

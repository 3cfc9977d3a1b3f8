package ru.belnotra.atlas.android.socialnetwork;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.util.SparseArray;

import java.io.IOException;
import java.util.Map;

import ru.belnotra.atlas.android.configuration.defaults.DefaultValues;
import ru.belnotra.atlas.android.firebase.firestore.BasePreferences;
import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;
import ru.belnotra.atlas.android.util.Streaming;

/**
 * Player profiles (name, avatar ...) per game and player slot. Each game id given to the
 * constructor has its own store, named like the per-game statistics store
 * ({@code <package>_preferences_profiles_<gameId>}); a profile is saved there as a Streaming
 * entry under its "id" field. A loaded profile is kept, so every caller of load gets the same
 * object until the next save of that slot.
 */
public class ProfileManager {

    /**
     * Keyed by game id. A game id not passed to the constructor has no store, so load returns null
     * for it and save throws.
     */
    private final SparseArray<BasePreferences> mStores = new SparseArray<>();
    private final SparseArray<Map<String, Profile>> mProfiles = new SparseArray<>();

    public ProfileManager(Context context, int[] gameIds) {
        for (int gameId : gameIds) {
            mStores.put(gameId, new BasePreferences(context, "Users",
                    context.getPackageName() + "_preferences_profiles_" + gameId,
                    new DefaultValues()));
            // A per-game cache of loaded or saved profiles, keyed by the "id" field. It is never
            // emptied, so a profile once seen stays in memory.
            mProfiles.put(gameId, new ArrayMap<String, Profile>());
        }
    }

    /**
     * @return the profile of slot id, or null when none is stored (or the game has no store)
     */
    @Nullable
    public synchronized Profile load(String id, int gameId) {
        final BasePreferences store = mStores.get(gameId);
        if (store == null) return null;
        final Map<String, Profile> profiles = mProfiles.get(gameId);
        // The cache is checked first, and the store is read only on a miss. A missing entry is not
        // cached, so the next load asks the store again.
        Profile profile = profiles.get(id);
        if (profile == null) {
            // The stored entry must be a Profile; any other Streaming type fails this cast with a
            // ClassCastException.
            profile = (Profile) store.loadStreaming(id);
            if (profile != null) profiles.put(id, profile);
        }
        return profile;
    }

    /**
     * Stores the profile under its field "id".
     */
    public synchronized void save(Profile profile, int gameId) {
        final BasePreferences store = mStores.get(gameId);
        if (store == null) throw new IllegalArgumentException("No profiles for game " + gameId);
        // The key is the "id" value at save time. Changing that field later leaves the entry under
        // the old key.
        final String id = profile.fields.get("id");
        // The cache is replaced before the store write, so later loads return this very object.
        mProfiles.get(gameId).put(id, profile);
        store.saveStreaming(id, profile);
    }

    /**
     * Free-form fields ("id", "first_name", "picture_normal_id" ...) and, in a network game, the
     * participant id of the player's session.
     */
    public static class Profile implements Streaming {

        public Map<String, String> fields = new ArrayMap<>();
        public String participantId;

        @Override
        public byte getClassVersion() {
            // ArgsInputStream rejects a stored version that differs from this one. Raise it
            // whenever the write/read layout changes; profiles saved earlier then no longer load.
            return 1;
        }

        @Override
        public byte getClassId() {
            return 11;
        }

        @Override
        public void write(ArgsOutputStream out) throws IOException {
            // The layout is the entry count, then each key and its nullable value, then the
            // nullable participantId. read must follow the same order.
            out.writeInt(fields.size());
            for (Map.Entry<String, String> e : fields.entrySet()) {
                out.writeUTF(e.getKey());
                writeNullableUTF(out, e.getValue());
            }
            writeNullableUTF(out, participantId);
        }

        @Override
        public void read(ArgsInputStream in) throws IOException {
            // Cleared so that an object being read into holds only the entries read.
            fields.clear();
            for (int i = in.readInt(); i > 0; i--) {
                final String key = in.readUTF();
                fields.put(key, readNullableUTF(in));
            }
            participantId = readNullableUTF(in);
        }

        /**
         * A presence flag precedes the string because writeUTF cannot write null.
         */
        private static void writeNullableUTF(ArgsOutputStream out, String s) throws IOException {
            out.writeBoolean(s != null);
            if (s != null) out.writeUTF(s);
        }

        private static String readNullableUTF(ArgsInputStream in) throws IOException {
            return in.readBoolean() ? in.readUTF() : null;
        }
    }
}

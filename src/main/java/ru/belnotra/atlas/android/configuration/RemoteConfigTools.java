/*
 * Copies values between Firebase Remote Config and an IStore for two key lists, one of long keys
 * and one of boolean keys. setConfigFromRemote writes each key's remote value into the store, and
 * getRemoteConfigDefaults puts the store's current value for the same keys into a map that the
 * caller supplies.
 */
package ru.belnotra.atlas.android.configuration;

import android.support.annotation.NonNull;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Map;

import ru.belnotra.atlas.android.firebase.firestore.IStore;

public class RemoteConfigTools {



    public static void setConfigFromRemote(@NonNull FirebaseRemoteConfig firebaseRemoteConfig,
                                     @NonNull IStore store, @NonNull String[] longKeys, @NonNull String[] boolKeys) {
        final IStore.IEditor editor = store.edit();
        for (String key:longKeys) {
            editor.putLong(key, firebaseRemoteConfig.getLong(key), null);
        }
        for (String key:boolKeys) {
            editor.putBoolean(key, firebaseRemoteConfig.getBoolean(key), null);
        }
        // One apply after both loops saves all keys as a single batch. An empty key list simply
        // adds nothing.
        editor.apply();
    }


    public static void getRemoteConfigDefaults(@NonNull IStore store, @NonNull String[] longKeys
            , @NonNull String[] boolKeys, @NonNull Map<String, Object> defaults) {
        for (String key:longKeys) {
            defaults.put(key, store.getLong(key, null));
        }
        for (String key:boolKeys) {
            defaults.put(key, store.getBoolean(key, null));
        }
    }


}

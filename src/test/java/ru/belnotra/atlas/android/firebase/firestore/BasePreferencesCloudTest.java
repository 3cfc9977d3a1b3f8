/*
 * Uses two BasePreferences instances on the same document reference to check that edits applied by
 * one reach the other through a snapshot listener. It also checks that deactivation stops the
 * flow, and that a removed key is gone for a reader that attaches later. Each apply is followed by
 * idling the main looper so queued callbacks run before the asserts.
 */
package ru.belnotra.atlas.android.firebase.firestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.belnotra.atlas.android.configuration.defaults.DefaultValues;

/** Preferences sent through the Firestore stand-in reach another store listening to the same document. */
@RunWith(RobolectricTestRunner.class)
public class BasePreferencesCloudTest {
    /**
     * The JSON document reference passed with every key; writer and reader use the same one to
     * share values.
     */
    private static final String REF = "{\"collection\":\"Stats\",\"doc\":\"Stats\"}";
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each test gives its pair a docRef of its own, Sync or Delete.
     */
    private BasePreferences store(String docRef, String name) {
        return new BasePreferences(context, docRef, name, new DefaultValues());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cloudWritesReachAListeningStoreUntilItIsDeactivated() {
        BasePreferences writer = store("Sync", "writer");
        BasePreferences reader = store("Sync", "reader");
        // The listener is attached and activated before any write, so it sees each update as it
        // arrives.
        reader.addSnapshotListener(REF).onActivation();

        // the first apply creates the document, then sends the operations again
        writer.edit().putLong("best", 7, REF).addLong("games", 2, REF).applyAnonymous();
        idle();
        writer.edit().addLong("games", 3, REF).applyAnonymous();
        idle();
        assertEquals(7, reader.getLong("best", REF));
        assertEquals(5, reader.getLong("games", REF));
        // sent operations leave the writer's queue
        for (String key : writer.getAll().keySet()) assertFalse(key, key.contains("operation"));

        // Once deactivated, the reader keeps its last value: best stays 7 though the writer sends
        // 9.
        reader.onDeactivation();
        writer.edit().putLong("best", 9, REF).applyAnonymous();
        idle();
        assertEquals(7, reader.getLong("best", REF));
    }

    @Test
    public void removedKeyIsDeletedFromTheCloudDocument() {
        BasePreferences writer = store("Delete", "writer");
        // Both keys are written first, so the document exists before name is removed in a later
        // apply.
        writer.edit().putString("name", "Ann", REF).putLong("best", 3, REF).applyAnonymous();
        idle();
        writer.edit().remove("name", REF).applyAnonymous();
        idle();

        BasePreferences reader = store("Delete", "reader");
        // This reader attaches only after both writes, so it sees the stored document: best kept,
        // name gone.
        reader.addSnapshotListener(REF).onActivation();
        idle();
        assertEquals(3, reader.getLong("best", REF));
        assertNull(reader.getString("name", REF));
    }
}

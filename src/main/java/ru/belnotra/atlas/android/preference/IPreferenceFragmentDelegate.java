package ru.belnotra.atlas.android.preference;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.TwoStatePreference;

import java.util.HashMap;
import java.util.Map;

import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.util.Utilites;

/**
 * One section of a settings screen: it names the preference XML the fragment inflates for it and
 * binds those preferences to the game. BasePreferenceFrag passes its lifecycle and dialog events
 * on to every delegate. Written in Java so that Kotlin callers may use both
 * preferencesResource and getPreferencesResource().
 */
public abstract class IPreferenceFragmentDelegate {

    /**
     * One shared empty array, so keys() never returns null and allocates nothing.
     */
    private static final String[] NO_KEYS = new String[0];

    /**
     * Keys of the entries this game shows; subclasses hide the others. Never null.
     */
    public String[] keys() {
        // With this default every entry checked against keys() is hidden, so a delegate that shows
        // anything must override it.
        return NO_KEYS;
    }

    /**
     * The XML resource the fragment inflates for this delegate before onCreatePreferences is
     * called.
     */
    public abstract int getPreferencesResource();

    /**
     * Called after the delegate's resource is inflated, so its preferences can be found.
     */
    public void onCreatePreferences(@NonNull BasePreferenceFrag frag, @NonNull GameController controller, @Nullable Bundle savedInstanceState) {
    }

    public void onResume(@NonNull BasePreferenceFrag frag, @NonNull GameController controller) {
    }

    public void onPause(@NonNull BasePreferenceFrag frag, @NonNull GameController controller) {
    }

    public void onSaveInstanceState(@NonNull BasePreferenceFrag frag, @NonNull GameController controller, @NonNull Bundle outState) {
    }

    /**
     * A dialog was cancelled; id 0 is the restart question that BasePreferenceFrag asks after a
     * rule change, whose cancel should put the saved values back.
     */
    public void onCancel(@NonNull BasePreferenceFrag frag, DialogInterface dialog, int id, Bundle args) {
    }

    /**
     * Puts back values saved as preference → value (String for a list, Boolean for a switch). The
     * setters store the values as well.
     */
    protected void restoreStates(@NonNull HashMap<Preference, Object> saved) {
        // Each entry is put back on its own, so the HashMap's iteration order does not matter.
        for (Map.Entry<Preference, Object> entry : saved.entrySet()) {
            Preference preference = entry.getKey();
            Object value = entry.getValue();
            // A value of the wrong type for its preference is skipped without error.
            if (preference instanceof ListPreference && value instanceof String) {
                ListPreference listPreference = (ListPreference) preference;
                listPreference.setValue((String) value);
                // The summary is set after the value so that it shows the entry for the restored
                // value.
                listPreference.setSummary(listPreference.getEntry());
            } else if (preference instanceof TwoStatePreference && value instanceof Boolean) {
                ((TwoStatePreference) preference).setChecked((Boolean) value);
            }
        }
    }

    /**
     * Fills in the nested "…_additionally" screen: its entries not in keys are hidden, and its
     * summary lists the titles of the shown ones, except those in excludeKeys. The screen itself
     * is hidden when its key is not in keys or nothing in it is shown.
     */
    protected void setAdditionallySummary(@NonNull BasePreferenceFrag frag, @NonNull String additionallyKey,
                                          @Nullable String[] excludeKeys, @NonNull String[] keys) {
        Preference preference = frag.findPreference(additionallyKey);
        if (!(preference instanceof PreferenceGroup)) {
            return;
        }
        PreferenceGroup group = (PreferenceGroup) preference;
        StringBuilder summary = new StringBuilder();
        int shown = 0;
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference child = group.getPreference(i);
            // An entry without a key can never match keys, so it is always hidden.
            if (child.getKey() == null || Utilites.indexOf(keys, child.getKey()) < 0) {
                child.setEnabled(false);
                child.setVisible(false);
                continue;
            }
            // An entry already hidden, by the XML or earlier, is neither counted nor named in the
            // summary.
            if (!child.isVisible()) continue;
            // Counted before the exclusion check: an excluded entry keeps the screen visible
            // although its title is left out of the summary.
            shown++;
            if (excludeKeys != null && Utilites.indexOf(excludeKeys, child.getKey()) >= 0) continue;
            if (child.getTitle() == null) continue;
            // Titles "Sound" and "Vibrate" give the summary "Sound, Vibrate".
            if (summary.length() > 0) summary.append(", ");
            summary.append(child.getTitle());
        }
        // Decided after the loop, so the children are hidden even when the whole screen is hidden
        // too.
        if (shown == 0 || Utilites.indexOf(keys, additionallyKey) < 0) {
            group.setVisible(false);
        } else {
            group.setSummary(summary);
        }
    }
}

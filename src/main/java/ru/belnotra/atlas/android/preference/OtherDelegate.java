package ru.belnotra.atlas.android.preference;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.preference.Preference;
import android.support.v7.preference.TwoStatePreference;

import com.google.android.gms.ads.MobileAds;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.util.Utilites;

/**
 * The "Other" section (sound, vibration, screen and input options). Each game's subclass lists in
 * keys() the entries it shows; the others are hidden.
 */
public class OtherDelegate extends IPreferenceFragmentDelegate {

    /**
     * Every switch of the section, shown or not (keySoundCard and vibrate are only in Thousand's
     * screen).
     */
    private static final String[] SWITCH_KEYS = {
            "keySound", "keySoundCard", "vibrate", "config_key_keep_screen_on", "config_key_move_by_tapping",
            "config_key_move_by_click_only", "config_key_scrolled_pager", "config_key_back_button_undo"
    };

    /**
     * Protected: only the games' subclasses are created.
     */
    protected OtherDelegate() {
    }

    @Override
    public int getPreferencesResource() {
        return R.xml.other;
    }

    @Override
    public void onCreatePreferences(@NonNull BasePreferenceFrag frag, @NonNull final GameController controller, @Nullable Bundle savedInstanceState) {
        GameConfig_v3 gameConfig = controller.getGameConfig();
        for (String key : SWITCH_KEYS) {
            // Every key of SWITCH_KEYS that exists in the XML must be a TwoStatePreference, or
            // this cast throws ClassCastException.
            TwoStatePreference preference = (TwoStatePreference) frag.findPreference(key);
            // A switch missing from this game's XML is skipped.
            if (preference == null) continue;
            if (Utilites.indexOf(keys(), key) < 0) {
                preference.setEnabled(false);
                preference.setVisible(false);
                continue;
            }
            // The game's own defaults decide what an unset switch shows, as they decide what the
            // game does.
            preference.setChecked(gameConfig.getBoolean(key, null));
        }

        // The game screen reads the other switches again when it comes back; these two act on
        // objects that were set up when it was created.
        Preference sound = frag.findPreference("keySound");
        if (sound != null) {
            sound.setOnPreferenceChangeListener((Preference preference, Object newValue) -> {
                // newValue is the new checked state: sound on means ads are not muted.
                MobileAds.setAppMuted(!(Boolean) newValue);
                return true;
            });
        }
        Preference pager = frag.findPreference("config_key_scrolled_pager");
        if (pager != null) {
            pager.setOnPreferenceChangeListener((Preference preference, Object newValue) -> {
                controller.setPagingGameScreen((Boolean) newValue);
                return true;
            });
        }

        // No exclusions, so every shown entry's title goes into the summary.
        setAdditionallySummary(frag, "config_key_other_additionally", null, keys());
    }
}

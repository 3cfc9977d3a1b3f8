/*
 * Supplies the preference delegate for one game's options screen. A caller passes its list to the
 * static add, which decides whether to register a new instance. The fragment then uses keys for
 * the preference keys it owns, getPreferencesResource for the XML to inflate, and
 * onCreatePreferences to wire two list preferences.
 */
package ru.belnotra.atlas.android.activities.nine;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.preference.ListPreference;

import java.util.ArrayList;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.preference.BasePreferenceFrag;
import ru.belnotra.atlas.android.preference.IPreferenceFragmentDelegate;

public class NineGameOptionsDelegate extends IPreferenceFragmentDelegate {
    private static final String TAG = "NineGameOptionsDelegate";

    private static final String[] sKeys = {
            "config_key_credit",
            "configKeyDifficulty",
            "configKeyIlluminationMoves"};

    @Override
    public String[] keys() {
        return sKeys;
    }

    private NineGameOptionsDelegate() { }

    public static boolean add(ArrayList<IPreferenceFragmentDelegate> delegates,
                              String delegateName, String keyName) {
        // Registration is refused only when a key name is given and the delegate name is not
        // "config_key_game_options"; a null keyName always adds an instance.
        if (keyName != null && !"config_key_game_options".equals(delegateName)) {
            return false;
        }
        delegates.add(new NineGameOptionsDelegate());
        return true;
    }

    @Override
    public void onCreatePreferences(@NonNull BasePreferenceFrag prefFrag,
                                    @NonNull GameController controller,
                                    @Nullable Bundle arguments) {
        ListPreference pref = (ListPreference) prefFrag.findPreference("configKeyDifficulty");
        // findPreference yields null when the key is missing from the inflated screen, so each
        // list is wired only if present, and its summary starts as the label of its current entry.
        if (pref != null) {
            pref.setSummary(pref.getEntry());
            pref.setOnPreferenceChangeListener(
                    new BasePreferenceFrag.PreferenceChangeListener(prefFrag));
        }
        pref = (ListPreference) prefFrag.findPreference("config_key_credit");
        if (pref != null) {
            pref.setSummary(pref.getEntry());
            pref.setOnPreferenceChangeListener(
                    new BasePreferenceFrag.PreferenceChangeListener(prefFrag));
        }

    }

    @Override
    public int getPreferencesResource() {
        return R.xml.nine_game_options;
    }
}

/*
 * Supplies the Spider game-options preference screen. add inserts a delegate built with a chosen
 * key set when there is no caller or the key is the game-options key. onCreatePreferences hides
 * the options header when its key is not in that set, records the current difficulty and installs
 * a change listener. onCancel with dialog id 0 restores the recorded values.
 */
package ru.belnotra.atlas.android.activities.spider;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;

import java.util.ArrayList;
import java.util.HashMap;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.preference.BasePreferenceFrag;
import ru.belnotra.atlas.android.preference.IPreferenceFragmentDelegate;
import ru.belnotra.atlas.android.util.Utilites;

public class SpiderGameOptionsDelegate extends IPreferenceFragmentDelegate {

    /**
     * sKeys includes the "config_key_game_options" header key; sKeys2 leaves it out, so a delegate
     * built with sKeys2 hides the header.
     */
    public static final String
            sKeys[] = {
            "config_key_game_options",
            "configKeyDifficulty",
            "unrestrictedDeal",
            "configKeyIlluminationMoves"
    },
	    sKeys2[] = {
    		"configKeyDifficulty",
			"unrestrictedDeal",
			"configKeyIlluminationMoves"
    	};

    private String[] mKeys;

    /**
     * Values captured in onCreatePreferences, keyed by preference; onCancel uses them to roll back
     * changes.
     */
    private HashMap<Preference, Object> mSaveStates;

    private boolean mConditionRestartGameDisable;

    private SpiderGameOptionsDelegate(@NonNull String[] keys, boolean conditionRestartGameDisable) {
        mSaveStates = new HashMap<>();
        mKeys = keys;
        mConditionRestartGameDisable = conditionRestartGameDisable;
    }

    @Override
    public String[] keys() {
        return mKeys;
    }

    public static boolean add(ArrayList<IPreferenceFragmentDelegate> list, String key, @Nullable String caller, @NonNull String[] keys, boolean conditionRestartGameDisable) {
        // A null caller always adds the delegate; otherwise the key must be the game-options key.
        // Returns whether the delegate was added.
        if (caller == null || "config_key_game_options".equals(key)) {
            list.add(new SpiderGameOptionsDelegate(keys, conditionRestartGameDisable));
            return true;
        }
        return false;
    }

    @Override
    public int getPreferencesResource() {
        return R.xml.spider_game_options;
    }

    @Override
    public void onCreatePreferences(@NonNull BasePreferenceFrag frag, @NonNull GameController self, @Nullable Bundle savedInstanceState) {
        Preference gameOptions = frag.findPreference("config_key_game_options");
        if (gameOptions != null && Utilites.indexOf(keys(), "config_key_game_options") < 0)
            gameOptions.setVisible(false);

        ListPreference keyDifficulty = (ListPreference)frag.findPreference("configKeyDifficulty");
        if (keyDifficulty != null) {
            // The value is recorded before the listener is installed, so a cancel restores the
            // value from when the screen opened. The summary shows the chosen entry.
            mSaveStates.put(keyDifficulty, keyDifficulty.getValue());
            keyDifficulty.setSummary(keyDifficulty.getEntry());
            keyDifficulty.setOnPreferenceChangeListener(new BasePreferenceFrag.PreferenceChangeListener(frag, mConditionRestartGameDisable));
        }
    }

    @Override
    public void onCancel(@NonNull BasePreferenceFrag frag, DialogInterface dialog, int id, Bundle args) {
        if (id == 0)
            restoreStates(mSaveStates);
    }
}

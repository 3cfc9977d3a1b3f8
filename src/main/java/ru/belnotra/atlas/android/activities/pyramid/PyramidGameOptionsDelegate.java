/*
 * Preference delegate for the Pyramid game-options screen, covering the difficulty list and the
 * timed switch. On creation it records each preference's current value in mSaveStates and attaches
 * a shared change listener; on cancel with button 0 those saved values are restored. The key set
 * passed in decides whether the options category header stays visible.
 */
package ru.belnotra.atlas.android.activities.pyramid;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.TwoStatePreference;

import java.util.ArrayList;
import java.util.HashMap;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.preference.BasePreferenceFrag;
import ru.belnotra.atlas.android.preference.IPreferenceFragmentDelegate;
import ru.belnotra.atlas.android.util.Utilites;

public class PyramidGameOptionsDelegate extends IPreferenceFragmentDelegate {

    @SuppressWarnings("unused")
    private static final String TAG = "PyramidGameOptionsDelegate";
    private String[] mKeys;

    private boolean mConditionRestartGameDisable;

    /**
     * Values captured when preferences are created, used by onCancel to roll back edits.
     */
    private HashMap<Preference, Object> mSaveStates = new HashMap<>();

    /**
     * Includes the category key, so the options header stays visible.
     */
    public static final String[] sKeys = {"config_key_game_options", "configKeyDifficulty", "config_key_timed"};

    /**
     * Lacks the category key, so onCreatePreferences hides the options header.
     */
    public static final String[] sKeys2 = {"configKeyDifficulty", "config_key_timed"};

    private PyramidGameOptionsDelegate(@NonNull String[] keys, boolean conditionRestartGameDisable) {
        mKeys = keys;
        mConditionRestartGameDisable = conditionRestartGameDisable;
    }

    @Override
    public String[] keys() {
        return mKeys;
    }

    /**
     * Declines, returning false, when a fragment tag is given for any key other than
     * "config_key_game_options"; with a null tag it always adds a delegate.
     */
    public static boolean add(ArrayList<IPreferenceFragmentDelegate> delegates, String key, String fragTag, @NonNull String[] keys, boolean conditionRestartGameDisable) {
        if(fragTag != null && !"config_key_game_options".equals(key))
            return false;
        delegates.add(new PyramidGameOptionsDelegate(keys, conditionRestartGameDisable));
        return true;
    }

    @Override
    public void onCancel(@NonNull BasePreferenceFrag base, DialogInterface dialog, int which,
                         Bundle data) {
        // Only button 0 restores the saved values; every other button keeps the edits.
        switch(which){
            case 0:
                restoreStates(mSaveStates);
                break;
            default:
                break;
        }
    }


    @Override
    public void onCreatePreferences(@NonNull BasePreferenceFrag base,
                                    @NonNull GameController controller, @Nullable Bundle savedInstance) {
        BasePreferenceFrag.PreferenceChangeListener changeListener = new BasePreferenceFrag.PreferenceChangeListener(base, mConditionRestartGameDisable);
        Preference category = base.findPreference("config_key_game_options");
        // The category is hidden when this delegate's keys do not include its key, e.g. when built
        // with sKeys2.
        if(category != null && Utilites.indexOf(keys(), "config_key_game_options") < 0)
            category.setVisible(false);

        ListPreference difficulty = (ListPreference) base.findPreference("configKeyDifficulty");
        if(difficulty != null) {
            mSaveStates.put(difficulty, difficulty.getValue());
            // The summary shows the label of the selected entry, not the stored value.
            difficulty.setSummary(difficulty.getEntry());
            difficulty.setOnPreferenceChangeListener(changeListener);
        }

        TwoStatePreference timed = (TwoStatePreference) base.findPreference("config_key_timed");
        if(timed != null) {
            mSaveStates.put(timed, timed.isChecked());
            timed.setOnPreferenceChangeListener(changeListener);
        }

    }

    @Override
    public int getPreferencesResource() {
        return R.xml.pyramid_game_options;
    }
}

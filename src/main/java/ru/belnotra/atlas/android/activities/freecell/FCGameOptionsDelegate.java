/*
 * Game-options delegate for FreeCell whose key set is chosen by the caller. sKeys includes the
 * section-title key, while sKeys2 leaves it out. add builds a delegate with the given keys when
 * sKey is null or pKey is config_key_game_options. onCreatePreferences hides the
 * config_key_game_options title preference when that key is missing from the delegate's keys.
 */
package ru.belnotra.atlas.android.activities.freecell;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.preference.Preference;

import java.util.ArrayList;
import java.util.HashMap;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.preference.BasePreferenceFrag;
import ru.belnotra.atlas.android.preference.IPreferenceFragmentDelegate;
import ru.belnotra.atlas.android.util.Utilites;

public class FCGameOptionsDelegate extends IPreferenceFragmentDelegate
{
    private static final String TAG = "FCGameOptionsDelegate";
    public static final String[] sKeys = new String[] {
            "config_key_game_options",
            "config_key_auto_move",
            "configKeyIlluminationMoves"
    };
    public static final String[] sKeys2 = new String[] {
            "config_key_auto_move",
            "configKeyIlluminationMoves"
    };

    
    private HashMap<Preference, Object> mSaveStates = new HashMap<>();

    private String[] mKeys;
    private boolean mConditionRestartGameDisable;

    private FCGameOptionsDelegate(@NonNull String[] keys, boolean conditionRestartGameDisable)
    {
        mKeys = keys;
        mConditionRestartGameDisable = conditionRestartGameDisable;
    }

    @Override
    public String[] keys()
    {
        return mKeys;
    }

    /**
     * keys sets what keys() will return on the new delegate, and conditionRestartGameDisable is
     * stored on it as given.
     */
    public static boolean add(ArrayList<IPreferenceFragmentDelegate> list, String pKey,
        String sKey, @NonNull String[] keys, boolean conditionRestartGameDisable)
    {
        boolean nonNull = (sKey == null);
        boolean is = (nonNull || "config_key_game_options".equals(pKey));


        if (is)
        {
            IPreferenceFragmentDelegate mDelegate = new FCGameOptionsDelegate(keys, conditionRestartGameDisable);
            list.add(mDelegate);
        }

        return is;
    }

    @Override
    public void onCreatePreferences(@NonNull BasePreferenceFrag pf, @NonNull GameController hostController, @Nullable Bundle savedInstanceState)
    {
        Preference title = pf.findPreference("config_key_game_options");
        // A negative index means the key is absent. With sKeys2 the title is hidden; with sKeys it
        // stays as declared in freecell_game_options.
        if (title != null && Utilites.indexOf(keys(), "config_key_game_options") < 0) title.setVisible(false);
    }

    @Override
    public int getPreferencesResource()
    {
        return R.xml.freecell_game_options;
    }
}

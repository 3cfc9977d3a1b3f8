/*
 * Adds the Kozel game options to a shared preference screen: a link that opens the contract
 * settings, the difficulty list and a few other keys. add registers a delegate either when no
 * sub-key is given, or when the key is "config_key_game_options". onCreatePreferences wires the
 * contract link and the difficulty list, disabling the list on multiplayer clients. onResume
 * refreshes the contract summary so that it matches any change made on the contract screen.
 */
package ru.belnotra.atlas.android.activities.kozel;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;

import java.util.ArrayList;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.preference.BasePreferenceFrag;
import ru.belnotra.atlas.android.preference.IPreferenceFragmentDelegate;

public class KozelGameOptionsDelegate extends IPreferenceFragmentDelegate
{
    /**
     * Keys of the preferences handled by this delegate, returned by keys().
     */
    private static final String[] sKeys = new String[]
        {
            "config_key_game_options_contracts",
            "configKeyDifficulty",

            "configKeyIlluminationMoves",

            "config_key_dialog_trick_finish",
        };

    @Override public String[] keys()
    {
        return sKeys;
    }

    private KozelGameOptionsDelegate() {}

    public static boolean add(ArrayList<IPreferenceFragmentDelegate> delegates, String key, String subKey)
    {
        // With no sub-key the delegate is always added. With a sub-key, it is added only for the
        // game options key.
        if (subKey != null && !"config_key_game_options".equals(key)) return false;

        delegates.add(new KozelGameOptionsDelegate());
        return true;
    }

    @Override public void onCreatePreferences(@NonNull final BasePreferenceFrag f, @NonNull GameController ac, @Nullable Bundle savedInstanceState)
    {
        // A multiplayer client may not change the difficulty.
        boolean enable = !ac.isMPClient();

        Preference p = f.findPreference("config_key_game_options_contracts");
        if (p != null)
        {
            p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override public boolean onPreferenceClick(Preference preference)
                {
                    FragmentManager fMgr = f.getFragmentManager();
                    // A transaction committed after state is saved would throw, so the click is
                    // consumed without navigating.
                    if (fMgr == null || fMgr.isStateSaved() || fMgr.isDestroyed()) return true;

                    // The contract screen replaces the whole content view and is put on the back
                    // stack, so Back returns to these options.
                    KozelContractFrag frag = new KozelContractFrag();
                    fMgr
                        .beginTransaction()
                        .replace(android.R.id.content, frag)
                        .addToBackStack(null)
                        .commit();
                    return true;
                }
            });
        }

        ListPreference lp = (ListPreference) f.findPreference("configKeyDifficulty");
        if (lp != null)
        {
            lp.setSummary(lp.getEntry());
            lp.setOnPreferenceChangeListener(new BasePreferenceFrag.PreferenceChangeListener(f));
            lp.setEnabled(enable);
        }
    }

    @Override public void onResume(@NonNull BasePreferenceFrag f, @NonNull GameController ac)
    {
        Preference p = f.findPreference("config_key_game_options_contracts");
        if (p == null) return;

        // Read on every resume, so the summary reflects a variant chosen on the contract screen.
        p.setSummary(((KozelController) ac).getAgreement().getGeneral2Entry());
    }

    @Override public int getPreferencesResource()
    {
        return R.xml.kozel_game_options;
    }
}

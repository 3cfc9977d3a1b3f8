/*
 * Preference screen for the Kozel contract settings, stored in the preference file named by the
 * controller's agreement. On creation it attaches a ChangeListener to every preference whose key
 * already exists in shared preferences, sets each widget's default from the contract configuration
 * and shows list entries as summaries. Choosing a variant in "general2" reloads the configuration
 * defaults and pushes them into every widget through setVariant. Changing any other listened
 * preference switches "general2" to "custom".
 */
package ru.belnotra.atlas.android.activities.kozel;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.TwoStatePreference;
import android.text.InputType;

import java.util.Map;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.game.kozel.KozelContractConfiguration;
import ru.belnotra.atlas.android.preference.BasePreferenceFrag;
import ru.belnotra.atlas.android.preference.CheckNumberPreference;
import ru.belnotra.atlas.android.util.Utilites;

public class KozelContractFrag extends BasePreferenceFrag
{
    private ListPreference mGeneral2;
    private KozelContractConfiguration mKozelContractConfiguration;

    @Override public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        super.onCreatePreferences(savedInstanceState, rootKey);

        GameController ac = getAc();
        // Without a controller, no preferences are loaded and the screen stays empty.
        if (ac == null) return;

        addPreferencesFromResource(getPreferencesResource());

        PreferenceManager pMgr = getPreferenceManager();

        ChangeListener l = new ChangeListener(this);
        // Only keys already stored in shared preferences get the listener; a preference that has
        // never been saved gets none here.
        Map<String, ?> entries = pMgr.getSharedPreferences().getAll();
        for (String key : entries.keySet())
        {
            Preference p = pMgr.findPreference(key);
            if (p != null) p.setOnPreferenceChangeListener(l);
        }

        mKozelContractConfiguration = ((KozelController) ac).getAgreement();

        // Needs mKozelContractConfiguration, so it must come after the assignment above.
        updatePreferenceDefault();

        mGeneral2 = (ListPreference) pMgr.findPreference("general2");
        mGeneral2.setSummary(mGeneral2.getEntry());
        // Replaces the ChangeListener attached to "general2" by the loop above, so this call has
        // to come after that loop.
        mGeneral2.setOnPreferenceChangeListener(new AgreementOnPreferenceChangeListener(this));
        ListPreference lp = (ListPreference) findPreference("general3");
        lp.setSummary(lp.getEntry());
        lp = (ListPreference) findPreference("general4");
        lp.setSummary(lp.getEntry());
        CheckNumberPreference cnp;
        cnp = (CheckNumberPreference) findPreference("reshuffle1");
        // Restricts the number field of this preference to numeric input.
        cnp.setInputType(false, InputType.TYPE_CLASS_NUMBER);
        lp = (ListPreference) findPreference("trump1");
        lp.setSummary(lp.getEntry());
    }

    @Nullable @Override protected String getPreferencesName()
    {
        // Stays null when the controller is missing or is not a KozelController.
        String name = null;

        GameController ac = getAc();
        if (ac instanceof KozelController)
        {
            name = ((KozelController) ac).getAgreement().getPreferencesName();
        }

        return name;
    }

    private void updatePreferenceDefault()
    {
        PreferenceManager pMgr = getPreferenceManager();

        Map<String, ?> entries = pMgr.getSharedPreferences().getAll();
        for (String key : entries.keySet())
        {
            Preference p = pMgr.findPreference(key);
            if (p == null) continue;
            // "general2" gets no default from the configuration, because its value selects the
            // variant itself.
            if ("general2".equals(key)) continue;

            if (p instanceof TwoStatePreference)
            {
                p.setDefaultValue(mKozelContractConfiguration.getDefaultBool(key));
                continue;
            }

            if (p instanceof CheckNumberPreference)
            {
                CheckNumberPreference.Item item = new CheckNumberPreference.Item();
                item.checked = mKozelContractConfiguration.getDefaultBool(key);
                // The number part is looked up under the key derived by getKeyNumber; the check
                // part uses the preference's own key.
                item.number = mKozelContractConfiguration.getDefaultInt(CheckNumberPreference.getKeyNumber(key));

                p.setDefaultValue(item);

                continue;
            }

            if (p instanceof ListPreference)
            {
                p.setDefaultValue(mKozelContractConfiguration.getDefaultString(key));

                continue;
            }
        }
    }

    private void setVariant(String val)
    {
        // Loads the chosen variant first, so the default getters below return that variant's
        // values.
        mKozelContractConfiguration.loadFromDefaults(getActivity(), val);

        PreferenceManager pMgr = getPreferenceManager();

        Map<String, ?> entries = pMgr.getSharedPreferences().getAll();
        for (String key : entries.keySet())
        {
            Preference p = pMgr.findPreference(key);
            if (p == null) continue;

            if (p instanceof TwoStatePreference)
            {
                boolean check = mKozelContractConfiguration.getDefaultBool(key);
                ((TwoStatePreference) p).setChecked(check);

                continue;
            }

            if (p instanceof CheckNumberPreference)
            {
                CheckNumberPreference cnp = (CheckNumberPreference) p;

                CheckNumberPreference.Item item = new CheckNumberPreference.Item();
                item.checked = mKozelContractConfiguration.getDefaultBool(key);
                item.number = mKozelContractConfiguration.getDefaultInt(CheckNumberPreference.getKeyNumber(key));

                cnp.setValue(item);

                continue;
            }

            if (p instanceof ListPreference)
            {
                String str = mKozelContractConfiguration.getDefaultString(key);
                // Lists without a default keep their current value.
                if (Utilites.isEmptyOrNull(str)) continue;

                ListPreference lp = (ListPreference) p;
                lp.setValue(str);

                int valueIndex = lp.findIndexOfValue(str);
                // If the value is not among the list's entries, the old summary is left as it is.
                if (valueIndex == -1) continue;

                lp.setSummary(lp.getEntries()[valueIndex]);

                continue;
            }
        }
    }

    @Override protected int getPreferencesResource()
    {
        return R.xml.kozel_contract;
    }

    public class ChangeListener extends PreferenceChangeListener
    {
        ChangeListener(BasePreferenceFrag frag)
        {
            super(frag);
        }

        @Override
        public boolean onPreferenceChange(Preference pref, Object newVal)
        {
            boolean res = super.onPreferenceChange(pref, newVal);
            // A change rejected by the base listener leaves "general2" untouched.
            if (!res) return res;

            // Any accepted change on a listened preference marks the contract as custom, unless it
            // is already custom.
            if (!"custom".equals(mGeneral2.getValue()))
            {
                mGeneral2.setValue("custom");

                int i = mGeneral2.findIndexOfValue("custom");
                if (i != -1)
                {
                    CharSequence c = mGeneral2.getEntries()[i];
                    mGeneral2.setValueIndex(i);
                    mGeneral2.setSummary(c);
                }
            }

            return true;
        }
    }

    public class AgreementOnPreferenceChangeListener extends PreferenceChangeListener
    {
        AgreementOnPreferenceChangeListener(BasePreferenceFrag frag)
        {
            super(frag);
        }

        @Override
        public boolean onPreferenceChange(Preference pref, Object newVal)
        {
            boolean res = super.onPreferenceChange(pref, newVal);
            // List preference values are strings, so the cast matches what "general2" delivers.
            // The variant is applied only if the base accepted the change.
            if (res) setVariant((String) newVal);
            return res;
        }
    }
}

/*
 * Shows and edits the contract rules of the Thousand game as a preference screen bound to the
 * contract configuration's own preference file. Every stored setting gets a listener that switches
 * the variant selector "general2" to "custom" when a single rule is edited. Choosing a variant in
 * "general2" instead loads that variant's defaults into the configuration and pushes them back
 * into each widget. Widget defaults also come from the configuration, so the configuration must be
 * assigned before the default and variant code runs, and general2's own listener must be set after
 * the shared one.
 */
package ru.belnotra.atlas.android.activities.thousand;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.TwoStatePreference;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.game.thousand.TContractConfiguration;
import ru.belnotra.atlas.android.preference.BasePreferenceFrag;
import ru.belnotra.atlas.android.preference.CheckNumberPreference;
import ru.belnotra.atlas.android.util.Utilites;

public class TContractFrag extends BasePreferenceFrag {

    public static final String TAG = "TContractFrag";

    /**
     * The variant selector. ChangeListener also reads and updates it, so it must be assigned
     * before any change can fire.
     */
    private ListPreference mGeneral2;

    private TContractConfiguration mTContractConfiguration;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);

        // Without a game controller the screen stays empty: no XML is inflated and no listener is
        // set.
        GameController gameController = getAc();
        if (gameController == null) {
            return;
        }

        addPreferencesFromResource(getPreferencesResource());
        final PreferenceManager preferenceManager = getPreferenceManager();
        final ChangeListener changeListener = new ChangeListener(this);
        // Only keys already present in the shared preferences get the listener; a rule that has
        // never been stored gets none.
        for (String key : preferenceManager.getSharedPreferences().getAll().keySet()) {
            Preference p = preferenceManager.findPreference(key);
            if (p != null) {
                p.setOnPreferenceChangeListener(changeListener);
            }
        }


        // Must be assigned before updatePreferenceDefault, which reads defaults from this
        // configuration.
        mTContractConfiguration = ((ThousandController) gameController).getAgreement();

        updatePreferenceDefault();

        // Вариант договора

        mGeneral2 = (ListPreference) findPreference("general2");
        mGeneral2.setSummary(mGeneral2.getEntry());
        // This replaces the ChangeListener that the loop above gave general2, so choosing a
        // variant loads defaults instead of forcing "custom".
        mGeneral2.setOnPreferenceChangeListener(new General2ChangeListener(this));

        // Here only general2 and this dealing list get an entry summary. Other list summaries are
        // set when a variant is applied.
        Preference distribution2 = findPreference("distribution2");
        distribution2.setSummary(((ListPreference) distribution2).getEntry());

        ((CheckNumberPreference) findPreference("penalty1")).setInputType(true, 3);
        ((CheckNumberPreference) findPreference("penalty2")).setInputType(true, 3);
        ((CheckNumberPreference) findPreference("penalty9")).setInputType(true, 3);
        ((CheckNumberPreference) findPreference("dark6")).setInputType(true, 3);
        ((CheckNumberPreference) findPreference("reshuffle1")).setInputType(false, 2);
        ((CheckNumberPreference) findPreference("reshuffle2")).setInputType(false, 2);
    }

    /**
     * Names the shared preferences file of the current ThousandController's configuration, and
     * returns null for any other controller.
     */
    @Nullable
    @Override
    protected String getPreferencesName() {
        GameController controller = getAc();
        if (controller instanceof ThousandController) {
            return ((ThousandController) controller).getAgreement().getPreferencesName();
        }

        return null;
    }

    /**
     * Applies the chosen variant only when the base listener accepts the change.
     */
    public class General2ChangeListener extends PreferenceChangeListener {

        General2ChangeListener(BasePreferenceFrag fragment) {
            super(fragment);
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            boolean result = super.onPreferenceChange(preference, newValue);
            if (result) {
                setVariant((String) newValue);
            }

            return result;
        }
    }

    /**
     * After an accepted edit of any single rule, marks the contract as "custom" unless it already
     * is.
     */
    public class ChangeListener extends PreferenceChangeListener {
        ChangeListener(BasePreferenceFrag fragment) {
            super(fragment);
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            boolean result = super.onPreferenceChange(preference, newValue);
            if (result && !"custom".equals(mGeneral2.getValue())) {
                mGeneral2.setValue("custom");

                // The summary is refreshed only when "custom" is among the list's values.
                // Otherwise the value is set but the summary keeps its old text.
                int defaultIndex = mGeneral2.findIndexOfValue("custom");
                if (defaultIndex != -1) {
                    CharSequence defaultEntry = mGeneral2.getEntries()[defaultIndex];
                    mGeneral2.setValueIndex(defaultIndex);
                    mGeneral2.setSummary(defaultEntry);
                }
            }

            return result;
        }
    }

    @Override
    protected int getPreferencesResource() {
        return R.xml.thousand_contract;
    }

    /**
     * Sets each stored preference's default from the configuration, by widget type: a boolean for
     * two-state widgets, a boolean plus the companion integer for check-number items, and a string
     * for lists. general2 is skipped.
     */
    private void updatePreferenceDefault() {
        final PreferenceManager preferenceManager = getPreferenceManager();
        for (String key : preferenceManager.getSharedPreferences().getAll().keySet()) {
            Preference preference =  preferenceManager.findPreference(key);
            if (preference == null || "general2".equals(key)) {
                continue;
            }

            if (preference instanceof TwoStatePreference) {
                preference.setDefaultValue(mTContractConfiguration.getDefaultBool(key));

            } else if (preference instanceof CheckNumberPreference) {
                preference.setDefaultValue(new CheckNumberPreference.Item(
                        mTContractConfiguration.getDefaultBool(key),
                        mTContractConfiguration.getDefaultInt(CheckNumberPreference.getKeyNumber(key))
                ));

            } else if (preference instanceof ListPreference) {
                preference.setDefaultValue(mTContractConfiguration.getDefaultString(key));
            }
        }
    }

    /**
     * Loads the variant's defaults into the configuration, then writes them into every stored
     * preference except general2, using the same per-type mapping as updatePreferenceDefault.
     */
    private void setVariant(String variantTag) {
        mTContractConfiguration.loadFromDefaults(getActivity(), variantTag);

        final PreferenceManager preferenceManager = getPreferenceManager();
        for (String key : preferenceManager.getSharedPreferences().getAll().keySet()) {
            Preference preference =  preferenceManager.findPreference(key);

            if (preference == null || preference.getKey().equals(mGeneral2.getKey())) {
                continue;
            }

            if (preference instanceof TwoStatePreference) {
                boolean result = mTContractConfiguration.getDefaultBool(key);
                ((TwoStatePreference) preference).setChecked(result);

            } else if (preference instanceof CheckNumberPreference) {
                ((CheckNumberPreference) preference).setValue(new CheckNumberPreference.Item(
                        mTContractConfiguration.getDefaultBool(key),
                        mTContractConfiguration.getDefaultInt(CheckNumberPreference.getKeyNumber(key))
                ));

            } else if (preference instanceof ListPreference) {
                String value = mTContractConfiguration.getDefaultString(key);
                // An empty or missing default leaves the list as it was.
                if (Utilites.isEmptyOrNull(value)) {
                    continue;
                }

                ListPreference listPreference = ((ListPreference) preference);

                listPreference.setValue(value);

                int index = listPreference.findIndexOfValue(value);
                // A value that is not among the list's values is still stored, but the summary is
                // left unchanged.
                if (index == -1) {
                    continue;
                }

                CharSequence entry = listPreference.getEntries()[index];
                listPreference.setSummary(entry);
            }
        }
    }
}

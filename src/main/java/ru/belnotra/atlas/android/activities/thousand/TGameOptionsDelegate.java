/*
 * Adds Thousand-specific behaviour to the game options preference screen. The contract entry opens
 * TContractFrag, the difficulty list shows its entry and is locked for a multiplayer client, and
 * onResume refreshes the contract summary from the controller's configuration.
 */
package ru.belnotra.atlas.android.activities.thousand;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;

import java.util.ArrayList;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.preference.BasePreferenceFrag;
import ru.belnotra.atlas.android.preference.IPreferenceFragmentDelegate;

public class TGameOptionsDelegate extends IPreferenceFragmentDelegate {

    /**
     * Passed to setAdditionallySummary for the additional-settings entry.
     */
    private static final String[] keys = {
            "config_key_game_options_contracts",
            "configKeyDifficulty",
            "config_key_game_options_additionally",
            "configKeyIlluminationMoves",
            "config_key_dialog_trick_finish",
            "configKeyHints"
    };

    private TGameOptionsDelegate() {
    }

    /**
     * Adds a delegate when arg is null or key is "config_key_game_options". A non-null arg with
     * any other key returns false and changes nothing.
     */
    public static boolean add(ArrayList<IPreferenceFragmentDelegate> list, String key, String arg) {
        if (arg != null && !"config_key_game_options".equals(key)) {
            return false;
        }

        list.add(new TGameOptionsDelegate());
        return true;
    }

    @Override
    public void onCreatePreferences(@NonNull final BasePreferenceFrag base,
                                    @NonNull GameController controller,
                                    @Nullable Bundle savedInstanceState) {

        final boolean isEnabled = !controller.isMPClient();

        Preference contractPreference = base.findPreference("config_key_game_options_contracts");
        if (contractPreference != null) {
            contractPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FragmentManager fragmentManager = base.getFragmentManager();
                    // Committing a transaction after state is saved throws IllegalStateException.
                    // So when the manager is missing, saved or destroyed, the click is consumed
                    // and nothing else happens.
                    if (fragmentManager == null || fragmentManager.isStateSaved()
                            || fragmentManager.isDestroyed()) {
                        return true;
                    }

                    TContractFrag fragment = new TContractFrag();

                    FragmentTransaction transaction = fragmentManager.beginTransaction();

                    // Replacing the activity content and adding it to the back stack lets the back
                    // button return here, where onResume then updates the contract summary.
                    transaction.replace(android.R.id.content, fragment)
                            .addToBackStack(null)
                            .commit();

                    return true;
                }
            });
        }

        ListPreference configKeyDifficulty = (ListPreference) base
                .findPreference("configKeyDifficulty");
        if (configKeyDifficulty != null) {
            configKeyDifficulty.setSummary(configKeyDifficulty.getEntry());
            configKeyDifficulty.setOnPreferenceChangeListener(new BasePreferenceFrag.PreferenceChangeListener(base));
            // Disabled when the controller reports a multiplayer client.
            configKeyDifficulty.setEnabled(isEnabled);
        }

        setAdditionallySummary(base, "config_key_game_options_additionally", null, keys);
    }

    /**
     * Runs on each resume, so the summary shows the variant picked in TContractFrag.
     */
    @Override
    public void onResume(@NonNull BasePreferenceFrag base, @NonNull GameController controller) {
        Preference contractPreference = base.findPreference("config_key_game_options_contracts");
        if (contractPreference != null) {
            contractPreference.setSummary(((ThousandController) controller).getAgreement().getGeneral2Entry());
        }
    }

    @Override
    public int getPreferencesResource() {
        return R.xml.thousand_game_options;
    }
}

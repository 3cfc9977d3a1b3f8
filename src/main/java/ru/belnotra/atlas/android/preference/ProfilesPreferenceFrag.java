package ru.belnotra.atlas.android.preference;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.TwoStatePreference;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.MpActivityController;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.socialnetwork.ProfileManager;

/**
 * Edits the name and avatar of one player (argument "player"), opened by tapping that player's
 * bar twice (GameController.showSettingProfile). Each change is saved in the player's profile and
 * reported to the game, which redraws the player bars and, online, sends the profile on. The user's
 * own player ("manualPlayer") may take the name from the signed-in games account ("isSignedIn").
 */
public class ProfilesPreferenceFrag extends BasePreferenceFrag {

    /**
     * Index of the edited player; 0 when the fragment has no arguments.
     */
    private int mPlayer;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        final GameController ac = getAc();
        // Without a controller nothing is inflated and the screen stays empty.
        if (ac == null) return;

        addPreferencesFromResource(getPreferencesResource());

        Bundle args = getArguments();
        mPlayer = args == null ? 0 : args.getInt("player");
        // Both flags must be set; with no arguments the switch stays hidden.
        boolean nameFromAccount = args != null && args.getBoolean("manualPlayer") && args.getBoolean("isSignedIn");

        ProfileManager.Profile profile = ac.getProfile(mPlayer);
        String name = profile == null ? null : profile.fields.get("first_name");
        String picture = profile == null ? null : profile.fields.get("picture_normal_id");

        // The cast has no null check, so R.xml.profiles must contain this key; the photo and
        // KeyPlayerNameFromSN entries below likewise.
        EditTextPreference namePreference = (EditTextPreference) findPreference("config_key_profile_name");
        namePreference.setText(name);
        namePreference.setSummary(name);
        namePreference.setOnPreferenceChangeListener((Preference preference, Object newValue) -> {
            // The trimmed name is saved: "  Ann " is stored as "Ann".
            String newName = ((String) newValue).trim();
            // A blank name is refused: the bars and the game log would show nothing.
            if (newName.isEmpty()) return false;
            saveField("first_name", newName);
            // Uses newName because the preference's own text is only updated after the listener
            // returns true.
            preference.setSummary(newName);
            return true;
        });

        ListPreference photoPreference = (ListPreference) findPreference("config_key_profile_photo");
        // With no picture, "" selects the entry whose value is "", if there is one.
        photoPreference.setValue(picture == null ? "" : picture);
        photoPreference.setSummary(photoPreference.getEntry());
        photoPreference.setOnPreferenceChangeListener((Preference preference, Object newValue) -> {
            ListPreference listPreference = (ListPreference) preference;
            saveField("picture_normal_id", (String) newValue);
            // Looked up from newValue: the list still holds the old value while the listener runs,
            // so getEntry() would show the old one.
            listPreference.setSummary(listPreference.getEntries()[listPreference.findIndexOfValue((String) newValue)]);
            return true;
        });

        // Stored in the game's configuration, where MpActivityController reads it at sign-in.
        TwoStatePreference fromAccount = (TwoStatePreference) findPreference("KeyPlayerNameFromSN");
        fromAccount.setVisible(nameFromAccount);
        // A null default lets the game's own default decide what an unset switch shows.
        fromAccount.setChecked(ac.getGameConfig().getBoolean("KeyPlayerNameFromSN", null));
        fromAccount.setOnPreferenceChangeListener((Preference preference, Object newValue) -> {
            MpActivityController.prepareSrcPlayerName(ac, (Boolean) newValue);
            return true;
        });
    }

    @Override
    protected int getPreferencesResource() {
        return R.xml.profiles;
    }

    /**
     * Reloads the profile so that fields changed elsewhere meanwhile are kept.
     */
    private void saveField(@NonNull String field, @NonNull String value) {
        GameController ac = getAc();
        if (ac == null) return;
        ProfileManager.Profile profile = ac.getProfile(mPlayer);
        // With no profile yet, a new one is started that holds only this field.
        if (profile == null) profile = new ProfileManager.Profile();
        profile.fields.put(field, value);
        ac.setProfile(mPlayer, profile);
        // Called after setProfile so that the game sees the stored profile.
        ac.onProfileChanged();
    }
}

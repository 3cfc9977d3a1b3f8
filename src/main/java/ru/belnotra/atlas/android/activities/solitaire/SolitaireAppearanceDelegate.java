/*
 * Preference delegate that exposes a fixed set of appearance setting keys for the solitaire game.
 */
package ru.belnotra.atlas.android.activities.solitaire;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;

import ru.belnotra.atlas.android.preference.AppearanceDelegate;
import ru.belnotra.atlas.android.preference.IPreferenceFragmentDelegate;

public class SolitaireAppearanceDelegate extends AppearanceDelegate {

    private static final String[] sKeys = {
            "config_key_atlas_market_decks",
            "config_key_backgrounds_game",
            "config_key_themes",
            "config_key_appearance_additionally",
            "config_key_size_deck",
            "config_key_anim_move",
            "config_key_anim_dealing",
            "configKeyECOMode",
            "configKeyLandActionBarStart",
            "lefthanded",
            "config_key_orientation",
            "config_key_full_screen"
    };

    /**
     * Private, so instances come only from add.
     */
    private SolitaireAppearanceDelegate() {}

    /**
     * Adds a delegate when key is null, or when preferenceFile is "config_key_appearance". It
     * returns false without adding only when a key is given for another file, so a null key with
     * any file still adds one.
     */
    public static boolean add(@NonNull ArrayList<IPreferenceFragmentDelegate> mDelegateList,
                              @Nullable String preferenceFile, @Nullable String key) {

        if (key != null && !"config_key_appearance".equals(preferenceFile)) {
            return false;
        }

        mDelegateList.add(new SolitaireAppearanceDelegate());
        return true;
    }

    @Override
    public String[] keys() {
        // Returns the shared static array itself, not a copy.
        return sKeys;
    }

}

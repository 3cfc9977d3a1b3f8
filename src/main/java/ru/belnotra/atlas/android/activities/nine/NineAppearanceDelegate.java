/*
 * Supplies the fixed list of appearance preference keys used for the Nine game. add appends a new
 * delegate unless a category is given together with an action other than "config_key_appearance".
 * It returns whether the delegate was added.
 */
package ru.belnotra.atlas.android.activities.nine;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;

import ru.belnotra.atlas.android.preference.AppearanceDelegate;
import ru.belnotra.atlas.android.preference.IPreferenceFragmentDelegate;

public class NineAppearanceDelegate extends AppearanceDelegate {
    private static final String[] sKeys = {
            "config_key_atlas_market_decks",
            "config_key_backgrounds_game",
            "config_key_themes",
            "config_key_appearance_additionally",
            "config_key_size_deck",
            "config_key_anim_move",
            "configKeyECOMode",
            "configKeyLandActionBarStart",
            "config_key_orientation",
            "config_key_full_screen"
    };

    private NineAppearanceDelegate() {}

    static public boolean add(@NonNull ArrayList<IPreferenceFragmentDelegate> delegates,
                                     @Nullable String action,
                                     @Nullable String category) {
        // A null category always adds the delegate; a non-null category adds it only for the
        // appearance action.
        if (category != null && ! "config_key_appearance".equals(action)) {
            return false;
        }

        delegates.add(new NineAppearanceDelegate());
        return true;
    }

    @Override
    public String[] keys() {
        // Returns the shared static array itself, so every instance sees the same keys.
        return sKeys;
    }
}

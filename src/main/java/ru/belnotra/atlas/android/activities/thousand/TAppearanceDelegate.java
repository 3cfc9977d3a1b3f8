/*
 * Supplies the appearance settings screen for the Thousand game as a preference delegate and
 * exposes a fixed list of preference keys through keys().
 */
package ru.belnotra.atlas.android.activities.thousand;

import java.util.ArrayList;

import ru.belnotra.atlas.android.preference.AppearanceDelegate;
import ru.belnotra.atlas.android.preference.IPreferenceFragmentDelegate;

public class TAppearanceDelegate extends AppearanceDelegate {

    /**
     * Returned as is by keys(), so every caller shares this one array.
     */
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
            "config_key_full_screen",
            "configKeyNewLayoutDialogButton"
    };

    private TAppearanceDelegate() {
    }

    /**
     * Adds a new delegate and returns true when arg is null or key is "config_key_appearance". A
     * non-null arg with any other key is refused and leaves the list unchanged.
     */
    public static boolean add(ArrayList<IPreferenceFragmentDelegate> list, String key, String arg) {
        if (arg != null && !"config_key_appearance".equals(key)) {
            return false;
        }

        list.add(new TAppearanceDelegate());
        return true;
    }

    @Override
    public String[] keys() {
        return sKeys;
    }
}

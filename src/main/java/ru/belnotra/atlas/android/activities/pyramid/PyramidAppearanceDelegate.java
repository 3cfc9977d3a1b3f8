/*
 * Registers an appearance-settings delegate for this game that reports twelve preference keys and
 * inherits everything else from AppearanceDelegate. The static add decides whether an instance
 * joins the caller's list.
 */
package ru.belnotra.atlas.android.activities.pyramid;

import java.util.ArrayList;

import ru.belnotra.atlas.android.preference.AppearanceDelegate;
import ru.belnotra.atlas.android.preference.IPreferenceFragmentDelegate;

public class PyramidAppearanceDelegate extends AppearanceDelegate {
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
            "config_key_full_screen"};

    private PyramidAppearanceDelegate() { }

    public static boolean add(ArrayList<IPreferenceFragmentDelegate> delegates, String delegateName,
                       String keyName) {
        // A null keyName always adds an instance; otherwise the delegate name must equal
        // "config_key_appearance", or nothing is added and false is returned.
        if (keyName != null && !"config_key_appearance".equals(delegateName)) {
            return false;
        }
        delegates.add(new PyramidAppearanceDelegate());
        return true;
    }

    @Override
    public String[] keys() {
        return sKeys;
    }
}

/*
 * Appearance-preference delegate for FreeCell. It names the appearance keys this game shows:
 * decks, backgrounds, themes, sizes, animations, action bar, orientation and full screen. Through
 * add, it puts a new instance into a delegate list when sKey is null or pKey is
 * config_key_appearance. Everything beyond the key list comes from AppearanceDelegate.
 */
package ru.belnotra.atlas.android.activities.freecell;

import java.util.ArrayList;

import ru.belnotra.atlas.android.preference.AppearanceDelegate;
import ru.belnotra.atlas.android.preference.IPreferenceFragmentDelegate;

public class FCAppearanceDelegate extends AppearanceDelegate
{
    private static final String[] sKeys = new String[]{
            "config_key_atlas_market_decks",
            "config_key_backgrounds_game",
            "config_key_themes",
            "config_key_appearance_additionally",
            "config_key_size_deck",
            "config_key_anim_move",
            "config_key_anim_dealing",
            "configKeyECOMode",
            "configKeyLandActionBarStart",
            "config_key_orientation",
            "config_key_full_screen"
    };
    
    /**
     * Instances are created only through add.
     */
    private FCAppearanceDelegate() {}
    
    /**
     * Returns whether a delegate was added, so the caller knows if the appearance section applies.
     */
    public static boolean add(ArrayList<IPreferenceFragmentDelegate> list, String pKey, String sKey)
    {
        boolean nonNull = (sKey == null);
        boolean is = (nonNull || "config_key_appearance".equals(pKey));
        
        
        if (is)
        {
            IPreferenceFragmentDelegate mDelegate = new FCAppearanceDelegate();

            list.add(mDelegate);
        }
        
        return is;
    }
    
    @Override
    public String[] keys()
    {
        return sKeys;
    }

}

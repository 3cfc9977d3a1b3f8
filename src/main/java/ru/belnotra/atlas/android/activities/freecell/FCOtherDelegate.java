/*
 * Other-settings delegate for FreeCell. It exposes the sound, keep-screen-on, move-input, pager
 * and back-button-undo keys. Through add, it inserts a fresh delegate into the list when sKey is
 * null or pKey is config_key_other. Everything else is inherited from OtherDelegate.
 */
package ru.belnotra.atlas.android.activities.freecell;

import java.util.ArrayList;

import ru.belnotra.atlas.android.preference.IPreferenceFragmentDelegate;
import ru.belnotra.atlas.android.preference.OtherDelegate;

public class FCOtherDelegate extends OtherDelegate
{
    private static final String TAG = "FCOtherDelegate";
    private static final String[] sKeys = new String[]{
            "keySound",
            "config_key_other_additionally",
            "config_key_keep_screen_on",
            "config_key_move_by_tapping",
            "config_key_move_by_click_only",
            "config_key_scrolled_pager",
            "config_key_back_button_undo"
    };

    @Override
    public String[] keys()
    {
        return sKeys;
    }

    /**
     * Instances are created only through add.
     */
    private FCOtherDelegate() {}

    /**
     * Returns true exactly when a delegate was appended.
     */
    public static boolean add(ArrayList<IPreferenceFragmentDelegate> list, String pKey, String sKey)
    {
        boolean nonNull = (sKey == null);
        boolean is = (nonNull || "config_key_other".equals(pKey));


        if (is)
        {
            IPreferenceFragmentDelegate mDelegate = new FCOtherDelegate();
            list.add(mDelegate);
        }

        return is;
    }
}

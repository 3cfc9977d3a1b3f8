/*
 * Delegate for the general "other" settings of Kozel, limited to the listed keys, with the same
 * add rule as the other delegates.
 */
package ru.belnotra.atlas.android.activities.kozel;

import java.util.ArrayList;

import ru.belnotra.atlas.android.preference.IPreferenceFragmentDelegate;
import ru.belnotra.atlas.android.preference.OtherDelegate;

public class KozelOtherDelegate extends OtherDelegate
{
    private static final String[] sKeys = new String[]
        {
            "keySound",
            "config_key_other_additionally",
            "config_key_keep_screen_on",
            "config_key_move_by_tapping",
            "config_key_move_by_click_only",
            "config_key_scrolled_pager",
            "config_key_back_button_undo",
        };

    @Override public String[] keys()
    {
        return sKeys;
    }

    private KozelOtherDelegate() {}

    public static boolean add(ArrayList<IPreferenceFragmentDelegate> delegates, String key, String subKey)
    {
        // With no sub-key the delegate is always added. With a sub-key, it is added only for
        // "config_key_other".
        if (subKey != null && !"config_key_other".equals(key)) return false;

        delegates.add(new KozelOtherDelegate());
        return true;
    }
}

/*
 * Provides the Thousand game's "other" settings screen as a preference delegate, with its own XML
 * resource and a fixed key list returned by keys().
 */
package ru.belnotra.atlas.android.activities.thousand;

import java.util.ArrayList;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.preference.IPreferenceFragmentDelegate;
import ru.belnotra.atlas.android.preference.OtherDelegate;

public class TOtherDelegate extends OtherDelegate {

    private static final String TAG = "TOtherDelegate";

    /**
     * Returned as is by keys(), so every caller shares this one array.
     */
    private static final String[] sKeys = {
            "keySound",
            "keySoundCard",
            "config_key_other_additionally",
            "vibrate",
            "config_key_keep_screen_on",
            "config_key_move_by_tapping",
            "config_key_move_by_click_only",
            "config_key_scrolled_pager",
            "config_key_back_button_undo"
    };

    @Override
    public String[] keys() {
        return sKeys;
    }

    private TOtherDelegate() {
    }

    /**
     * Adds a delegate when arg is null or key is "config_key_other". A non-null arg with any other
     * key returns false and adds nothing.
     */
    public static boolean add(ArrayList<IPreferenceFragmentDelegate> list, String key, String arg) {
        if (arg != null && !"config_key_other".equals(key)) {
            return false;
        }

        list.add(new TOtherDelegate());
        return true;
    }

    @Override
    public int getPreferencesResource() {
        return R.xml.thousand_other;
    }
}

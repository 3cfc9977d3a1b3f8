/*
 * Registers a delegate for the other-settings screen that reports six preference keys and takes
 * the rest of its preference behaviour from OtherDelegate.
 */
package ru.belnotra.atlas.android.activities.nine;

import java.util.ArrayList;

import ru.belnotra.atlas.android.preference.IPreferenceFragmentDelegate;
import ru.belnotra.atlas.android.preference.OtherDelegate;

public class NineOtherDelegate extends OtherDelegate {
    private static final String TAG = "NineOtherDelegate";

    private static final String[] sKeys = {
            "keySound",
            "config_key_other_additionally",
            "config_key_keep_screen_on",
            "config_key_move_by_tapping",
            "config_key_move_by_click_only",
            "config_key_back_button_undo"};

    @Override
    public String[] keys() {
        return sKeys;
    }

    private NineOtherDelegate() { }

    public static boolean add(ArrayList<IPreferenceFragmentDelegate> delegates, String delegateName,
                       String keyName) {
        // Skipped only when keyName is non-null and delegateName is not "config_key_other"; a null
        // keyName always adds an instance and returns true.
        if (keyName != null && !"config_key_other".equals(delegateName)) {
            return false;
        }
        delegates.add(new NineOtherDelegate());
        return true;
    }
}

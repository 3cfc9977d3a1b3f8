/*
 * Supplies the preference keys for Spider's "other" settings: sound, keep screen on, tap and click
 * moving, and back-button undo. add inserts a new delegate when there is no caller or the key is
 * "config_key_other", and returns whether it did.
 */
package ru.belnotra.atlas.android.activities.spider;

import android.support.annotation.Nullable;

import java.util.ArrayList;

import ru.belnotra.atlas.android.preference.IPreferenceFragmentDelegate;
import ru.belnotra.atlas.android.preference.OtherDelegate;

public class SpiderOtherDelegate extends OtherDelegate {
    private static final String[] sKeys = {"keySound",
            "config_key_other_additionally",
            "config_key_keep_screen_on",
            "config_key_move_by_tapping",
            "config_key_move_by_click_only",
            "config_key_back_button_undo"
    };

    @Override
    public String[] keys() {
        return sKeys;
    }

    /**
     * Private; instances are made only through add.
     */
    private SpiderOtherDelegate() {
    }

    public static boolean add(ArrayList<IPreferenceFragmentDelegate> list, String key, @Nullable String caller) {
        if (caller == null || "config_key_other".equals(key)) {
            list.add(new SpiderOtherDelegate());
            return true;
        }
        return false;
    }
}

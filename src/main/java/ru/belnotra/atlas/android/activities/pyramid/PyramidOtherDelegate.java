/*
 * Preference delegate for the Pyramid "other" settings screen, exposing a fixed set of seven keys,
 * sound, screen and input options among them.
 */
package ru.belnotra.atlas.android.activities.pyramid;

import java.util.ArrayList;

import ru.belnotra.atlas.android.preference.IPreferenceFragmentDelegate;
import ru.belnotra.atlas.android.preference.OtherDelegate;

public class PyramidOtherDelegate extends OtherDelegate {
	private static final String[] sKeys = {"keySound", "config_key_other_additionally", "config_key_keep_screen_on",
            "config_key_move_by_tapping", "config_key_move_by_click_only",
            "config_key_back_button_undo", "config_key_jedi"};

    @Override
    public String[] keys() {
        return sKeys;
    }

    private PyramidOtherDelegate() {}
	
	/**
	 * Declines when a fragment tag is given for any key other than "config_key_other"; with a null
	 * tag it always adds a delegate.
	 */
	public static boolean add(ArrayList<IPreferenceFragmentDelegate> delegates, String key, String fragTag) {
		if(fragTag != null && !"config_key_other".equals(key))
			return false;
		delegates.add(new PyramidOtherDelegate());
		return true;
	}

}

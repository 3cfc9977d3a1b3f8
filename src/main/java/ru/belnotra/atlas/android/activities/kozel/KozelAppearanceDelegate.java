/*
 * Provides the appearance preference section for the Kozel game, with a fixed list of preference
 * keys.
 */
package ru.belnotra.atlas.android.activities.kozel;

import java.util.ArrayList;

import ru.belnotra.atlas.android.preference.AppearanceDelegate;
import ru.belnotra.atlas.android.preference.IPreferenceFragmentDelegate;

public class KozelAppearanceDelegate extends AppearanceDelegate {
	private static final String[] sKeys = new String[] {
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
	
	/**
	 * Private, so instances are created only through add.
	 */
	private KozelAppearanceDelegate() {
		super();
	}
	
	/**
	 * Adds a delegate and returns true when there is no section key or the key is
	 * "config_key_appearance". Otherwise it returns false and leaves the list unchanged.
	 */
	public static boolean add(ArrayList<IPreferenceFragmentDelegate> delegates, String key, String sectionKey) {
		if(sectionKey == null || "config_key_appearance".equals(key)) {
			delegates.add(new KozelAppearanceDelegate());
			return true;
		}
		
		return false;
	}
	
	@Override
	public String[] keys() {
		return sKeys;
	}
}

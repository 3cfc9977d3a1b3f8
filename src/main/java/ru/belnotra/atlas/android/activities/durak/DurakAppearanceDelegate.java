/*
 * Provides the preference keys shown in the Durak appearance settings screen; the only way to get
 * an instance is add.
 */
package ru.belnotra.atlas.android.activities.durak;

import java.util.ArrayList;

import ru.belnotra.atlas.android.preference.AppearanceDelegate;
import ru.belnotra.atlas.android.preference.IPreferenceFragmentDelegate;

public class DurakAppearanceDelegate extends AppearanceDelegate
{
	/**
	 * The preference keys returned by keys(), in their listed order.
	 */
	private final static String [] sKeys = {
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
	};

	@Override
	public String [] keys()
	{
		return sKeys;
	}

	private DurakAppearanceDelegate()
	{
	}

	/**
	 * Returns false and adds nothing when base is non-null and key is not "config_key_appearance".
	 * Otherwise, when base is null or the key matches, it appends one new delegate and returns
	 * true.
	 */
	public static boolean add(ArrayList<IPreferenceFragmentDelegate> list, String key, String base)
	{
		if (base != null && !"config_key_appearance".equals(key))
			return false;

		list.add(new DurakAppearanceDelegate());

		return true;
	}
}

/*
 * Supplies the Spider appearance settings screen with its own key list. add registers an instance
 * when defaultValue is null or the preference is "config_key_appearance", and keys() exposes the
 * fixed list to the AppearanceDelegate base.
 */
package ru.belnotra.atlas.android.activities.spider;

import java.util.ArrayList;

import ru.belnotra.atlas.android.preference.AppearanceDelegate;
import ru.belnotra.atlas.android.preference.IPreferenceFragmentDelegate;

public class SpiderAppearanceDelegate extends AppearanceDelegate {

  /**
   * Only these keys are reported for Spider; the trailing comma after the last entry is valid Java
   * and adds no element.
   */
  private static final String[] sKeys = {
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

  private SpiderAppearanceDelegate() { }

  /**
   * A non-null defaultValue with any other preference key returns false without adding an
   * instance.
   */
  public static boolean add(ArrayList<IPreferenceFragmentDelegate> delegates, String preference, String defaultValue) {
    if (defaultValue != null && !"config_key_appearance".equals(preference))
      return false;
    delegates.add(new SpiderAppearanceDelegate());
    return true;
  }

  @Override
  public String[] keys() {
    return sKeys;
  }

}

/*
 * Supplies the solitaire "other" settings screen with its fixed list of preference keys. add
 * registers one instance when defaultValue is null or the requested preference is
 * "config_key_other"; all other behaviour comes from OtherDelegate.
 */
package ru.belnotra.atlas.android.activities.solitaire;

import java.util.ArrayList;

import ru.belnotra.atlas.android.preference.IPreferenceFragmentDelegate;
import ru.belnotra.atlas.android.preference.OtherDelegate;

public class SolitaireOtherDelegate extends OtherDelegate {

  private static final String sKeys[] = {
      "keySound",
      "config_key_other_additionally",
      "config_key_keep_screen_on",
      "config_key_move_by_tapping",
      "config_key_move_by_click_only",
      "config_key_back_button_undo",
      "config_key_jedi"
  };

  private SolitaireOtherDelegate() { }

  @Override
  public String[] keys() {
    return sKeys;
  }
  /**
   * For example, ("config_key_other", "x") adds an instance, whereas ("keySound", "x") returns
   * false and leaves the list unchanged.
   */
  public static boolean add(ArrayList<IPreferenceFragmentDelegate> delegates, String preference, String defaultValue) {
    if (defaultValue != null && !"config_key_other".equals(preference))
      return false;
    delegates.add(new SolitaireOtherDelegate());
    return true;
  }

}

/*
 * Configures the solitaire game-options preference screen and restores its earlier values when the
 * dialog is cancelled. The static add method builds the delegate with the keys it is to show, and
 * onCreatePreferences then looks each preference up in the host fragment. For most preferences it
 * records the current value in mSaveStates, shows the current entry as the summary, attaches a
 * change listener and hides anything whose key is not listed. onCancel with which equal to 0
 * passes those recorded values back through restoreStates. The scoring listener shows the
 * save-score switch only while the scoring choice sits at index 2.
 */
package ru.belnotra.atlas.android.activities.solitaire;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.TwoStatePreference;

import java.util.ArrayList;
import java.util.HashMap;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.preference.BasePreferenceFrag;
import ru.belnotra.atlas.android.preference.IPreferenceFragmentDelegate;
import ru.belnotra.atlas.android.util.Utilites;

public class SolitaireGameOptionsDelegate extends IPreferenceFragmentDelegate {

  /**
   * Passing sKeys keeps the category preference visible, while sKeys2 leaves out
   * "config_key_game_options", so onCreatePreferences hides the category when sKeys2 is used.
   */
  public static final String sKeys[] = {
      "config_key_game_options",
      "keyDeckDifficulty",
      "config_key_auto_move",
      "config_key_draw",
      "configKeyDifficulty",
      "config_key_savescore",
      "config_key_timed"
  };
  public static final String sKeys2[] = {
      "keyDeckDifficulty",
      "config_key_auto_move",
      "config_key_draw",
      "configKeyDifficulty",
      "config_key_savescore",
      "config_key_timed"
  };

  private boolean mConditionRestartGameDisable;
  /**
   * Holds the value each preference had when the screen was built: a String for list preferences
   * and a Boolean for switches. The auto-move switch is never recorded.
   */
  private HashMap<Preference, Object> mSaveStates = new HashMap<>();
  private String[] mKeys;
  private SolitaireGameOptionsDelegate(@NonNull String[] keys, boolean conditionRestartGameDisable) {
    mKeys = keys;
    mConditionRestartGameDisable = conditionRestartGameDisable;
  }
  @Override
  public String[] keys() {
    return mKeys;
  }
  /**
   * Nothing is added, and false is returned, only when defaultValue is non-null and preference is
   * another key. For example, ("config_key_other", "x") returns false, while a null defaultValue
   * always adds.
   */
  public static boolean add(ArrayList<IPreferenceFragmentDelegate> delegates, String preference, String defaultValue, @NonNull String[] keys, boolean conditionRestartGameDisable) {
    if (defaultValue != null && !"config_key_game_options".equals(preference))
      return false;
    delegates.add(new SolitaireGameOptionsDelegate(keys, conditionRestartGameDisable));
    return true;
  }
  @Override
  public void onCancel(@NonNull BasePreferenceFrag host, DialogInterface dialog, int which, Bundle b) {
    // Only which == 0 triggers the restore; any other value leaves the changed preferences as they
    // are.
    if (which == 0) {
      restoreStates(mSaveStates);
    }
  }
  @Override
  public void onCreatePreferences(@NonNull BasePreferenceFrag host, @NonNull GameController controller, @Nullable Bundle b) {
    BasePreferenceFrag.PreferenceChangeListener listener = new BasePreferenceFrag.PreferenceChangeListener(host, mConditionRestartGameDisable);

    Preference catGamePref = host.findPreference("config_key_game_options");
    if (catGamePref != null) {
      // With sKeys2 as keys, the index is -1, so the category is hidden.
      if (Utilites.indexOf(keys(), "config_key_game_options") < 0)
        catGamePref.setVisible(false);
    }

    ListPreference deckDifficultyPref = (ListPreference) host.findPreference("keyDeckDifficulty");
    if (deckDifficultyPref != null) {
      mSaveStates.put(deckDifficultyPref, deckDifficultyPref.getValue());
      deckDifficultyPref.setSummary(deckDifficultyPref.getEntry());
      deckDifficultyPref.setOnPreferenceChangeListener(listener);
    }

    TwoStatePreference autoMovePref = (TwoStatePreference) host.findPreference("config_key_auto_move");
    // Auto move is hidden and disabled only when its key is absent; it gets no listener and no
    // saved state.
    if (autoMovePref != null && Utilites.indexOf(keys(), "config_key_auto_move") < 0) {
      autoMovePref.setEnabled(false);
      autoMovePref.setVisible(false);
    }

    ListPreference drawPref = (ListPreference) host.findPreference("config_key_draw");
    if (drawPref != null) {
      mSaveStates.put(drawPref, drawPref.getValue());
      drawPref.setSummary(drawPref.getEntry());
      drawPref.setOnPreferenceChangeListener(listener);
    }

    ListPreference scoringPref = (ListPreference) host.findPreference("configKeyDifficulty");
    // The value stays -1 when there is no scoring preference, so the save-score switch below ends
    // up hidden and disabled.
    int valueScoringNum = -1;
    if (scoringPref != null) {
      mSaveStates.put(scoringPref, scoringPref.getValue());
      scoringPref.setSummary(scoringPref.getEntry());
      scoringPref.setOnPreferenceChangeListener(new PreferenceChangeScoring(host, mConditionRestartGameDisable));
      // findIndexOfValue returns the position of the current value among the entry values, or -1
      // if it is not found.
      valueScoringNum = scoringPref.findIndexOfValue(scoringPref.getValue());
    }

    TwoStatePreference saveScorePref = (TwoStatePreference) host.findPreference("config_key_savescore");
    if (saveScorePref != null) {
      mSaveStates.put(saveScorePref, saveScorePref.isChecked());
      saveScorePref.setOnPreferenceChangeListener(listener);
      // Only the third entry (index 2) enables and shows save-score; indexes 0, 1 and -1 hide it.
      saveScorePref.setEnabled(valueScoringNum == 2);
      saveScorePref.setVisible(valueScoringNum == 2);
    }

    TwoStatePreference timedPref = (TwoStatePreference) host.findPreference("config_key_timed");
    if (timedPref != null) {
      mSaveStates.put(timedPref, timedPref.isChecked());
      timedPref.setOnPreferenceChangeListener(listener);

      // Even when hidden, the timed switch keeps its saved state and listener, so a cancel can
      // still restore it.
      if (Utilites.indexOf(keys(), "config_key_timed") < 0) {
        timedPref.setEnabled(false);
        timedPref.setVisible(false);
      }
    }
  }
  @Override
  public int getPreferencesResource() {
    return R.xml.solitaire_game_options;
  }

  /**
   * Runs the shared listener first and, only if that accepts the change, re-reads the scoring
   * index and toggles the save-score switch to match, as onCreatePreferences does at startup.
   */
  public final class PreferenceChangeScoring extends BasePreferenceFrag.PreferenceChangeListener {

    PreferenceChangeScoring(BasePreferenceFrag host, boolean conditionRestartGameDisable) {
      super(host, conditionRestartGameDisable);
    }
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
      boolean b = super.onPreferenceChange(preference, newValue);
      if (b) {
        if (preference != null) {
          int valueScoringNum = ((ListPreference) preference).findIndexOfValue(((ListPreference) preference).getValue());
          // The save-score preference must exist under the same PreferenceManager, because the
          // cast and the calls below dereference it without a check.
          TwoStatePreference saveScorePref = (TwoStatePreference) preference.getPreferenceManager().findPreference("config_key_savescore");
          saveScorePref.setEnabled(valueScoringNum == 2);
          saveScorePref.setVisible(valueScoringNum == 2);
        }
        return true;
      }
      // Returning false tells the preference framework not to store the new value.
      return false;
    }

  }

}

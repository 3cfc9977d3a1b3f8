/*
 * Preference-screen delegate for the Durak game options. add decides whether the delegate joins a
 * list being built for a preference screen, and keys names the preferences it covers.
 * onCreatePreferences wires the durak_game_options screen: list summaries show the chosen entry,
 * and changes go through one shared change listener. Rule settings are disabled when the host
 * controller is a multiplayer client.
 */
package ru.belnotra.atlas.android.activities.durak;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;

import java.util.ArrayList;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.preference.BasePreferenceFrag;
import ru.belnotra.atlas.android.preference.IPreferenceFragmentDelegate;

public class DurakGameOptionsDelegate extends IPreferenceFragmentDelegate
{

	private static final String TAG = "DurakGameOptions";
	/**
	 * These are the keys of the preferences this delegate covers. The same array is passed to
	 * setAdditionallySummary at the end of onCreatePreferences.
	 */
	private static final String[] sKeys =
	{
		"config_key_player_size", "config_key_durak_translated", "config_key_game_options_additionally",
		"configKeySortedCards", "pauseRoundFin", "config_key_durak_first_5_cards",
		"config_key_durak_learn", "config_key_durak_single_move", "configKeyIlluminationMoves",
		"translated2"
	};
	
	@Override
	public String[] keys()
	{
		return sKeys;
	}
	
	private DurakGameOptionsDelegate() {}
	
	/**
	 * Adds a new delegate and returns true when sKey is null or pKey is the game-options screen
	 * key. Otherwise the list is left unchanged and false is returned. For example, add(list,
	 * "config_key_other", "x") adds nothing.
	 */
	public static boolean add(ArrayList<IPreferenceFragmentDelegate> list, String pKey, String sKey)
	{
		boolean nonNull = (sKey == null);
		boolean isDelegate = (nonNull || "config_key_game_options".equals(pKey));
		
		
		if (isDelegate)
		{
			IPreferenceFragmentDelegate mDelegate = new DurakGameOptionsDelegate();
			list.add(mDelegate);
		}
		
		return isDelegate;
	}

	@Override
	public void onCreatePreferences(@NonNull final BasePreferenceFrag pf, @NonNull GameController hostController, @Nullable Bundle savedInstanceState)
	{
		// One listener instance is shared by every rule preference wired below.
		final BasePreferenceFrag.PreferenceChangeListener preferenceChangeListener = new BasePreferenceFrag.PreferenceChangeListener(pf);

		final ListPreference sortedCards = (ListPreference) pf.findPreference("configKeySortedCards");
		if (sortedCards != null)
		{
			// Shows the label of the current entry as the summary before any change is made.
			sortedCards.setSummary(sortedCards.getEntry());
			sortedCards.setOnPreferenceChangeListener(new ListPreference.OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					// Maps the new stored value back to its position, so the summary shows the
					// matching human-readable entry. Returning true lets the preference keep the
					// value.
					int index = sortedCards.findIndexOfValue((String) newValue);
					CharSequence summary = sortedCards.getEntries()[index];
					sortedCards.setSummary(summary);
					sortedCards.setValueIndex(index);

					return true;
				}
			});
		}
			
		// On a multiplayer client the rule preferences below stay visible but are disabled.
		boolean mpc = hostController.isMPClient();
		boolean enabled = !mpc;

		ListPreference players = (ListPreference) pf.findPreference("config_key_player_size");
		if (players != null)
		{
			players.setSummary(players.getEntry());
			players.setOnPreferenceChangeListener(preferenceChangeListener);
			players.setEnabled(enabled);
		}
		
		Preference boolPref = pf.findPreference("config_key_durak_translated");
		if (boolPref != null)
		{
			boolPref.setOnPreferenceChangeListener(preferenceChangeListener);
			boolPref.setEnabled(enabled);
		}
		
		boolPref = pf.findPreference("translated2");
		if (boolPref != null)
		{
			boolPref.setOnPreferenceChangeListener(preferenceChangeListener);
			boolPref.setEnabled(enabled);
		}
		
		boolPref = pf.findPreference("config_key_durak_learn");
		if (boolPref != null)
		{
			boolPref.setOnPreferenceChangeListener(preferenceChangeListener);
			boolPref.setEnabled(enabled);
		}
		
		boolPref = pf.findPreference("config_key_durak_first_5_cards");
		if (boolPref != null)
		{
			boolPref.setOnPreferenceChangeListener(preferenceChangeListener);
			boolPref.setEnabled(enabled);
		}

		boolPref = pf.findPreference("dealEqually");
		if (boolPref != null)
		{
			boolPref.setOnPreferenceChangeListener(preferenceChangeListener);
			boolPref.setEnabled(enabled);
		}
		
		// single move is only available in a local game (neither client nor server)
		boolPref = pf.findPreference("config_key_durak_single_move");
		if (boolPref != null) boolPref.setEnabled(!hostController.isMPServer() && !mpc);

		// pauseRoundFin is only enabled or disabled here; it gets no change listener.
		boolPref = pf.findPreference("pauseRoundFin");
		if (boolPref != null)
		{
			boolPref.setEnabled(enabled);
		}
		
		// Hands this delegate's full key list to setAdditionallySummary for the
		// config_key_game_options_additionally preference.
		setAdditionallySummary(pf, "config_key_game_options_additionally", null, keys());
	}
	
	@Override
	public int getPreferencesResource()
	{
		return R.xml.durak_game_options;
	}
}

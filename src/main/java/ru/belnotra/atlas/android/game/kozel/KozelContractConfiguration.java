/*
 * Loads and serves the contract settings kept in their own preferences file. Construction wraps
 * the file in ContractPreferences, runs the migration hook, makes sure the rule-set key general2
 * exists, then seeds defaults from the XML resource that key selects. Every getter falls back to a
 * default recorded during seeding, so loadFromDefaults must run before values are read.
 */
package ru.belnotra.atlas.android.game.kozel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.configuration.old.AndroidConfiguration;
import ru.belnotra.atlas.android.preference.CheckNumberPreference;
import ru.belnotra.atlas.android.preference.PreferenceParser;
import ru.belnotra.atlas.android.preference.RemotePreferences;
import ru.belnotra.atlas.android.util.Utilites;

public class KozelContractConfiguration extends AndroidConfiguration
{
	@SuppressWarnings("unused")
	private static final String TAG = "KozelContractConfiguration";
	public static final String KEY_CONTRACT_VERSION = "version";

	private Resources res;
	private ContractPreferences preferences;
	/**
	 * Filled only by loadFromDefaults. Keys that are not in the XML fall back to false, 0 or the
	 * empty string.
	 */
	private Bundle defaultPreferences = new Bundle();

	@SuppressLint("CommitPrefEdits")
	public KozelContractConfiguration(Context context)
	{
		super(context, context.getPackageName() + "_preferences_" + "kozel_contract", Context.MODE_PRIVATE);
		SharedPreferences sharedPreferences = context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		preferences = new ContractPreferences(sharedPreferences);
		res = context.getResources();
		ContractMigration.migration(preferences);

		SharedPreferences.Editor editor = preferences.edit();
		// general2 must exist before seeding, because it selects which XML file is parsed.
		if (!preferences.contains("general2"))
		{
			editor.putString("general2", "belnotra").apply();
		}
		loadFromDefaults(context, preferences.getString("general2", "belnotra"));

	}

	public void loadFromDefaults(Context context, String general2)
	{
		int resId;
		// Only "altair" selects the alternative file; any other value uses the standard one.
		if ("altair".equals(general2))
		{
			resId = R.xml.kozel_contract_altair;
		}
		else
		{
			resId = R.xml.kozel_contract;
		}
		SharedPreferences.Editor editor = preferences.edit();
		for (PreferenceParser.Item item : PreferenceParser.getItems(context, resId))
		{
			String key = item.key;
			// Skipping these keys means seeding never overwrites the rule-set choice or the
			// version entry.
			if (KEY_CONTRACT_VERSION.equals(key)) continue;
			if ("general2".equals(key)) continue;
			String type = item.name;
			String defaultValue = item.defaultValue;
			// Only these three item types are seeded; any other type is ignored.
			if ("CHECK_BOX".equals(type))
			{
				// Boolean.valueOf gives true only for "true", ignoring case, so any other text
				// defaults to false.
				boolean defaultBoolean = Boolean.valueOf(defaultValue);
				// Stored values are never overwritten and only missing keys get defaults. The
				// default bundle is updated every time.
				if (!preferences.contains(key))
				{
					editor.putBoolean(key, Boolean.valueOf(defaultValue));
				}
				defaultPreferences.putBoolean(key, defaultBoolean);
			}
			else if ("LIST".equals(type))
			{
				if (!preferences.contains(key))
				{
					editor.putString(key, item.defaultValue);
				}
				defaultPreferences.putString(key, item.defaultValue);
			}
			else if ("CHECK_NUMBER".equals(type))
			{
				// The flag goes under the key and the number under the derived key.
				// Integer.valueOf throws NumberFormatException if the number attribute is not an
				// integer.
				boolean defaultBoolean = Boolean.valueOf(defaultValue);
				if (!preferences.contains(key))
				{
					editor.putBoolean(key, defaultBoolean);
				}
				String numberKey = CheckNumberPreference.getKeyNumber(key);
				int defaultNumber = Integer.valueOf(item.defaultNumberValue);
				if (!preferences.contains(numberKey))
				{
					editor.putInt(numberKey, defaultNumber);
				}
				defaultPreferences.putBoolean(key, defaultBoolean);
				defaultPreferences.putInt(numberKey, defaultNumber);
			}
		}
		// One apply publishes all additions in memory at once and writes the file in the
		// background.
		editor.apply();
	}

	@Override
	public SharedPreferences getSharedPreferences()
	{
		return preferences;
	}

	/**
	 * The integer overloads first resolve a string resource to get the key.
	 */
	public boolean getBool(int keyId)
	{
		return getBool(getKeyStr(keyId));
	}
	
	public boolean getBool(String key)
	{
		// Reads go through ContractPreferences, so in client mode they return the host's values.
		boolean defaultValue = getDefaultBool(key);
		return preferences.getBoolean(key, defaultValue);
	}

	public boolean getDefaultBool(String key)
	{
		return defaultPreferences.getBoolean(key, false);
	}

	public int getInt(int keyId)
	{
		return getInt(getKeyStr(keyId));
	}

	@Override
	public int getInt(String key)
	{
		int defaultValue = getDefaultInt(key);
		return preferences.getInt(key, defaultValue);
	}
	
	public int getDefaultInt(String key)
	{
		return defaultPreferences.getInt(key, 0);
	}

	public String getString(int keyId)
	{
		return getString(getKeyStr(keyId));
	}

	public String getString(String key)
	{
		String defaultValue = getDefaultString(key);
		return preferences.getString(key, defaultValue);
	}
	
	public String getDefaultString(String key)
	{
		return defaultPreferences.getString(key, "");
	}

	public String getKeyStr(int keyId)
	{
		return res.getString(keyId);
	}

	public Resources getResources()
	{
		return res;
	}

	public void setMpRemote(boolean client, RemotePreferences trempRemotePreferences)
	{
		preferences.setMpRemote(client, trempRemotePreferences);
	}

	public RemotePreferences getMpRemotePreferences()
	{
		return preferences.createMpRemotePreferences();
	}

	public String getGeneral2Entry()
	{
		String value = getString("general2");
		// The two arrays are parallel: the stored value's index in one picks its label in the
		// other. A missing value, or a label array that is too short, gives an empty string.
		String[] entryValues = res.getStringArray(R.array.thousand_agreement_entryvalues_general2);
		int index = Utilites.indexOf(entryValues, value);
		String[] entries = res.getStringArray(R.array.thousand_agreement_entries_default2);
		return (index > -1 && index < entries.length) ? entries[index] : "";
	}

}

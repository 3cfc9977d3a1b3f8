/*
 * Keeps the rules of a Thousand game in a private preferences file named after the app package,
 * wrapped in ContractPreferences, which every getter reads through. The constructor makes sure
 * general2 has a value, then loadFromDefaults parses R.xml.thousand_contract, writes any keys
 * still missing and copies every default into memory. After that, each read falls back to the
 * in-memory default when the key is absent. The Contract methods map each rule to one key: plain
 * flags go through getBool, list numbers through getListInt, and check-number rules through the
 * companion number key.
 */
package ru.belnotra.atlas.android.game.thousand;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.configuration.old.AndroidConfiguration;
import ru.belnotra.atlas.android.game.kozel.ContractPreferences;
import ru.belnotra.atlas.android.game.thousand.environment.Contract;
import ru.belnotra.atlas.android.game.thousand.search.Tools;
import ru.belnotra.atlas.android.preference.CheckNumberPreference;
import ru.belnotra.atlas.android.preference.PreferenceParser;
import ru.belnotra.atlas.android.preference.RemotePreferences;
import ru.belnotra.atlas.android.util.Utilites;

/**
 * Договор (правила) игры "Тысяча": хранится в своём файле настроек, значения по умолчанию берутся
 * из R.xml.thousand_contract. Клиент сетевой игры читает правила хоста (setMpRemote).
 */
public class TContractConfiguration extends AndroidConfiguration implements Contract
{
	@SuppressWarnings("unused")
	private static final String TAG = "TContractConfiguration";
	/**
	 * loadFromDefaults skips this key, so it is never seeded and has no in-memory default here.
	 */
	public static final String KEY_CONTRACT_VERSION = "version";
	/**
	 * Written to general2 only when the file lacks that key, and also used as the fallback when
	 * general2 is read back just after.
	 */
	private static final String DEFAULT_GENERAL2 = "belnotra";

	private Resources res;
	private ContractPreferences preferences;
	/**
	 * Filled only by loadFromDefaults and read by the getDefault* methods, so a key the XML does
	 * not declare falls back to false, 0 or an empty string.
	 */
	private Bundle defaultPreferences = new Bundle();

	@SuppressLint("CommitPrefEdits")
	public TContractConfiguration(Context context)
	{
		super(context, context.getPackageName() + "_preferences_thousand_agreement", Context.MODE_PRIVATE);
		SharedPreferences sharedPreferences = context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		preferences = new ContractPreferences(sharedPreferences);
		res = context.getResources();

		// general2 is seeded here because loadFromDefaults skips it; without this step,
		// getString("general2") would fall back to an empty string.
		if (!preferences.contains("general2"))
		{
			preferences.edit().putString("general2", DEFAULT_GENERAL2).apply();
		}
		loadFromDefaults(context, preferences.getString("general2", DEFAULT_GENERAL2));
	}

	/**
	 * Записывает значения по умолчанию для ещё не сохранённых ключей. Все варианты договора берут
	 * значения из одного файла R.xml.thousand_contract.
	 */
	public void loadFromDefaults(Context context, String general2)
	{
		// A single editor collects only the keys that are absent, so values already stored are
		// never overwritten; the in-memory defaults are recorded whether or not the key exists.
		SharedPreferences.Editor editor = preferences.edit();
		for (PreferenceParser.Item item : PreferenceParser.getItems(context, R.xml.thousand_contract))
		{
			String key = item.key;
			// These keys are never seeded from the XML or given an in-memory default.
			if (KEY_CONTRACT_VERSION.equals(key) || "general2".equals(key)) continue;
			String type = item.name;
			String defaultValue = item.defaultValue;
			// item.name holds the item type; any type other than these three gets no stored value
			// and no in-memory default.
			if ("CHECK_BOX".equals(type))
			{
				// Boolean.valueOf yields true only for the text "true", ignoring case, so a null
				// or any other text gives false.
				boolean defaultBoolean = Boolean.valueOf(defaultValue);
				if (!preferences.contains(key))
				{
					editor.putBoolean(key, defaultBoolean);
				}
				defaultPreferences.putBoolean(key, defaultBoolean);
			}
			else if ("LIST".equals(type))
			{
				if (!preferences.contains(key))
				{
					editor.putString(key, defaultValue);
				}
				defaultPreferences.putString(key, defaultValue);
			}
			else if ("CHECK_NUMBER".equals(type))
			{
				// A check-number item stores two values: the flag under its own key and an int
				// under the key derived by CheckNumberPreference.getKeyNumber.
				boolean defaultBoolean = Boolean.valueOf(defaultValue);
				if (!preferences.contains(key))
				{
					editor.putBoolean(key, defaultBoolean);
				}
				String numberKey = CheckNumberPreference.getKeyNumber(key);
				// Integer.valueOf throws NumberFormatException if the XML number is missing or not
				// numeric, which would abort construction.
				int defaultNumber = Integer.valueOf(item.defaultNumberValue);
				if (!preferences.contains(numberKey))
				{
					editor.putInt(numberKey, defaultNumber);
				}
				defaultPreferences.putBoolean(key, defaultBoolean);
				defaultPreferences.putInt(numberKey, defaultNumber);
			}
		}
		// Runs after the loop, so all seeded keys are committed together.
		editor.apply();
	}

	@Override
	public SharedPreferences getSharedPreferences()
	{
		return preferences;
	}

	/**
	 * keyId is a string resource whose text is the preference key; getKeyStr resolves it.
	 */
	public boolean getBool(int keyId)
	{
		return getBool(getKeyStr(keyId));
	}

	public boolean getBool(String key)
	{
		return preferences.getBoolean(key, getDefaultBool(key));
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
		return preferences.getInt(key, getDefaultInt(key));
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
		return preferences.getString(key, getDefaultString(key));
	}

	public String getDefaultString(String key)
	{
		return defaultPreferences.getString(key, "");
	}

	/**
	 * Resources.getString throws NotFoundException for an id that is not a string resource.
	 */
	public String getKeyStr(int keyId)
	{
		return res.getString(keyId);
	}

	public Resources getResources()
	{
		return res;
	}

	public void setMpRemote(boolean client, RemotePreferences remotePreferences)
	{
		preferences.setMpRemote(client, remotePreferences);
	}

	public RemotePreferences getMpRemotePreferences()
	{
		return preferences.createMpRemotePreferences();
	}

	/**
	 * Maps the stored value to its label by position in two parallel arrays. For example, a value
	 * equal to entryValues[2] returns entries[2]. A value that is not found (index -1), or an
	 * index past the end of entries, returns an empty string.
	 */
	public String getGeneral2Entry()
	{
		String value = getString("general2");
		String[] entryValues = res.getStringArray(R.array.thousand_agreement_entryvalues_general2);
		int index = Utilites.indexOf(entryValues, value);
		String[] entries = res.getStringArray(R.array.thousand_agreement_entries_default2);
		return (index > -1 && index < entries.length) ? entries[index] : "";
	}

	/**
	 * Число из настройки-списка; нечисловое или пустое значение даёт defaultValue.
	 */
	private int getListInt(String key, int defaultValue)
	{
		try
		{
			// Integer.parseInt throws on null, empty or non-numeric text, so each of these falls
			// back. For example, a stored "1000" gives 1000, while "" gives the defaultValue
			// argument.
			return Integer.parseInt(getString(key));
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	/**
	 * Reads only the number half of a check-number rule and ignores its flag; callers pair it with
	 * the matching has* method.
	 */
	private int getNumber(String key)
	{
		return getInt(CheckNumberPreference.getKeyNumber(key));
	}

	// ==========================================================================
	// Contract
	// ==========================================================================

	@Override
	public int getLimit7()
	{
		// 880 is used only when the stored or default text does not parse as a number.
		return getListInt("limit7", 880);
	}

	@Override
	public boolean hasLimit1()
	{
		return getBool("limit1");
	}

	@Override
	public boolean hasLimit2()
	{
		return getBool("limit2");
	}

	@Override
	public boolean hasLimit3()
	{
		return getBool("limit3");
	}

	@Override
	public boolean hasLimit4()
	{
		return getBool("limit4");
	}

	@Override
	public boolean hasLimit5()
	{
		return getBool("limit5");
	}

	@Override
	public boolean hasTrumps1()
	{
		return getBool("trumps1");
	}

	@Override
	public boolean hasTrumps2()
	{
		return getBool("trumps2");
	}

	@Override
	public boolean hasTrumps3()
	{
		return getBool("trumps3");
	}

	@Override
	public boolean forbiddenTrumps4()
	{
		// Returns the trumps4 flag exactly as stored, without inverting it.
		return getBool("trumps4");
	}

	@Override
	public int getDistribution2()
	{
		// A non-numeric value counts as 0.
		return getListInt("distribution2", 0);
	}

	@Override
	public boolean hasDistribute8()
	{
		return getBool("distribution8");
	}

	@Override
	public boolean hasPainting1()
	{
		return getBool("painting1");
	}

	@Override
	public boolean hasPainting4()
	{
		return getBool("painting4");
	}

	@Override
	public boolean hasPainting5()
	{
		return getBool("painting5");
	}

	@Override
	public boolean hasPainting6()
	{
		return getBool("painting6");
	}

	@Override
	public boolean hasPainting7()
	{
		return getBool("painting7");
	}

	@Override
	public boolean hasFines1()
	{
		// The fines rules are stored under penaltyN keys.
		return getBool("penalty1");
	}

	@Override
	public int getFines1()
	{
		// The threshold for hasFines1, taken from the number key of penalty1.
		return getNumber("penalty1");
	}

	@Override
	public boolean hasFines2()
	{
		return getBool("penalty2");
	}

	@Override
	public int getFines2()
	{
		return getNumber("penalty2");
	}

	@Override
	public boolean hasFines3()
	{
		return getBool("penalty3");
	}

	@Override
	public boolean hasFines4()
	{
		return getBool("penalty4");
	}

	@Override
	public boolean hasFines5()
	{
		return getBool("penalty5");
	}

	@Override
	public boolean hasFines9()
	{
		return getBool("penalty9");
	}

	@Override
	public int getFines9()
	{
		return getNumber("penalty9");
	}

	@Override
	public boolean hasDark1()
	{
		return getBool("dark1");
	}

	@Override
	public boolean hasDark2()
	{
		return getBool("dark2");
	}

	@Override
	public boolean hasDark4()
	{
		return getBool("dark4");
	}

	@Override
	public int getDark4()
	{
		return getNumber("dark4");
	}

	@Override
	public boolean hasDark5()
	{
		return getBool("dark5");
	}

	@Override
	public boolean hasDark6()
	{
		return getBool("dark6");
	}

	@Override
	public int getDark6()
	{
		return getNumber("dark6");
	}

	@Override
	public boolean hasDark7()
	{
		return getBool("dark7");
	}

	@Override
	public boolean hasRetake1()
	{
		// The retake rules are stored under reshuffleN keys.
		return getBool("reshuffle1");
	}

	@Override
	public int getRetake1()
	{
		return getNumber("reshuffle1");
	}

	@Override
	public boolean hasRetake2()
	{
		return getBool("reshuffle2");
	}

	@Override
	public int getRetake2()
	{
		return getNumber("reshuffle2");
	}

	@Override
	public boolean hasRetake3()
	{
		return getBool("reshuffle3");
	}

	@Override
	public boolean hasRetake4()
	{
		return getBool("reshuffle4");
	}

	@Override
	public boolean hasRetake5()
	{
		return getBool("reshuffle5");
	}

	@Override
	public boolean hasRetake6()
	{
		return getBool("reshuffle6");
	}

	/**
	 * Очки играющего округляются до 5 так же, как очки пасовавших (CalculateRound).
	 */
	@Override
	public int roundScorePlayerPlay(int points)
	{
		return Tools.roundScore(points);
	}
}

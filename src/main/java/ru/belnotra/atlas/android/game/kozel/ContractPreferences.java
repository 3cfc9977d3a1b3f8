/*
 * Wraps a local SharedPreferences. In client mode it serves boolean, int, long and string reads
 * from a RemotePreferences copy instead. A host builds that copy from every local entry with
 * createMpRemotePreferences, and a client installs one through setMpRemote. Writes, getAll,
 * contains, float and string-set reads and change listeners always use the local store.
 */
package ru.belnotra.atlas.android.game.kozel;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

import ru.belnotra.atlas.android.preference.RemotePreferences;

public class ContractPreferences implements SharedPreferences
{
	@SuppressWarnings("unused")
	private static final String TAG = "ContractPreferences";
	
	private SharedPreferences mPreferences;
	private RemotePreferences mRPreferences;
	/**
	 * When true, the four routed getters read mRPreferences, which must then be non-null.
	 */
	private boolean mpClient;

	public ContractPreferences(SharedPreferences preferences)
	{
		mPreferences = preferences;
	}

	public RemotePreferences createMpRemotePreferences()
	{
		// Entries with null values are left out. Building the snapshot replaces mRPreferences but
		// leaves mpClient unchanged.
		Map<String, ?> all = mPreferences.getAll();
		mRPreferences = new RemotePreferences();
		for (String key: all.keySet())
		{
			Object value = all.get(key);
			if (value != null)
			{
				mRPreferences.put(key, value);
			}
		}
		return mRPreferences;
	}
	
	public void setMpRemote(boolean client, RemotePreferences trempRemotePreferences)
	{
		// Client mode without a remote copy is rejected with NullPointerException before any field
		// changes. In host mode the remote argument may be null.
		if (client == true)
		{
			if (trempRemotePreferences == null)
			{
				throw new NullPointerException("mpClient = true. trempRemotePreferences is null ");	
			}
		}
		mpClient = client;
		mRPreferences = trempRemotePreferences;
	}

	@Override
	public boolean contains(String key)
	{
		return mPreferences.contains(key);
	}

	@Override
	public Editor edit()
	{
		// Edits reach only the local store, so in client mode the routed getters do not see them.
		return mPreferences.edit();
	}

	@Override
	public Map<String, ?> getAll()
	{
		return mPreferences.getAll();
	}

	@Override
	public boolean getBoolean(String key, boolean defValue)
	{
		return mpClient
				? mRPreferences.getBoolean(key, defValue)
				: mPreferences.getBoolean(key, defValue);
	}

	@Override
	public float getFloat(String key, float defValue)
	{
		return mPreferences.getFloat(key, defValue);
	}

	@Override
	public int getInt(String key, int defValue)
	{
		return mpClient
				? mRPreferences.getInt(key, defValue)
				: mPreferences.getInt(key, defValue);
	}

	@Override
	public long getLong(String key, long defValue)
	{
		return mpClient
				? mRPreferences.getLong(key, defValue)
				: mPreferences.getLong(key, defValue);
	}

	@Override
	public String getString(String key, String defValue)
	{
		return mpClient
				? mRPreferences.getString(key, defValue)
				: mPreferences.getString(key, defValue);
	}

	@Override
	public Set<String> getStringSet(String key, Set<String> defValues)
	{
		return mPreferences.getStringSet(key, defValues);
	}

	@Override
	public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
	{
		mPreferences.registerOnSharedPreferenceChangeListener(listener);
	}

	@Override
	public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
	{
		mPreferences.unregisterOnSharedPreferenceChangeListener(listener);
	}
	
}

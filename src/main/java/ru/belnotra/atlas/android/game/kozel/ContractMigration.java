/*
 * Holds the preference migration hook and a helper that writes a value of unknown type into a
 * SharedPreferences editor. The helper picks the editor method from the value's runtime class.
 */
package ru.belnotra.atlas.android.game.kozel;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import java.util.Set;

public class ContractMigration
{
	@SuppressLint("CommitPrefEdits")
	public static void migration(SharedPreferences preferences)
	{
	}

	public static void put(SharedPreferences.Editor editor, String key, Object value)
	{
		// Types are tested in the order Boolean, Float, Integer, Long, String, Set. A null value
		// or any other type is skipped without writing.
		if (value instanceof Boolean)
		{
			editor.putBoolean(key, (Boolean) value);
		}
		else if (value instanceof Float)
		{
			editor.putFloat(key, (Float) value);
		}
		else if (value instanceof Integer)
		{
			editor.putInt(key, (Integer) value);
		}
		else if (value instanceof Long)
		{
			editor.putLong(key, (Long) value);
		}
		else if (value instanceof String)
		{
			editor.putString(key, (String) value);
		}
		else if (value instanceof Set)
		{
			editor.putStringSet(key, (Set<String>) value);
		}
	}
}

/*
 * Contract for a key-based configuration: typed int and boolean getters and setters, per-key
 * defaults, lists of global key names, and a map of remote defaults.
 */
package ru.belnotra.atlas.android.configuration.old;

import java.util.Map;

public interface IConfiguration
{
    void apply();

    int getInt(final String key);

    boolean getBoolean(final String key);

    void putInt(final String key, final int value);

    void putBoolean(final String key, final boolean value);

    void applyInt(final String key, final int value);

    void applyBoolean(final String key, final boolean value);

    String[] getGlobalConfigKeysToBool();

    String[] getGlobalConfigKeysToLong();

    int getDefInt(final String key);

    boolean getDefBool(final String key);

    Map<String, Object>	getRemoteConfigDefaults();
}

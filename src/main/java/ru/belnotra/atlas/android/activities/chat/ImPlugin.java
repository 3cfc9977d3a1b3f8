/*
 * Declares the values a plugin supplies: smiley icon ids, a provider configuration map and an
 * integer-to-integer resource map.
 */
package ru.belnotra.atlas.android.activities.chat;

import java.util.Map;

public interface ImPlugin
{
	int[] getSmileyIconIds();

    Map<String, String> getProviderConfig();

    Map<Integer, Integer> getResourceMap();
}

/*
 * Builds game-log text for Durak. getMessage reads the phase from a history bundle and handles
 * only the preparation phase. For it, the text is an opening line for an online or offline game,
 * followed by one line per option in durak_game_options. Each line shows the option's label and
 * its current value read from the IStore.
 */
package ru.belnotra.atlas.android.activities.durak;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.activities.ActivityTools;
import ru.belnotra.atlas.android.firebase.firestore.IStore;
import ru.belnotra.atlas.android.game.IMessageFactory;
import ru.belnotra.atlas.android.preference.PreferenceParser;
import ru.belnotra.atlas.android.util.Utilites;

public class MessageFactory implements IMessageFactory
{
	private Context mContext;
	private IStore mPreferences;
	
	public MessageFactory(Context context, IStore prefs)
	{
		mContext = context;
		mPreferences = prefs;
	}
	
	@Override
	public String getMessage(Bundle history, boolean ps)
	{
		String message = null;
		
		int faze = history.getInt("faze");
		// Every phase other than 68 leaves message null.
		switch (faze)
		{
			// preparation phase
			case 68 :
				message = getPrepareMessage(ps);
				break;
		}
		
		return message;
	}

	@Override
	public String contractToStringShort()
	{
		return null;
	}
	
	String getPrepareMessage(boolean onLine)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(onLine ? mContext.getString(R.string.game_log_beginning_online_game) : mContext.getString(R.string.game_log_beginning_offline_game));
		
		ArrayList<String> labels = new ArrayList<>();
		ArrayList<String> values = new ArrayList<>();
		getChangedAgreement(labels, values);
		// labels and values are filled in parallel, so index i of each describes the same option.
		// Each option adds a line of the form "\n<label> (<value>)".
		for (int i = 0; i < labels.size(); i++)
			sb.append("\n").append(labels.get(i)).append(" (").append(values.get(i)).append(")");
		
		return sb.toString();
	}
	
	void getChangedAgreement(List<String> labels, List<String> values)
	{
		labels.clear();
		values.clear();
		
		List<PreferenceParser.Item> items = PreferenceParser.getItems(mContext, R.xml.durak_game_options);
		for (int i = 0; i < items.size(); i++)
		{
			PreferenceParser.Item item = items.get(i);
			
			// An item's summary is preferred as its label; the title is used when the summary is
			// null or empty.
			labels.add(!Utilites.isEmptyOrNull(item.summary) ? item.summary : item.title);
			values.add(getValue(item.key, item.name, item.entries, item.entryValues));
		}
	}
	
	String getValue(String key, String name, String[] entries, String[] entryValues)
	{
		String value = null;

		// Check boxes become the on/off string for the stored boolean. Lists map the stored value
		// to the entry at the same index in entryValues. Any other item type yields null.
		if ("CHECK_BOX".equals(name))
		{
			return ActivityTools.getOnOffString(mContext, mPreferences.getBoolean(key, null));

		} else if ("LIST".equals(name))
		{
			// If the stored value is null or matches no entry, the result stays null. A thrown
			// error is caught and also yields null.
			try
			{
				String sValue = mPreferences.getString(key, null);
				for (int i = 0; i < entryValues.length; i++)
				{
					if (sValue.equals(entryValues[i]))
					{
						value = entries[i];
						break;
					}
				}
					
			} catch (Throwable e)
			{
			}
		}
			
		return value;
	}

	String getDealingMessage()
	{
		return null;
	}
}

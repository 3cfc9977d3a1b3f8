/*
 * Settings for the Solitaire game, kept in a private SharedPreferences file with the suffix
 * "_preferences_solitaire". On construction it seeds resource defaults for the save-score and
 * timed options when they are absent. The draw count is read as a string and parsed on demand. Two
 * ad-count keys map to integer defaults from resources.
 */
package ru.belnotra.atlas.android.configuration.old;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.util.ArrayMap;

import java.util.Set;

import ru.belnotra.atlas.android.R;

public class SolitaireConfig extends AndroidGameConfig
{
    private SharedPreferences mPreferences;

    private Resources mRes;

    public SolitaireConfig(final Context context)
    {
        super(context, context.getPackageName() + "_preferences_solitaire", Context.MODE_PRIVATE);

        mPreferences = getSharedPreferences();

        mRes = context.getResources();

        // Both entries must be Boolean values, since the seeding loop casts each to boolean before
        // putBoolean.
        ArrayMap<String, Object> def = new ArrayMap<>();
        def.put("config_key_savescore", mRes.getBoolean(R.bool.def_value_solitaire_savescore));
        def.put("config_key_timed", mRes.getBoolean(R.bool.def_value_solitaire_timed));

        SharedPreferences.Editor editor = mPreferences.edit();

        // store defaults for keys not yet present
        Set<String> keys = def.keySet();
        // Only absent keys get the default, so existing settings are kept. Example: if
        // config_key_timed is stored false and config_key_savescore is missing, only savescore is
        // written.
        for(String key : keys)
            if(!mPreferences.contains(key))
                editor.putBoolean(key, (boolean) def.get(key));

        editor.apply();
    }

    public int getTakeCard()
    {
        // The draw setting is not seeded, so the string resource default applies until the user
        // stores a value; both must parse as integers.
        return Integer.parseInt(mPreferences.getString("config_key_draw", mRes.getString(R.string.def_value_solitaire_draw)));
    }

    public boolean isCountTime()
    {
        return mPreferences.getBoolean("config_key_timed", mRes.getBoolean(R.bool.def_value_solitaire_timed));
    }

    public boolean isScoreSaved()
    {
        return mPreferences.getBoolean("config_key_savescore", mRes.getBoolean(R.bool.def_value_solitaire_savescore));
    }

    @Override
    public String[] getGlobalConfigKeysToLong()
    {
        return new String[]
                {
                        "keyAdICountNewGameSolitaire",
                        "keyAdICountGameOverSolitaire",
                };
    }

    @Override
    public int getDefInt(final String key)
    {
        // Unlisted keys return 0.
        int result = 0;

        switch(key)
        {
            case "keyAdICountNewGameSolitaire":
                result = mRes.getInteger(R.integer.defValueAdICountNewGameSolitaire);
                break;
            case "keyAdICountGameOverSolitaire":
                result = mRes.getInteger(R.integer.defValueAdICountGameOverSolitaire);
                break;
        }

        return result;
    }

    @Override
    public int getAdISkipCount(final int pass)
    {
        return 0;
    }
}

/*
 * Settings for the Pyramid game, kept in a private SharedPreferences file with the suffix
 * "_preferences_pyramid". On construction the constructor writes the resource default for the
 * timed option if no value is stored yet. A stored user choice is left untouched. The class also
 * maps two ad-count keys to integer defaults.
 */
package ru.belnotra.atlas.android.configuration.old;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.util.ArrayMap;

import java.util.Set;

import ru.belnotra.atlas.android.R;

public class PyramidConfig extends AndroidGameConfig
{
    private SharedPreferences mPreferences;

    private Resources mRes;

    public PyramidConfig(final Context context)
    {
        super(context, context.getPackageName() + "_preferences_pyramid", Context.MODE_PRIVATE);

        mPreferences = getSharedPreferences();

        mRes = context.getResources();

        // Key-to-default map for seeding; every value must be a Boolean, because the loop below
        // unboxes it with a cast.
        ArrayMap<String, Object> def = new ArrayMap<>();
        def.put("config_key_timed", mRes.getBoolean(R.bool.def_value_solitaire_timed));

        SharedPreferences.Editor editor = mPreferences.edit();

        // store defaults for keys not yet present
        Set<String> keys = def.keySet();
        // The contains check writes only missing keys, so an existing user value survives. All
        // writes go out in the single apply that follows.
        for(String key : keys)
            if(!mPreferences.contains(key))
                editor.putBoolean(key, (boolean) def.get(key));

        editor.apply();
    }

    public boolean isCountTime()
    {
        // The fallback is still given, because the seeding apply is asynchronous and a read can
        // come before it lands.
        return mPreferences.getBoolean("config_key_timed", mRes.getBoolean(R.bool.def_value_solitaire_timed));
    }

    @Override
    public String[] getGlobalConfigKeysToLong()
    {
        return new String[]
                {
                        "keyAdICountNewGamePyramid",
                        "keyAdICountGameOverPyramid"
                };
    }

    @Override
    public int getDefInt(final String key)
    {
        // Unlisted keys return 0.
        int result = 0;

        switch(key)
        {
            case "keyAdICountNewGamePyramid":
                result = mRes.getInteger(R.integer.defValueAdICountNewGamePyramid);
                break;
            case "keyAdICountGameOverPyramid":
                result = mRes.getInteger(R.integer.defValueAdICountGameOverPyramid);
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

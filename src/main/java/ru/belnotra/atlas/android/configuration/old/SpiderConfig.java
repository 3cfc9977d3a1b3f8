/*
 * Settings for the Spider game, kept in a private SharedPreferences file with the suffix
 * "_preferences_sdider". The constructor seeds a string default for difficulty from resources when
 * absent, and it has a second, boolean seeding map. The difficulty is parsed from its stored
 * string. The unrestricted-deal flag falls back to a resource boolean. Two ad-count keys map to
 * integer defaults.
 */
package ru.belnotra.atlas.android.configuration.old;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.util.ArrayMap;

import java.util.Set;

import ru.belnotra.atlas.android.R;

public class SpiderConfig extends AndroidGameConfig
{
    private SharedPreferences mPreferences;

    private Resources mRes;

    public SpiderConfig(final Context context)
    {
        // The suffix spelling must stay as is; any change points at another file and drops stored
        // settings.
        super(context, context.getPackageName() + "_preferences_sdider", Context.MODE_PRIVATE);

        mPreferences = getSharedPreferences();

        mRes = context.getResources();

        final String defValue = mRes.getString(R.string.def_value_spider_difficulty_level);

        // def holds string defaults, written with putString, and def2 holds boolean defaults,
        // written with putBoolean. Each value must match its map's cast type.
        ArrayMap<String, Object> def = new ArrayMap<>();
        def.put("configKeyDifficulty", defValue);

        ArrayMap<String, Object> def2 = new ArrayMap<>();

        SharedPreferences.Editor editor = mPreferences.edit();

        // store defaults for keys not yet present
        Set<String> keys = def.keySet();
        // Only keys not yet stored are written, and both loops share one editor committed by a
        // single apply.
        for(String key : keys)
            if(!mPreferences.contains(key))
                editor.putString(key, (String) def.get(key));

        keys = def2.keySet();
        for(String key : keys)
            if(!mPreferences.contains(key))
                editor.putBoolean(key, (boolean) def2.get(key));

        editor.apply();
    }

    public boolean unrestrictedDeal()
    {
        // This key is not seeded, so the resource default is used until a value is stored.
        return mPreferences.getBoolean("unrestrictedDeal", mRes.getBoolean(R.bool.defValSpiderUnrestrictedDeal));
    }

    @Override
    public int getDifficultyLevel()
    {
        // Parsed with no range check; the seeded default keeps the key present after the first
        // construction.
        return Integer.parseInt(mPreferences.getString("configKeyDifficulty", mRes.getString(R.string.def_value_spider_difficulty_level)));
    }

    @Override
    public String[] getGlobalConfigKeysToLong()
    {
        return new String[]
                {
                        "keyAdICountNewGameSpider",
                        "keyAdICountGameOverSpider"
                };
    }

    @Override
    public int getDefInt(final String key)
    {
        // Unlisted keys return 0.
        int result = 0;

        switch(key)
        {
            case "keyAdICountNewGameSpider":
                result = mRes.getInteger(R.integer.defValueAdICountNewGameSpider);
                break;
            case "keyAdICountGameOverSpider":
                result = mRes.getInteger(R.integer.defValueAdICountGameOverSpider);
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

/*
 * Settings for the Nine game, kept in a private SharedPreferences file with the suffix
 * "_preferences_nine". Credit, difficulty and player count are stored as strings and parsed to int
 * on every read. Resource defaults apply when a key is absent. Two ad-count keys and their integer
 * defaults are also supplied.
 */
package ru.belnotra.atlas.android.configuration.old;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import ru.belnotra.atlas.android.R;

public class NineConfig extends AndroidGameConfig
{
    public final static String TAG = "NineConfig";
    private SharedPreferences mPreferences;

    private Resources mRes;

    public NineConfig(final Context context)
    {
        super(context, context.getPackageName() + "_preferences_nine", Context.MODE_PRIVATE);

        mPreferences = getSharedPreferences();

        mRes = context.getResources();
    }

    public int getCredit()
    {
        // Parsed on each call; the fallback comes from a string resource, so it must hold a
        // decimal integer.
        return Integer.parseInt(mPreferences.getString("config_key_credit", mRes.getString(R.string.def_value_nine_credit)));
    }

    @Override
    public int getDifficultyLevel()
    {
        // Unlike the Kozel and Thousand configurations, the parsed level is not range-checked
        // here.
        return Integer.parseInt(mPreferences.getString("configKeyDifficulty", mRes.getString(R.string.def_value_nine_difficulty_level)));
    }

    @Override
    public int getPlayersSize()
    {
        // The fallback is the literal "3", not a resource, so with no stored value the count is 3.
        return Integer.parseInt(mPreferences.getString("config_key_player_size", "3"));
    }

    @Override
    public boolean isIlluminationMoves()
    {
        return mPreferences.getBoolean("configKeyIlluminationMoves", mRes.getBoolean(R.bool.defValueNineIlluminationMoves));
    }

    @Override
    public String[] getGlobalConfigKeysToLong()
    {
        return new String[]
                {
                        "keyAdICountEndRoundNine",
                        "keyAdICountGameOverNine"
                };
    }

    @Override
    public int getDefInt(final String key)
    {
        // Keys other than the two listed in getGlobalConfigKeysToLong yield 0.
        int result = 0;

        switch(key)
        {
            case "keyAdICountEndRoundNine":
                result = mRes.getInteger(R.integer.defValueAdICountEndRoundNine);
                break;
            case "keyAdICountGameOverNine":
                result = mRes.getInteger(R.integer.defValueAdICountGameOverNine);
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

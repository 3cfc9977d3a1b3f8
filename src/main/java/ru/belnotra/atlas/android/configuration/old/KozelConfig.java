/*
 * Settings for the Kozel game, read from a private SharedPreferences file named after the package
 * with the suffix "_preferences_kozel". Missing values fall back to defaults from app resources.
 * The player count is fixed at four, and a stored difficulty outside 1..3 is reset to the resource
 * default. It also supplies two ad-count keys and their integer defaults.
 */
package ru.belnotra.atlas.android.configuration.old;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import ru.belnotra.atlas.android.R;

public class KozelConfig extends AndroidGameConfig
{
    public final static String TAG = "KozelConfig";
    /**
     * These constants span 1..3, the same range getDifficultyLevel enforces.
     */
    public final static int BEGINNER_DIFFICULTY = 1;
    public final static int INTERMEDIATE_DIFFICULTY = 2;
    public final static int ADVANCED_DIFFICULTY = 3;

    private SharedPreferences mPreferences;

    private Resources mRes;

    public KozelConfig(final Context context)
    {
        // For a package named a.b the preferences file is "a.b_preferences_kozel"; changing the
        // suffix would point at a different file and lose stored settings.
        super(context, context.getPackageName() + "_preferences_kozel", Context.MODE_PRIVATE);

        // Fetched only after super() has run, then reused by every getter below.
        mPreferences = getSharedPreferences();

        mRes = context.getResources();
    }

    @Override
    public int getDifficultyLevel()
    {
        final String key = "configKeyDifficulty";
        final String defValue = mRes.getString(R.string.defValKozelDifficulty);

        // The level is stored as a string and parsed. Example: a missing key gives the resource
        // default string, which is parsed.
        int result = Integer.parseInt(mPreferences.getString(key, defValue));

        // reset an out-of-range stored level to the default
        if(result < 1 || result > 3)
        {
            // Example: a stored "5" parses to 5, fails the 1..3 check, and the default is returned
            // and written back so later reads agree.
            result = Integer.parseInt(defValue);
            mPreferences.edit().putString(key, defValue).apply();
        }

        return result;
    }

    @Override
    public int getPlayersSize()
    {
        // Always four players, whatever is stored.
        return 4;
    }

    @Override
    public boolean isPagingGameScreen()
    {
        return mPreferences.getBoolean("config_key_scrolled_pager", mRes.getBoolean(R.bool.def_value_scrolled_pager));
    }

    public boolean isDialogTrickFinish()
    {
        return mPreferences.getBoolean("config_key_dialog_trick_finish", mRes.getBoolean(R.bool.def_value_dialog_trick_finish));
    }

    @Override
    public boolean isVibrate()
    {
        return mPreferences.getBoolean("vibrate", mRes.getBoolean(R.bool.def_value_vibrate));
    }

    @Override
    public boolean isIlluminationMoves()
    {
        return mPreferences.getBoolean("configKeyIlluminationMoves", mRes.getBoolean(R.bool.defValueKozelIlluminationMoves));
    }

    @Override
    public String[] getGlobalConfigKeysToLong()
    {
        return new String[]
        {
            "keyAdICountEndRoundKozel",
            "keyAdICountGameOverKozel"
        };
    }

    @Override
    public int getDefInt(final String key)
    {
        // Only the two keys from getGlobalConfigKeysToLong map to resource integers; any other key
        // returns 0.
        int result = 0;

        switch(key)
        {
            case "keyAdICountEndRoundKozel":
                result = mRes.getInteger(R.integer.defValueAdAdICountEndRoundKozel);
                break;
            case "keyAdICountGameOverKozel":
                result = mRes.getInteger(R.integer.defValueAdICountGameOverKozel);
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

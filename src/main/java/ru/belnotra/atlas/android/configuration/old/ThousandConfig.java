/*
 * Settings for the Thousand game, kept in a private SharedPreferences file with the suffix
 * "_preferences_thousand". Reads fall back to resource defaults or to literals. Difficulty is held
 * to 1..3 and reset when out of range. The player count is fixed at three. getDefBool builds on
 * the superclass default and forces the statistics-mode key to true, and two ad-count keys map to
 * integer defaults.
 */
package ru.belnotra.atlas.android.configuration.old;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import ru.belnotra.atlas.android.R;

public class ThousandConfig extends AndroidGameConfig
{
    public final static String TAG = "ThousandConfig";
    public final static int BEGINNER_DIFFICULTY = 1;
    public final static int INTERMEDIATE_DIFFICULTY = 2;
    public final static int ADVANCED_DIFFICULTY = 3;

    /**
     * Public so other code can use the same key that getDefBool treats specially.
     */
    public final static String KEY_STATISTICS_MODE = "keyStatisticsMode";

    private SharedPreferences mPreferences;

    private Resources mRes;

    public ThousandConfig(final Context context)
    {
        super(context, context.getPackageName() + "_preferences_thousand", Context.MODE_PRIVATE);

        mPreferences = getSharedPreferences();

        mRes = context.getResources();
    }

    @Override
    public int getDifficultyLevel()
    {
        final String key = "configKeyDifficulty";
        final String defValue = mRes.getString(R.string.def_value_thousand_difficulty_level);

        // Example: a stored "0" parses to 0, fails the 1..3 check, so the resource default is
        // returned and written back with apply.
        int result = Integer.parseInt(mPreferences.getString(key, defValue));

        // reset an out-of-range stored level to the default
        if(result < 1 || result > 3)
        {
            result = Integer.parseInt(defValue);
            mPreferences.edit().putString(key, defValue).apply();
        }

        return result;
    }

    @Override
    public int getPlayersSize()
    {
        // Always three players.
        return 3;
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
    public boolean isSound()
    {
        // The defaults here are literals, not resources: sound on, card sound off.
        return mPreferences.getBoolean("keySound", true);
    }

    @Override
    public boolean isCardSound()
    {
        return mPreferences.getBoolean("keySoundCard", false);
    }

    @Override
    public boolean isVibrate()
    {
        return mPreferences.getBoolean("vibrate", mRes.getBoolean(R.bool.def_value_thousand_vibrate));
    }

    @Override
    public boolean isIlluminationMoves()
    {
        return mPreferences.getBoolean("configKeyIlluminationMoves", mRes.getBoolean(R.bool.defValueThousandIlluminationMoves));
    }

    @Override
    public String[] getGlobalConfigKeysToLong()
    {
        return new String[]
        {
            "keyAdICountEndRoundThousand",
            "keyAdICountGameOverThousand",
        };
    }

    @Override
    public int getDefInt(final String key)
    {
        // Only the two listed ad-count keys have resource defaults; others give 0.
        int result = 0;

        switch(key)
        {
            case "keyAdICountEndRoundThousand":
                result = mRes.getInteger(R.integer.defValueAdICountEndRoundThousand);
                break;
            case "keyAdICountGameOverThousand":
                result = mRes.getInteger(R.integer.defValueAdICountGameOverThousand);
                break;
        }

        return result;
    }

    @Override
    public boolean getDefBool(final String key)
    {
        // Starts from the superclass value for every key and overrides only KEY_STATISTICS_MODE.
        // Example: "keyStatisticsMode" gives true whatever super returns, and any other key keeps
        // the superclass result.
        boolean result = super.getDefBool(key);

        switch(key)
        {
            case KEY_STATISTICS_MODE:
                result = true;
                break;
        }

        return result;
    }

    /**
     * new layout confirm button in dialog trick
     */
    public boolean isNewLayoutDialogButton()
    {
        // Falls back to a resource boolean when the key has never been stored.
        return mPreferences.getBoolean("configKeyNewLayoutDialogButton", mRes.getBoolean(R.bool.defValueNewLayoutDialogButton));
    }

    @Override
    public int getAdISkipCount(final int pass)
    {
        return 0;
    }
}

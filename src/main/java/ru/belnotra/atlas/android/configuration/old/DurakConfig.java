/*
 * Supplies settings for the Durak card game from its own preferences file and falls back to
 * resource defaults. The constructor writes the six boolean rule flags into the file when they are
 * absent, so stored values exist before any screen reads them. Integer settings are stored as
 * strings and parsed on each read.
 */
package ru.belnotra.atlas.android.configuration.old;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.util.ArrayMap;

import ru.belnotra.atlas.android.R;

public class DurakConfig extends AndroidGameConfig {
    public static final String TAG = "DurakConfig";

    private SharedPreferences mPreferences;
    private Resources mRes;

    public DurakConfig(Context context) {
        super(context, context.getPackageName() + "_preferences_durak", Context.MODE_PRIVATE);

        mPreferences = getSharedPreferences();
        mRes = context.getResources();

        // Initial capacity 6 matches the number of flags put below.
        ArrayMap<String, Boolean> defMap = new ArrayMap<>(6);

        defMap.put("config_key_durak_translated", mRes.getBoolean(R.bool.def_value_durak_translated));
        defMap.put("config_key_durak_learn", mRes.getBoolean(R.bool.def_value_durak_learn));
        defMap.put("config_key_durak_first_5_cards", mRes.getBoolean(R.bool.def_value_durak_first_5_cards));
        defMap.put("config_key_durak_single_move", mRes.getBoolean(R.bool.def_value_durak_single_move));
        defMap.put("translated2", mRes.getBoolean(R.bool.defValDurakTranslated2));
        defMap.put("dealEqually", mRes.getBoolean(R.bool.defValueDurakDealEqually));

        SharedPreferences.Editor editor = mPreferences.edit();

        for(String key: defMap.keySet()) {
            // Only missing keys are seeded, so values the user has changed are kept on every later
            // construction.
            if (!mPreferences.contains(key))
                editor.putBoolean(key, defMap.get(key));
        }

        // apply writes in the background; the getters still return the resource default until the
        // write lands.
        editor.apply();
    }

    @Override
    public int getDifficultyLevel() {
        // Parsed from a string preference; a stored value that is not a number makes parseInt
        // throw NumberFormatException.
        return Integer.parseInt(mPreferences.getString("configKeyDifficulty", mRes.getString(R.string.def_value_thousand_difficulty_level)));
    }

    @Override
    public int getPlayersSize() {
        return Integer.parseInt(mPreferences.getString("config_key_player_size", mRes.getString(R.string.def_value_durak_player_size)));
    }

    @Override
    public int getOrderSortedCards() {
        return Integer.parseInt(mPreferences.getString("configKeySortedCards", mRes.getString(R.string.def_value_durak_sorted_cards)));
    }

    public boolean isTranslated() {
        return mPreferences.getBoolean("config_key_durak_translated", mRes.getBoolean(R.bool.def_value_durak_translated));
    }

    public boolean isDurakLearn() {
        return mPreferences.getBoolean("config_key_durak_learn", mRes.getBoolean(R.bool.def_value_durak_learn));
    }

    public boolean isFirst5Cards() {
        return mPreferences.getBoolean("config_key_durak_first_5_cards", mRes.getBoolean(R.bool.def_value_durak_first_5_cards));
    }

    public boolean translated2() {
        return mPreferences.getBoolean("translated2", mRes.getBoolean(R.bool.defValDurakTranslated2));
    }

    public boolean isSingleMove() {
        return mPreferences.getBoolean("config_key_durak_single_move", mRes.getBoolean(R.bool.def_value_durak_single_move));
    }

    public boolean isDealEqually() {
        return mPreferences.getBoolean("dealEqually", mRes.getBoolean(R.bool.defValueDurakDealEqually));
    }

    @Override
    public String[] getGlobalConfigKeysToLong() {
        // The one ad-counter key this game provides; getDefInt gives its default.
        return new String[] {"keyAdICountGameOverDurak"};
    }

    @Override
    public int getDefInt(String key) {
        // Any key other than the ad counter falls through with 0.
        int def = 0;

        switch (key) {
            case "keyAdICountGameOverDurak":
                def = mRes.getInteger(R.integer.defValueAdICountGameOverDurak);
                break;
        }

        return def;
    }

    @Override
    public int getAdISkipCount(int key) {
        // Returns 0 for every key.
        return 0;
    }
}

/*
 * Provides FreeCell settings from its own preferences file, falling back to resource defaults,
 * plus the names and defaults of its two ad counters.
 */
package ru.belnotra.atlas.android.configuration.old;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import ru.belnotra.atlas.android.R;

public class FreeCellConfig extends AndroidGameConfig {
    private SharedPreferences mPreferences;

    private Resources mRes;

    public FreeCellConfig(Context context) {
        super(context, context.getPackageName() + "_preferences_freecell", Context.MODE_PRIVATE);

        mPreferences = getSharedPreferences();

        mRes = context.getResources();
    }

    @Override
    public boolean isIlluminationMoves() {
        // If the user has never set this, the resource default is used; nothing is seeded at
        // construction.
        return mPreferences.getBoolean("configKeyIlluminationMoves", mRes.getBoolean(R.bool.defValueFreeCellIlluminationMoves));
    }

    @Override
    public String[] getGlobalConfigKeysToLong() {
        return new String[] {"keyAdICountNewGameFreeCell", "keyAdICountGameOverFreeCell"};
    }

    @Override
    public int getDefInt(String key) {
        // Each ad-counter key maps to its own resource integer; an unknown key gives 0.
        int def = 0;

        switch (key) {
            case "keyAdICountNewGameFreeCell":
                def = mRes.getInteger(R.integer.defValueAdICountNewGameFreeCell);
                break;

            case "keyAdICountGameOverFreeCell":
                def = mRes.getInteger(R.integer.defValueAdICountGameOverFreeCell);
                break;
        }

        return def;
    }

    @Override
    public int getAdISkipCount(int id) {
        // Returns 0 for every id.
        return 0;
    }
}

package ru.belnotra.atlas.android.game.durak;

import ru.belnotra.atlas.android.configuration.GameConfig_v3;

public class ContractManager
{
    public static boolean hasTranslated(GameConfig_v3 config, int userDefenseTeam)
    {
        // Translating also needs "translated2" off or a nonzero defending team.
        boolean result = config.getBoolean("config_key_durak_translated", null);
        // with the second option enabled, translating depends on the defending team
        if (result && config.getBoolean("translated2", null)) {
            result = userDefenseTeam != 0;
        }
        return result;
    }
}

/*
 * Holds theme style resource ids in parallel arrays indexed by theme number. getThemeId checks the
 * index against THEME_IDS but may then read THEME_NO_ACTION_BAR_IDS, so entries must stay aligned
 * by position.
 */
package ru.belnotra.atlas.android.configuration.old;

import ru.belnotra.atlas.android.R;

public class ConfigValues {

    public final static int[] THEME_IDS = new int[] {
            R.style.DefaultTheme
            ,R.style.Theme1
    };

    public final static int[] THEME_ALERT_DIALOG_COLORED_IDS = new int[] {
            R.style.DefaultTheme_AlertDialogColored
            ,R.style.Theme1_AlertDialogColored
    };

    public final static int THEME_MODE_NO_ACTION_BAR = 1;

    public final static int[] THEME_NO_ACTION_BAR_IDS = new int[] {
            R.style.DefaultThemeNoActionBar
            ,R.style.Theme1NoActionBar
    };


}

/*
 * Checks that CheckNumberPreference keeps its switch under the key itself and its number under
 * getKeyNumber(key). It shows the number as its summary while switched on, and an off text
 * otherwise.
 */
package ru.belnotra.atlas.android.preference;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.belnotra.atlas.android.R;

@RunWith(RobolectricTestRunner.class)
public class CheckNumberPreferenceTest {

    /**
     * The contract rules are read back as getBool(key) and getInt(getKeyNumber(key)), e.g. by
     * kozel.ContractManager.getRetake1.
     */
    @Test
    public void showsAndStoresBothHalvesWhereTheContractReadsThem() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager manager = new PreferenceManager(context);
        SharedPreferences preferences = manager.getSharedPreferences();
        // Both halves are stored before the preference joins the screen, and the summary then
        // shows 3 after addPreference with no setValue call.
        preferences.edit().putBoolean("reshuffle1", true).putInt(CheckNumberPreference.getKeyNumber("reshuffle1"), 3).commit();
        PreferenceScreen screen = manager.createPreferenceScreen(context);
        CheckNumberPreference preference = new CheckNumberPreference(context, null);
        preference.setKey("reshuffle1");
        screen.addPreference(preference);
        assertEquals("3", preference.getSummary().toString());

        // One setValue writes both halves: false under the key and 5 under the number key. The
        // summary turns to the off text even though the number changed.
        preference.setValue(new CheckNumberPreference.Item(false, 5));

        assertEquals(false, preferences.getBoolean("reshuffle1", true));
        assertEquals(5, preferences.getInt(CheckNumberPreference.getKeyNumber("reshuffle1"), 0));
        assertEquals(context.getString(R.string.preference_check_number_off), preference.getSummary().toString());
    }
}

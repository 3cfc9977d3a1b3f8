/*
 * Saves a profile through one ProfileManager and loads it through a second one built on the same
 * context. Profiles are kept apart by the int given to save and load, so 0 finds nothing saved
 * under 7.
 */
package ru.belnotra.atlas.android.socialnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileManagerTest {

    @Test
    public void savedProfileLoadsInANewManager() {
        final Context context = RuntimeEnvironment.getApplication();
        final ProfileManager manager = new ProfileManager(context, new int[] {0, 7});
        // Nothing has been saved yet, so load returns null.
        assertNull(manager.load("1", 7));

        final ProfileManager.Profile profile = new ProfileManager.Profile();
        profile.fields.put("id", "1");
        profile.fields.put("first_name", "Ann");
        manager.save(profile, 7);

        assertNull(manager.load("1", 0));
        assertEquals(profile.fields, new ProfileManager(context, new int[] {7}).load("1", 7).fields);
    }
}

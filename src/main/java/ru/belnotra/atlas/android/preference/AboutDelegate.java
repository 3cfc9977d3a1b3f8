/*
 * Adds an "About" section to the settings screen that, when its text entry is tapped, replaces the
 * settings with an about page. The static add decides whether the section joins the caller's
 * delegate list. onCreatePreferences then finds the entry in the layout named by
 * getPreferencesResource and attaches the click handler that opens the page.
 */
package ru.belnotra.atlas.android.preference;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.preference.Preference;

import java.util.ArrayList;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.controller.GameController;

public class AboutDelegate extends IPreferenceFragmentDelegate {


    /**
     * The section is added when no value is given or when the key names this section. The return
     * value tells the caller whether a delegate was appended.
     */
    public static boolean add(@NonNull ArrayList<IPreferenceFragmentDelegate> delegates, @Nullable String key, @Nullable String value) {
        if (value == null || "configKeyAbout".equals(key)) {
            delegates.add(new AboutDelegate());
            return true;
        }
        return false;
    }

    @Override
    public void onCreatePreferences(@NonNull final BasePreferenceFrag base, @NonNull GameController controller, @Nullable Bundle savedInstanceState) {
        final Preference preference = base.findPreference("configKeyAboutText");
        // If the layout has no such entry, nothing is wired and the section stays inert.
        if (preference == null) {
            return;
        }
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                FragmentManager fragmentManager = base.getFragmentManager();
                // The transaction is skipped once the state is saved or the manager is destroyed,
                // because committing at that point would fail.
                if (fragmentManager != null && !fragmentManager.isStateSaved() && !fragmentManager.isDestroyed()) {
                    AboutFrag aboutFrag = new AboutFrag();
                    Bundle bundle = new Bundle();
                    bundle.putInt("FragmentTitleId", R.string.menu_about);
                    aboutFrag.setArguments(bundle);
                    // The new fragment takes over the whole activity content and goes on the back
                    // stack, so Back returns to the settings.
                    fragmentManager.beginTransaction().replace(android.R.id.content, aboutFrag).addToBackStack(null).commit();
                }
                // Returning false reports the click as not consumed by this listener.
                return false;
            }
        });
    }

    @Override
    public int getPreferencesResource() {
        return R.xml.about;
    }

}

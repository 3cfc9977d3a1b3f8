/*
 * Registers the settings delegates for the durak screen and then inflates each one's preference
 * resource. Each delegate's add call receives the "delegateKey" argument and the rootKey and adds
 * to the shared delegates collection. Registration order is the order in which their resources are
 * loaded and set up.
 */
package ru.belnotra.atlas.android.activities.durak

import android.os.Bundle

import ru.belnotra.atlas.android.activities.chat.ChatDelegate
import ru.belnotra.atlas.android.preference.AboutDelegate
import ru.belnotra.atlas.android.preference.BasePreferenceFrag
import ru.belnotra.atlas.android.preference.PrivacyDelegate

class DurakPreferenceFrag : BasePreferenceFrag() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)

        // The delegates need the controller, so without it the screen keeps only what the
        // superclass created.
        val ac = ac ?: return

        val delegateKey = arguments?.getString("delegateKey")
        DurakOtherDelegate.add(delegates, delegateKey, rootKey)
        DurakGameOptionsDelegate.add(delegates, delegateKey, rootKey)
        DurakAppearanceDelegate.add(delegates, delegateKey, rootKey)
        ChatDelegate.add(delegates, delegateKey, rootKey)
        PrivacyDelegate.add(delegates, delegateKey, rootKey)
        AboutDelegate.add(delegates, delegateKey, rootKey)

        delegates.forEach { delegate ->
            if (rootKey == null)
                // With no rootKey, each delegate's resource is appended to the screen one after
                // another.
                addPreferencesFromResource(delegate.preferencesResource)
            else
                setPreferencesFromResource(delegate.preferencesResource, rootKey)
            // The delegate is set up right after its own resource is loaded, so its preferences
            // already exist when it runs.
            delegate.onCreatePreferences(this, ac, savedInstanceState)
        }
    }
}

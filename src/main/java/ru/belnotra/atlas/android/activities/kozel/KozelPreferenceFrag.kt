/*
 * Builds the kozel settings screen in two steps: each delegate's add call may register it in the
 * shared delegates list, and then every listed delegate loads its preference resource and binds
 * those preferences to the game controller.
 */
package ru.belnotra.atlas.android.activities.kozel

import android.os.Bundle
import ru.belnotra.atlas.android.preference.AboutDelegate
import ru.belnotra.atlas.android.preference.BasePreferenceFrag
import ru.belnotra.atlas.android.preference.PrivacyDelegate

class KozelPreferenceFrag : BasePreferenceFrag() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)

        // Without a controller the fragment stops after the base setup and no delegate is added.
        val gameController = ac ?: return

        val delegateKey = arguments?.getString("delegateKey")

        KozelOtherDelegate.add(delegates, delegateKey, rootKey)
        KozelGameOptionsDelegate.add(delegates, delegateKey, rootKey)
        KozelAppearanceDelegate.add(delegates, delegateKey, rootKey)
        PrivacyDelegate.add(delegates, delegateKey, rootKey)
        AboutDelegate.add(delegates, delegateKey, rootKey)

        // With no rootKey each resource is appended to the screen. With a rootKey,
        // setPreferencesFromResource replaces the screen with the subtree under that key. Each
        // delegate is bound only after its own resource has been loaded.
        for (delegate in delegates) {
            if (rootKey == null) addPreferencesFromResource(delegate.preferencesResource)
            else setPreferencesFromResource(delegate.preferencesResource, rootKey)

            delegate.onCreatePreferences(this, gameController, savedInstanceState)
        }
    }
}

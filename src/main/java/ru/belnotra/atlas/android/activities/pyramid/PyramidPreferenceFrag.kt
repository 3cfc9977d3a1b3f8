/*
 * Builds the main pyramid settings screen from delegates. The other, game-options, appearance,
 * privacy and about delegates are each offered the delegateKey and rootKey; game options gets the
 * first key set and a false flag. Then every delegate in delegates has its preference resource
 * inflated and is asked to bind to it.
 */
package ru.belnotra.atlas.android.activities.pyramid

import android.os.Bundle
import ru.belnotra.atlas.android.preference.AboutDelegate
import ru.belnotra.atlas.android.preference.BasePreferenceFrag
import ru.belnotra.atlas.android.preference.PrivacyDelegate

class PyramidPreferenceFrag : BasePreferenceFrag() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)

        // With no ac, nothing is registered or inflated.
        val ac = this.ac ?: return

        val delegateKey = arguments?.getString("delegateKey")

        PyramidOtherDelegate.add(delegates, delegateKey, rootKey)
        PyramidGameOptionsDelegate.add(delegates, delegateKey, rootKey,
            PyramidGameOptionsDelegate.sKeys, false)
        PyramidAppearanceDelegate.add(delegates, delegateKey, rootKey)
        PrivacyDelegate.add(delegates, delegateKey, rootKey)
        AboutDelegate.add(delegates, delegateKey, rootKey)

        // Each delegate binds only after its own resource is in place, so the preferences it looks
        // up already exist.
        for (delegate in delegates) {
            if (rootKey == null)
                addPreferencesFromResource(delegate.preferencesResource)
            else
                setPreferencesFromResource(delegate.preferencesResource, rootKey)
            delegate.onCreatePreferences(this, ac, savedInstanceState)
        }

    }

}

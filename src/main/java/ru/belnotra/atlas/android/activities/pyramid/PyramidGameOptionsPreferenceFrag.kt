/*
 * Builds the pyramid game-options preference screen from delegates. It registers the options
 * delegate with the second key set and a true flag. Then it inflates each delegate's preference
 * resource and lets that delegate bind to it.
 */
package ru.belnotra.atlas.android.activities.pyramid

import android.os.Bundle
import ru.belnotra.atlas.android.preference.BasePreferenceFrag

class PyramidGameOptionsPreferenceFrag : BasePreferenceFrag() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)

        val ac = this.ac ?: return

        val delegateKey = arguments?.getString("delegateKey")

        PyramidGameOptionsDelegate.add(delegates, delegateKey, rootKey, PyramidGameOptionsDelegate.sKeys2, true)

        for (delegate in delegates) {
            // Without a rootKey, the resources are appended to one screen; with one, the screen is
            // rooted at that key. A delegate binds only after its resource is inflated, so its
            // preferences already exist.
            if (rootKey == null)
                addPreferencesFromResource(delegate.preferencesResource)
            else
                setPreferencesFromResource(delegate.preferencesResource, rootKey)
            delegate.onCreatePreferences(this, ac, savedInstanceState)
        }

    }

}

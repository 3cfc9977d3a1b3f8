/*
 * Preference screen for the spider game options alone. It registers the options delegate with the
 * key set sKeys2 and the flag true, then loads and binds the preference resource of every
 * registered delegate.
 */
package ru.belnotra.atlas.android.activities.spider

import android.os.Bundle
import ru.belnotra.atlas.android.preference.BasePreferenceFrag

class SpiderGameOptionsPreferenceFrag : BasePreferenceFrag() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        val controller = ac ?: return
        val delegateKey = arguments?.getString("delegateKey")
        SpiderGameOptionsDelegate.add(delegates, delegateKey, rootKey, SpiderGameOptionsDelegate.sKeys2, true)
        for (delegate in delegates) {
            // Without a rootKey each resource is appended; with one, setPreferencesFromResource
            // roots the screen at that key.
            if (rootKey == null) addPreferencesFromResource(delegate.preferencesResource)
            else setPreferencesFromResource(delegate.preferencesResource, rootKey)
            delegate.onCreatePreferences(this, controller, savedInstanceState)
        }
    }
}

/*
 * Main spider settings screen. Five delegate groups are offered in a fixed order: other, game
 * options (sKeys, flag false), appearance, privacy and about. The loop then inflates and binds
 * each registered delegate in that same order.
 */
package ru.belnotra.atlas.android.activities.spider

import android.os.Bundle
import ru.belnotra.atlas.android.preference.AboutDelegate
import ru.belnotra.atlas.android.preference.BasePreferenceFrag
import ru.belnotra.atlas.android.preference.PrivacyDelegate

class SpiderPreferenceFrag : BasePreferenceFrag() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        val controller = ac ?: return
        val key = arguments?.getString("delegateKey")
        // Every add gets the requested delegateKey and rootKey, so which delegates join the list
        // is decided inside each add.
        SpiderOtherDelegate.add(delegates, key, rootKey)
        SpiderGameOptionsDelegate.add(delegates, key, rootKey, SpiderGameOptionsDelegate.sKeys, false)
        SpiderAppearanceDelegate.add(delegates, key, rootKey)
        PrivacyDelegate.add(delegates, key, rootKey)
        AboutDelegate.add(delegates, key, rootKey)

        for (delegate in delegates) {
            // With a rootKey, setPreferencesFromResource shows only the subtree under that key.
            if (rootKey == null) addPreferencesFromResource(delegate.preferencesResource)
            else setPreferencesFromResource(delegate.preferencesResource, rootKey)
            delegate.onCreatePreferences(this, controller, savedInstanceState)
        }
    }
}

/*
 * Builds a preference screen that registers only the solitaire game-option delegate, passing
 * sKeys2 and the flag true. It then loads each registered delegate's preference resource and hands
 * the delegate this fragment for setup.
 */
package ru.belnotra.atlas.android.activities.solitaire

import android.os.Bundle

import ru.belnotra.atlas.android.preference.BasePreferenceFrag

class SolitaireGameOptionsPreferenceFrag : BasePreferenceFrag() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        val ac = ac ?: return
        val delegateKey = arguments?.getString("delegateKey")
        SolitaireGameOptionsDelegate.add(delegates, delegateKey, rootKey, SolitaireGameOptionsDelegate.sKeys2, true)
        for (delegate in delegates) {
            // Without rootKey, each resource is appended to the screen; with a rootKey, it is
            // inflated rooted at that key.
            if (rootKey == null)
                addPreferencesFromResource(delegate.preferencesResource)
            else
                setPreferencesFromResource(delegate.preferencesResource, rootKey)
            delegate.onCreatePreferences(this, ac, savedInstanceState)
        }
    }

}
